/*
 * Appends one page of replies to a list supplied by the caller, using the same 25-per-page
 * placeholder scheme as PostsParser: a trailing empty Replies marks more pages. Unlike
 * PostsParser, it always changes and returns the list that was passed in. Because the array is
 * parsed before the placeholder is removed, a malformed array leaves the list untouched.
 */
package com.midevan.pinkpad.parsers;

import com.midevan.pinkpad.model.Replies;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepliesParser {
	public static ArrayList<Replies> getRepliesList(ArrayList<Replies> replyList, JSONObject jObject, int pageCount, int currentPage) {
		
		try {
			int numPages=jObject.getInt("num_pages");
			String replies=(String)jObject.get("replies");
			
			replies = "{\"obj3\": " + replies + "}";

			JSONObject jRepliesObject = new JSONObject(replies);

			JSONArray jReplyArray = jRepliesObject.getJSONArray("obj3");
			int jReplyArrayLength = jReplyArray.length();
			if((numPages-currentPage)>=0){
					if(replyList.size()>0){
						// For page 2 after a full first page, the list holds 25 replies plus the
						// placeholder, which is 26, so index 25 is removed.
						if(replyList.size()==((currentPage-1)*25)+1){
							int placeholderIndex=(currentPage-1)*25;
						    try {
						    	replyList.remove(placeholderIndex);
						    } catch (IndexOutOfBoundsException ie) {
						    	ie.printStackTrace();
						    } catch (Exception e) {
						    	e.printStackTrace();
						    }
							
						}
					}
			}
			
			
			for (int i = 0; i < jReplyArrayLength; i++) {

				JSONObject replyDetails = jReplyArray.getJSONObject(i);
				
				JSONObject replyObject = replyDetails.getJSONObject("reply");
				// Posts
				Replies mReplies = new Replies();
				
				mReplies.setAssignedPhotoJson(replyObject.getString("assigned_photo_json"));
				mReplies.setCreatedAt(replyObject.getString("created_at"));
				mReplies.setBody(replyObject.getString("body"));
				
				mReplies.setPostId(replyObject.getString("post_id"));
				
				mReplies.setId(replyObject.getString("id"));
				
				mReplies.setForumId(replyObject.getString("forum_id"));
				
			
				mReplies.setUserId(replyObject.getString("user_id"));
				mReplies.setAuthorUsername(replyObject.getString("author_username"));
				
				
				// If a reply in this page lacks a field, the replies already added stay in the
				// list, the loop ends and no new placeholder is added.
				replyList.add(mReplies);

			}
			
// A placeholder is added only while pages remain. With numPages 4, pages 1 to 3 get one and page 4
// does not.
if((numPages-currentPage)>0){
			  
			  Replies mReplies=new Replies();
			  
			  replyList.add(mReplies);
			  
		  }
		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return replyList;
	}
}
