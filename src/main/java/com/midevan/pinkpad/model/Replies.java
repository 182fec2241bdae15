package com.midevan.pinkpad.model;

/**
 * One reply of a post, as the server sends it. Entry 0 of a post's replies is the post itself.
 * The "load more" placeholder is a Replies with no body.
 */
public class Replies {
	String id;
	String postId;
	String forumId;
	String userId;
	String authorUsername;
	String body;
	String createdAt;
	String assignedPhotoJson;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPostId(String postId) {
		this.postId = postId;
	}
	public void setForumId(String forumId) {
		this.forumId = forumId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAuthorUsername() {
		return authorUsername;
	}
	public void setAuthorUsername(String authorUsername) {
		this.authorUsername = authorUsername;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public void setAssignedPhotoJson(String assignedPhotoJson) {
		this.assignedPhotoJson = assignedPhotoJson;
	}
}
