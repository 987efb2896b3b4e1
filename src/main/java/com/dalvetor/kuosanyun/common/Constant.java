/*
 * Process-wide mutable statics; until something assigns them they read null and 0.
 */
package com.dalvetor.kuosanyun.common;

public class Constant {
	public static String CACHEPATH;
	public static int displayWidth;
	public static int displayHeight;
	public static float scale;
}
