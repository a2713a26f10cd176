/*
 * Holds the current user's operation rights as OptRight pairs. The list stays null until the
 * setter is called.
 */
package com.vellelia.yigo2.distro.portal.struc.resolver;

import com.vellelia.yigo2.distro.portal.struc.OptRight;

import java.util.List;

public class CurrentUserOptList {
    private List<OptRight> optRights;

    public List<OptRight> getOptRights() {
        return optRights;
    }

    public void setOptRights(List<OptRight> optRights) {
        this.optRights = optRights;
    }
}
