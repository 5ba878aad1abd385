/*
 * Holds one wallpaper entry read from the content provider: an id, an image Uri, a title, intro
 * text and a detail link, each with a plain getter and setter and no validation.
 */
package com.htc.lockscreen.wallpaper.sina;

import android.net.Uri;

public class SinaWallpaperContent {
	private String id = null;
	private Uri uri = null;
	private String title = null;
	private String introContent = null;
	private String detailUrl = "";

	/**
	 * Stores every argument exactly as passed, nulls included, so the empty-string default for
	 * detailUrl is always replaced here.
	 */
	public SinaWallpaperContent(String _id, Uri _uri, String _title,String _introContent, String _detailUrl) {
		id = _id;
		uri = _uri;
		title = _title;
		introContent = _introContent;
		detailUrl = _detailUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getId() {
		return id;
	}

	public String getIntroContent() {
		return introContent;
	}

	public String getTitle() {
		return title;
	}

	public Uri getUri() {
		return uri;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIntroContent(String introContent) {
		this.introContent = introContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
