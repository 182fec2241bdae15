/*
 * Holds one forum category from the forum data, with its id, its name and the forums under it, as
 * plain fields with getters and setters.
 */
package com.midevan.pinkpad.model;

import java.util.ArrayList;

/**
 * A forum category with the forums that belong to it.
 */
public class ForumCategory {
	String id;
	String name;
	/**
	 * Null until setForumList is called; getForumList hands back this same list.
	 */
	ArrayList<Forums> forumList;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<Forums> getForumList() {
		return forumList;
	}
	public void setForumList(ArrayList<Forums> forumList) {
		this.forumList = forumList;
	}
}
