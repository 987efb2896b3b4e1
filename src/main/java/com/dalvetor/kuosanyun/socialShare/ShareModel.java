/*
 * Holds the parts of one share: image url or path, text, title, link and a shareType code.
 * imagePath has a getter but no setter, so here it always reads null.
 */
package com.dalvetor.kuosanyun.socialShare;

// what a share sends
public class ShareModel {
	private String imageUrl;
	private String text;
	private String title;
	private String url;
	private int shareType;
	private String imagePath;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getImagePath() {
		return imagePath;
	}
}
