/*
 * Holds the current user's form view names. The list starts empty, not null, until the setter
 * replaces it.
 */
package com.vellelia.yigo2.distro.portal.struc.resolver;

import java.util.ArrayList;
import java.util.List;

public class CurrentUserFormViewList {
    private List<String> formViewList=new ArrayList<>();

    public List<String> getFormViewList() {
        return formViewList;
    }

    public void setFormViewList(List<String> formViewList) {
        this.formViewList = formViewList;
    }
}
