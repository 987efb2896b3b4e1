/*
 * A reply holding a status code and a name, both read-only.
 */
package com.dalvetor.kuosanyun.bean;

public class ChangeName {
	private int status;
	private String name;

	public int getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}
}
