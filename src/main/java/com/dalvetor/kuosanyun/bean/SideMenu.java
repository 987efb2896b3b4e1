/*
 * A reply describing the site and its side menu. Msg holds the site's text fields and the list of
 * Sidebar entries, and data holds the allowed domains. Nothing here has a setter, so unset strings
 * and lists read null and unset ints read 0.
 */
package com.dalvetor.kuosanyun.bean;

import java.util.ArrayList;
import java.util.List;

public class SideMenu {
	private int status;
	private Msg msg;
	// the allowed domains
	private ArrayList<String> data;

	public int getStatus() {
		return status;
	}

	public Msg getMsg() {
		return msg;
	}

	public ArrayList<String> getData() {
		return data;
	}

	public static class Msg {
		private String domain;
		private String name;
		private String logo;
		private String version;
		private String sidebar_img;
		private List<Sidebar> sidebar;

		public String getDomain() {
			return domain;
		}

		public String getName() {
			return name;
		}

		public String getLogo() {
			return logo;
		}

		public String getVersion() {
			return version;
		}

		public String getSidebar_img() {
			return sidebar_img;
		}

		public List<Sidebar> getSidebar() {
			return sidebar;
		}
	}

	/**
	 * One menu entry with ids, label, icon, link and integer action and type codes. An unset int
	 * reads 0 and an unset string reads null.
	 */
	public static class Sidebar {
		private int sidebar_id;
		private int id;
		private String name;
		private String icon;
		private String link;
		private int action;
		private int type;

		public int getSidebar_id() {
			return sidebar_id;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public String getLink() {
			return link;
		}

		public int getAction() {
			return action;
		}

		public int getType() {
			return type;
		}
	}
}
