/*
 * Carries one forum post as text fields filled from the server's data, with the forum it belongs
 * to and a reply. Counts, flags and times are kept as strings, and nothing here converts or checks
 * them. Getters and setters only copy values in and out, so a field stays null until it is set,
 * except replies.
 */
package com.midevan.pinkpad.model;

/**
 * One forum post, as the server sends it. The "load more" placeholder is a Posts with no title.
 * A post from the user's replies carries that reply; any other post carries an empty one, so
 * that a post with a forum shows the forum's name.
 */
public class Posts {
	String id;
	String forumId;
	String title;
	String body;
	String authorUsername;
	String createdAt;
	String repliedAt;
	String repliedBy;
	String repliedByUsername;
	/**
	 * Kept as the text received, not a number; callers must parse it themselves.
	 */
	String repliesCount;
	/**
	 * Also text, not a boolean.
	 */
	String isFavorite;
	String lastReplyId;
	String abusiveTrackingRecordsCount;
	/**
	 * Null until setForums is called, so a post built without forum data has no forum to show.
	 */
	Forums forums;
	/**
	 * Starts as an empty Replies, so getReplies is not null unless setReplies(null) is called.
	 */
	Replies replies = new Replies();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getForumId() {
		return forumId;
	}
	public void setForumId(String forumId) {
		this.forumId = forumId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getAuthorUsername() {
		return authorUsername;
	}
	public void setAuthorUsername(String authorUsername) {
		this.authorUsername = authorUsername;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getRepliedAt() {
		return repliedAt;
	}
	public void setRepliedAt(String repliedAt) {
		this.repliedAt = repliedAt;
	}
	/**
	 * repliedBy, lastReplyId and abusiveTrackingRecordsCount have setters but no getters here, so
	 * other classes can set them but not read them back.
	 */
	public void setRepliedBy(String repliedBy) {
		this.repliedBy = repliedBy;
	}
	public String getRepliedByUsername() {
		return repliedByUsername;
	}
	public void setRepliedByUsername(String repliedByUsername) {
		this.repliedByUsername = repliedByUsername;
	}
	public String getRepliesCount() {
		return repliesCount;
	}
	public void setRepliesCount(String repliesCount) {
		this.repliesCount = repliesCount;
	}
	public String getIsFavorite() {
		return isFavorite;
	}
	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}
	public void setLastReplyId(String lastReplyId) {
		this.lastReplyId = lastReplyId;
	}
	public void setAbusiveTrackingRecordsCount(String abusiveTrackingRecordsCount) {
		this.abusiveTrackingRecordsCount = abusiveTrackingRecordsCount;
	}
	public Forums getForums() {
		return forums;
	}
	public void setForums(Forums forums) {
		this.forums = forums;
	}
	public Replies getReplies() {
		return replies;
	}
	public void setReplies(Replies replies) {
		this.replies = replies;
	}
}
