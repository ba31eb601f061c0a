/*
 * Holds two wrapper lists and a device name in static fields shared across the process.
 */
package com.eltera.buzzi.addir;

import java.util.List;

public class Constant {

	public static List<ControllWapper> controllWappers;
	public static List<ControllWapper> controllWappers2;
	public static String deviceName;
}
