package com.dalvetor.kuosanyun.bean;

/**
 * Here msg is a number, unlike the object msg of PersonInfo and SideMenu.
 */
public class PostBean {
	// the post id
	private int msg;

	public int getMsg() {
		return msg;
	}
}
