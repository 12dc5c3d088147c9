/*
 * Serializable holder for one tagged media item: three image strings, like and comment counts, a
 * link, the posting user's image, id and name, and an afterId. All fields are public and are
 * filled by the constructor in declaration order.
 */
package com.lorvolia.data;

import java.io.Serializable;

public class TagDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mediaID;
	public String image;
	public String lowImage;
	public String thumbImage;
	public int likeCnt;
	public int commentCnt;
	public String link;
	public String userImage;
	public String userId;
	public String username;
	public String afterId;

	public TagDetailBean(String mediaID, String image, String lowImage, String thumbImage, int likeCnt, int commentCnt,
			String link, String userImage, String userId, String username, String afterId) {
		this.mediaID = mediaID;
		this.image = image;
		this.lowImage = lowImage;
		this.thumbImage = thumbImage;
		this.likeCnt = likeCnt;
		this.commentCnt = commentCnt;
		this.link = link;
		this.userImage = userImage;
		this.userId = userId;
		this.username = username;
		this.afterId = afterId;
	}

}
