/*
 * Converts hex strings and colour names into java.awt.Color values; CaptchaConfiguration uses
 * getColorByName for the captcha background and font colours.
 */
package com.vellelia.yigo2.distro.captcha.captcha.util;

import java.awt.Color;

import org.apache.commons.lang3.StringUtils;

/**
 * 构造色彩：颜色转码，按名称取色
 *
 */
public class ColorManager {
	/**
	 * 将rgb序列转化为color
	 * 
	 * @param rgb 颜色的rgb值 如：A082DE；rgb为16进制
	 * @return 返回颜色值
	 */
	public static Color parseToColor(String rgb) {
		// Parses the text as a base-16 int, so "A082DE" becomes 0xA082DE, drawn opaque; text that
		// is not hex, or exceeds 7FFFFFFF, throws NumberFormatException.
		return new Color(Integer.parseInt(rgb, 16));
	}

	/**
	 * 根据颜色名称构建颜色.
	 * 返回类(java.awt.Color)中定义的颜色及米色、褚色，名称不区分大小写，无法找到匹配的颜色，返回米色；名称为空时返回null。
	 *
	 * @param colourName 颜色名称
	 * @return 颜色
	 */
	public static Color getColorByName(String colourName) {
		Color color = null;
		if(StringUtils.isNotBlank(colourName)) {
			// Names must match without separators: " darkgray " matches DARKGRAY after trimming
			// and upper-casing, but "DARK_GRAY" has no case and ends up beige.
			switch (colourName.trim().toUpperCase()) {
			case "BLACK":// 黑色
				color = Color.BLACK;
				break;
			case "DARKGRAY":
				color = Color.DARK_GRAY;
				break;
			case "GRAY":// 灰色
				color = Color.GRAY;
				break;
			case "BROWN":// 褚色
				color = new Color(0xA52A2A);
				break;
			case "WHITE":// 白色
				color = Color.WHITE;
				break;
			case "LIGHTGRAY":// 浅灰色
				color = Color.LIGHT_GRAY;
				break;
			case "BLUE":// 蓝色
				color = Color.BLUE;
				break;
			case "CYAN":// 青色
				color = Color.CYAN;
				break;
			case "GREEN":// 绿色
				color = Color.GREEN;
				break;
			case "YELLOW":// 黄色
				color = Color.YELLOW;
				break;
			case "ORANGE":// 橙色
				color = Color.ORANGE;
				break;
			case "RED":// 红色
				color = Color.RED;
				break;
			case "PINK":// 粉色
				color = Color.PINK;
				break;
			case "MAGENTA":// 品红
				color = Color.MAGENTA;
				break;
			case "BEIGE":
				color = new Color(0xF7EED6);// 米色
				break;
			}
			if (color == null) {
				color = new Color(0xF7EED6);// 米色
			}
		}
		return color;
	}

	/**
	 * Reports whether parseToColor would accept the text by attempting the same base-16 parse; a
	 * sign is accepted, so "-1A" gives true.
	 */
	public static boolean isTrueDigit(String rgb) {
		try {
			Integer.parseInt(rgb, 16);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}
}
