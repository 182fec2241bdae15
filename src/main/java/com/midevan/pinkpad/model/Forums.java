/*
 * Carries one forum's name, id, post count, favourite flag, favourite count and category id as
 * public String fields with matching getters and setters.
 */
package com.midevan.pinkpad.model;

public class Forums {
	/**
	 * All values are Strings, including the counts and the favourite flag, with no parsing or
	 * validation; the fields are public, so code can bypass the setters.
	 */
	public String		name;
	public String		id;
	public String		postsCount;
	public String 		isFav;
	public String		favCount;
	public String 		categoryId;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPostsCount() {
		return postsCount;
	}
	public void setPostsCount(String postsCount) {
		this.postsCount = postsCount;
	}
	public String getIsFav() {
		return isFav;
	}
	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}
	public String getFavCount() {
		return favCount;
	}
	public void setFavCount(String favCount) {
		this.favCount = favCount;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}	
	
}
