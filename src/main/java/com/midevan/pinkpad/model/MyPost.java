/*
 * Groups a user's forum activity for display: their posts, favourite posts, replies and favourite
 * forums, along with page counts and totals kept as Strings.
 */
package com.midevan.pinkpad.model;

import java.util.ArrayList;

public class MyPost {
	/**
	 * The lists have no initializer, so each is null until its setter runs; callers should
	 * null-check.
	 */
	public ArrayList<Posts> postsList;	
	public ArrayList<Posts> favPostsList;
	public ArrayList<Posts> myRepliesList;
	public ArrayList<Forums> favForumsList;	
	
	/**
	 * Counts are Strings and are never parsed here; parse them where numbers are needed, handling
	 * null and non-numeric text.
	 */
	public String postPageCount;
	public String favPostPageCount;
	public String replyPageCount;
	public String noOfFavPosts;
	public String noOfReplies;
	public String noOfPosts;
	
	/**
	 * Getters return the stored references themselves, so changes made to a returned list are seen
	 * through this object.
	 */
	public String getNoOfPosts() {
		return noOfPosts;
	}
	public void setNoOfPosts(String noOfPosts) {
		this.noOfPosts = noOfPosts;
	}
	public String getNoOfReplies() {
		return noOfReplies;
	}
	public void setNoOfReplies(String noOfReplies) {
		this.noOfReplies = noOfReplies;
	}
	public String getNoOfFavPosts() {
		return noOfFavPosts;
	}
	public void setNoOfFavPosts(String noOfFavPosts) {
		this.noOfFavPosts = noOfFavPosts;
	}
	public String getReplyPageCount() {
		return replyPageCount;
	}
	public void setReplyPageCount(String replyPageCount) {
		this.replyPageCount = replyPageCount;
	}
	public String getFavPostPageCount() {
		return favPostPageCount;
	}
	public void setFavPostPageCount(String favPostPageCount) {
		this.favPostPageCount = favPostPageCount;
	}
	public String getPostPageCount() {
		return postPageCount;
	}
	public void setPostPageCount(String postPageCount) {
		this.postPageCount = postPageCount;
	}	
	public ArrayList<Forums> getFavForumsList() {
		return favForumsList;
	}
	public void setFavForumsList(ArrayList<Forums> favForumsList) {
		this.favForumsList = favForumsList;
	}
	public ArrayList<Posts> getPostsList() {
		return postsList;
	}
	public void setPostsList(ArrayList<Posts> postsList) {
		this.postsList = postsList;
	}
	public ArrayList<Posts> getFavPostsList() {
		return favPostsList;
	}
	public void setFavPostsList(ArrayList<Posts> favPostsList) {
		this.favPostsList = favPostsList;
	}
	public ArrayList<Posts> getMyRepliesList() {
		return myRepliesList;
	}
	public void setMyRepliesList(ArrayList<Posts> myRepliesList) {
		this.myRepliesList = myRepliesList;
	}
}
