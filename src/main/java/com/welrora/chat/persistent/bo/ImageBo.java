package com.welrora.chat.persistent.bo;

import java.io.Serializable;

/**
 * An image of a post or of the splash screen: url for posts, imageName (a full URL) for the
 * splash images.
 */
public class ImageBo implements Serializable {
	private static final long serialVersionUID = -5419024385218763601L;

	private String url;
	private String imageName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
