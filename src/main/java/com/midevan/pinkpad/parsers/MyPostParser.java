/*
 * Builds the user's forum summary from one response. The response carries three totals, three page
 * counts and four JSON-array strings: own posts, replies, favourite posts and favourite forums.
 * Own and favourite posts go through PostsParser.getPosts, replies through
 * MyRepliesParser.getPostsList, and favourite forums through getForums here. Everything is packed
 * into a single MyPost and returned as a one-element list held in the static myPostList. If any
 * required field is missing, the JSONException is caught and myPostList is returned as left by an
 * earlier call, or null.
 */
package com.midevan.pinkpad.parsers;

import com.midevan.pinkpad.model.Forums;
import com.midevan.pinkpad.model.MyPost;
import com.midevan.pinkpad.model.Posts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostParser {

	
	static ArrayList<MyPost> myPostList;

	public static ArrayList<MyPost> getMyPostList(JSONObject jObject) {
		
		try {

			// All three totals and all three page counts are required. A missing one throws before
			// myPostList is reset.
			int totalFavPost=jObject.getInt("favorite_posts_total");
			int totalMyPost=jObject.getInt("forum_posts_total");
			int totalMyReplies=jObject.getInt("forum_replies_total");
			//for mypost
			
			String postStr=(String)jObject.get("forum_posts");
			int postPageCount=jObject.getInt("forum_posts_num_pages");
			
			//for my replies
			
			String replyStr=(String)jObject.get("forum_replies");
			int replyPageCount=jObject.getInt("forum_replies_num_pages");
			
			//for fav posts
			
			String favStr=(String)jObject.get("favorite_posts");
			int favPostPageCount=jObject.getInt("favorite_posts_num_pages");
			
			
			ArrayList<Posts> postsList=new ArrayList<Posts>();
			postsList=	PostsParser.getPosts(postStr);
		
			ArrayList<Posts> favPostsList=new ArrayList<Posts>();
			favPostsList=	PostsParser.getPosts(favStr);
		
			ArrayList<Posts> repliesList=new ArrayList<Posts>();
			repliesList=	MyRepliesParser.getPostsList(replyStr);

			
			String forums=(String)jObject.get("favorite_forums");
			
			ArrayList<Forums> favForumsList=getForums(forums);
			
			myPostList=new ArrayList<MyPost>();
			
			MyPost myPost=new MyPost();
			
			myPost.setFavForumsList(favForumsList);
			// Counts are stored as decimal strings, so a total of 12 becomes "12".
			myPost.setNoOfFavPosts(String.valueOf(totalFavPost));
			myPost.setNoOfPosts(String.valueOf(totalMyPost));
			myPost.setNoOfReplies(String.valueOf(totalMyReplies));
			
			myPost.setFavPostsList(favPostsList);
			myPost.setFavPostPageCount(String.valueOf(favPostPageCount));

			myPost.setPostsList(postsList);
			myPost.setPostPageCount(String.valueOf(postPageCount));

			myPost.setMyRepliesList(repliesList);
			myPost.setReplyPageCount(String.valueOf(replyPageCount));

			myPostList.add(myPost);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return myPostList;
	}

	/**
	 * Parses a JSON-array string of {"forum": {...}} entries into Forums, reading only id, name,
	 * posts_count and forum_category_id. A JSONException stops the loop, but the forums parsed
	 * before it are still returned. An empty array gives an empty list.
	 */
	public static ArrayList<Forums> getForums(String forums){
		
		ArrayList<Forums> favForumsList = new ArrayList<Forums>();
		try {
		
			// The array is wrapped under "obj3" because JSONObject cannot parse a bare array
			// string.
			forums = "{\"obj3\": " + forums + "}";

		JSONObject jForumsObject = new JSONObject(forums);
		
		JSONArray jForumsArray = jForumsObject.getJSONArray("obj3");
		
		int jFArrayLength = jForumsArray.length();
		
		
		for (int i = 0; i < jFArrayLength; i++) {
			
			
			JSONObject forumObj = jForumsArray.getJSONObject(i);

			JSONObject fObject = forumObj.getJSONObject("forum");
		
			Forums mForums = new Forums();
			
			mForums.setId(fObject.getString("id"));
			mForums.setName(fObject.getString("name"));
			mForums.setPostsCount(fObject.getString("posts_count"));
			mForums.setCategoryId(fObject.getString("forum_category_id"));

			favForumsList.add(mForums);

		}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return favForumsList;
		
		
		
	}
}
