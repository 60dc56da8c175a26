/*
 * Stand-in for the Facebook SDK class com.facebook.share.model.ShareLinkContent: a link with its
 * title and description, built with its Builder. It exists because the Facebook SDK is not usable
 * here: its artifacts resolve only one by one, and its share and login classes need libraries that
 * are not served.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

	private final String contentTitle;
	private final String contentDescription;
	private final Uri contentUrl;

	private ShareLinkContent(Builder builder) {
		this.contentTitle = builder.contentTitle;
		this.contentDescription = builder.contentDescription;
		this.contentUrl = builder.contentUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public static final class Builder {

		private String contentTitle;
		private String contentDescription;
		private Uri contentUrl;

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
