/*
 * Parses forum post lists that are loaded 25 per page. getPosts turns one JSON-array string into
 * Posts objects. getPostsList appends one page to a list built so far and keeps a trailing empty
 * Posts placeholder that marks more pages. Before appending page currentPage, it removes the
 * placeholder left by the previous page. After appending, it adds a new placeholder if more pages
 * remain.
 */
package com.midevan.pinkpad.parsers;

import com.midevan.pinkpad.model.Forums;
import com.midevan.pinkpad.model.Posts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsParser {
	
	/**
	 * The caller must use the returned list, because when the passed list is empty a new list
	 * replaces it. currentPage is 1-based.
	 */
	public static ArrayList<Posts> getPostsList(ArrayList<Posts> postsList, JSONObject jObject, int pageCount, int currentPage) {
		
		try {
			int numPages=jObject.getInt("num_pages");
			String posts=(String)jObject.get("posts");
				if((numPages-currentPage)>=0){
					
						if(postsList.size()>0){
							// The placeholder is removed only when every earlier page was full.
							// For example, loading page 3 after two pages gives 50 posts plus the
							// placeholder, which is 51 = (3-1)*25+1, so index 50 is removed. Any
							// other size removes nothing.
							if(postsList.size()==((currentPage-1)*25)+1){
								int placeholderIndex=(currentPage-1)*25;
							    try {
							    	postsList.remove(placeholderIndex);
							    } catch (IndexOutOfBoundsException ie) {
							    	ie.printStackTrace();
							    } catch (Exception e) {
							    	e.printStackTrace();
							    }
								
							}
						}
				}
				
				if(postsList.size()>0){
					ArrayList<Posts> newPostsList = getPosts(posts);
					postsList.addAll(newPostsList);
		         }else{
	        	
	        	 postsList = getPosts(posts);
	        	 
		   }
		   
		  // A placeholder is added only while currentPage is below numPages. With numPages 3,
		  // pages 1 and 2 end with one and page 3 does not.
		  if((numPages-currentPage)>0){
			  
			  Posts mPosts=new Posts();
			  
			  postsList.add(mPosts);
			  
		  }
	
			} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postsList;
	}

	public static ArrayList<Posts> getPosts(String posts){
		
		ArrayList<Posts> postsList = new ArrayList<Posts>();
		try {

			posts = "{\"obj3\": " + posts + "}";

			JSONObject jPostsObject = new JSONObject(posts);

			JSONArray jPostArray = jPostsObject.getJSONArray("obj3");
			int jPostArrayLength = jPostArray.length();

			for (int i = 0; i < jPostArrayLength; i++) {

				JSONObject postDetails = jPostArray.getJSONObject(i);
				
				JSONObject postObject = postDetails.getJSONObject("post");
				// Posts
				Posts mPosts = new Posts();
				
				mPosts.setRepliedByUsername(postObject.getString("replied_by_username"));
				mPosts.setCreatedAt(postObject.getString("created_at"));
				mPosts.setBody(postObject.getString("body"));
				mPosts.setTitle(postObject.getString("title"));
				
				mPosts.setRepliedAt(postObject.getString("replied_at"));
				
				mPosts.setAbusiveTrackingRecordsCount(postObject.getString("abusive_tracking_records_count"));
				
				mPosts.setForumId(postObject.getString("forum_id"));
				mPosts.setLastReplyId(postObject.getString("last_reply_id"));
				try{
				// The stored count is one less than the server value, so "5" becomes "4". A
				// non-numeric or missing value gives "0".
				int count=Integer.parseInt(postObject.getString("replies_count"));
				count--;
				
				mPosts.setRepliesCount(String.valueOf(count));
				}catch(NumberFormatException rx){
					mPosts.setRepliesCount("0");
				}
				catch(Exception rx){
					mPosts.setRepliesCount("0");
				}
				
				// is_favorite is optional. When it is absent, the post keeps whatever default
				// Posts gives it.
				try{
					
					mPosts.setIsFavorite(postObject.getString("is_favorite"));
					
				} catch(JSONException jex){
					
				}
				
				mPosts.setAuthorUsername(postObject.getString("author_username"));
			
				mPosts.setRepliedBy(postObject.getString("replied_by"));
				mPosts.setId(postObject.getString("id"));
				
				try{
					
					String forumJson=(String)postObject.get("forum_json");
					JSONObject forumJObject=new JSONObject(forumJson);
					JSONObject forumObject=forumJObject.getJSONObject("forum");
					
					Forums forums=new Forums();
					
					forums.setName(forumObject.getString("name"));
					// The id and the category id are read as ints and stored as strings. A missing
					// or malformed forum_json leaves the post without forum data.
					forums.setId(String.valueOf(forumObject.getInt("id")));
					forums.setCategoryId(String.valueOf(forumObject.getInt("forum_category_id")));
					
					mPosts.setForums(forums);
					
				} catch(JSONException jex){
					
				}
				
				
				// A missing required field, such as author_username or replied_by, throws to the
				// outer catch. The loop stops and only the posts before it are returned.
				postsList.add(mPosts);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postsList;
		
		
		
	}
}
