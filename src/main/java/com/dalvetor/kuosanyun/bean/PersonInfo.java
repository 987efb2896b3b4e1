/*
 * A reply carrying a status code and a nested Msg of profile text plus the list of hidden actions.
 * All fields have getters only. Any field that was never set reads as null, or as 0 for status.
 */
package com.dalvetor.kuosanyun.bean;

import java.util.List;

public class PersonInfo {
	private int status;
	/**
	 * Null until filled, so readers of getMsg need a null check.
	 */
	private Msg msg;

	public int getStatus() {
		return status;
	}

	public Msg getMsg() {
		return msg;
	}

	public static class Msg {
		private String mobile;
		private String name;
		private String portrait;
		private String title;
		// the sidebar actions hidden for this user
		private List<String> action;
		private String link;

		public String getMobile() {
			return mobile;
		}

		public String getName() {
			return name;
		}

		public String getPortrait() {
			return portrait;
		}

		public String getTitle() {
			return title;
		}

		public List<String> getAction() {
			return action;
		}

		public String getLink() {
			return link;
		}
	}
}
