/*
 * Wraps a reply's article object and exposes only its post_id.
 */
package com.dalvetor.kuosanyun.bean;

public class ArticleBean {
	private Article article;

	public Article getArticle() {
		return article;
	}

	public static class Article {
		private int post_id;

		public int getPost_id() {
			return post_id;
		}
	}
}
