/*
 * Holds the ad record that the pager, its editor fragments and the delete request share.
 * advertising_type picks the editor page and advertising_id names the ad to the server; the rest
 * is text carried as received.
 */
package com.dalvetor.kuosanyun.bean;

public class AdsBean {

	// one ad of the user, as /api/ad/models/ sends it
	public static class Ads implements java.io.Serializable {
		private String title;
		private String link_to;
		private String show_image;
		private String mobile;
		private String name;
		/**
		 * TestFragmentAdapter maps 2, 3 and 5 to their own pages; any other value, including 0
		 * when unset, maps to the QR code page.
		 */
		private int advertising_type;
		private String address;
		private String description;
		/**
		 * Sent as ad_id when KSYAdBaseFragment.delUserAd deletes this ad.
		 */
		private int advertising_id;
		/**
		 * Kept as text, not as a number, so no parsing happens here.
		 */
		private String amount;
		private int pageIndex;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getLink_to() {
			return link_to;
		}

		public void setLink_to(String link_to) {
			this.link_to = link_to;
		}

		public String getShow_image() {
			return show_image;
		}

		public void setShow_image(String show_image) {
			this.show_image = show_image;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAdvertising_type() {
			return advertising_type;
		}

		public void setAdvertising_type(int advertising_type) {
			this.advertising_type = advertising_type;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getAdvertising_id() {
			return advertising_id;
		}

		public void setAdvertising_id(int advertising_id) {
			this.advertising_id = advertising_id;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}
	}
}
