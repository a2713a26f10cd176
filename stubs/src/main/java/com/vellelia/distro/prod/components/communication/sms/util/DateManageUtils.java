package com.vellelia.distro.prod.components.communication.sms.util;

import java.util.Date;

/**
 * Stand-in for the host platform: time stamps in epoch seconds, as the code tables store them.
 */
public class DateManageUtils {

	/** Now minus that many minutes, in seconds. */
	public static long computeBeforeMinute(long minutes) {
		return getSecondTimestamp(new Date()) - minutes * 60;
	}

	public static long getSecondTimestamp(Date date) {
		return date.getTime() / 1000;
	}
}
