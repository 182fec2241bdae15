/*
 * Converts a JSON-array string of the user's replies into Posts entries. Each entry carries the
 * reply in its Replies field plus details of the post replied to. The forum_json and post_json
 * fields are themselves JSON text and are parsed again. A reply with a missing or malformed
 * forum_json is kept without forum data. A reply whose post_json fails is dropped, because it is
 * only added inside that block. An error in the array or in a reply's required fields ends
 * parsing, and the entries gathered so far are returned.
 */
package com.midevan.pinkpad.parsers;

import com.midevan.pinkpad.model.Forums;
import com.midevan.pinkpad.model.Posts;
import com.midevan.pinkpad.model.Replies;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRepliesParser {

	
	public static ArrayList<Posts> getPostsList( String repliesJson) {
		
		ArrayList<Posts> postsList =new ArrayList<Posts>();;
		
		try {

			
			// The bare array is wrapped under "obj3" so that it can be read with getJSONArray.
			repliesJson = "{\"obj3\": " + repliesJson + "}";

			JSONObject jRepliesObject = new JSONObject(repliesJson);

			JSONArray jReplyArray = jRepliesObject.getJSONArray("obj3");
			int jReplyArrayLength = jReplyArray.length();

			for (int i = 0; i < jReplyArrayLength; i++) {

				JSONObject replyDetails = jReplyArray.getJSONObject(i);
				
				// If any of the seven reply fields below is missing, the JSONException reaches the
				// outer catch and ends the loop, not just this entry.
				JSONObject replyObject = replyDetails.getJSONObject("reply");
				// Posts
				Posts mPosts = new Posts();
				Replies replies =new Replies();
				replies.setCreatedAt(replyObject.getString("created_at"));
				replies.setBody(replyObject.getString("body"));
				replies.setAuthorUsername(replyObject.getString("author_username"));
				replies.setPostId(replyObject.getString("post_id"));
				replies.setId(replyObject.getString("id"));
				replies.setForumId(replyObject.getString("forum_id"));
				replies.setUserId(replyObject.getString("user_id"));
				
				mPosts.setReplies(replies);
				
				try{
					
					// The value is expected to be a string that holds JSON, which is parsed into
					// its own object.
					String forumJson=(String)replyObject.get("forum_json");
					JSONObject forumJObject=new JSONObject(forumJson);
					JSONObject forumObject=forumJObject.getJSONObject("forum");
					
					Forums forums=new Forums();
					forums.setName(forumObject.getString("name"));
					forums.setId(forumObject.getString("id"));
					forums.setCategoryId(forumObject.getString("forum_category_id"));
					
					mPosts.setForums(forums);
					
				} catch(JSONException jex){
					
				}
				
// Every post field read here is required. The entry is added only after all of them succeed, so a
// single missing field drops this reply.
try{
					
					String postJson=(String)replyObject.get("post_json");
					JSONObject postJObject=new JSONObject(postJson);
					JSONObject postInnerObject=postJObject.getJSONObject("post");
					
								
					
					mPosts.setCreatedAt(postInnerObject.getString("created_at"));
					mPosts.setBody(postInnerObject.getString("body"));
					mPosts.setTitle(postInnerObject.getString("title"));
					
					mPosts.setAuthorUsername(postInnerObject.getString("author_username"));
					mPosts.setRepliedAt(postInnerObject.getString("replied_at"));
					
					mPosts.setRepliedByUsername(postInnerObject.getString("replied_by_username"));
					
					mPosts.setAbusiveTrackingRecordsCount(postInnerObject.getString("abusive_tracking_records_count"));
					
					mPosts.setForumId(postInnerObject.getString("forum_id"));
					mPosts.setId(postInnerObject.getString("id"));
					mPosts.setLastReplyId(postInnerObject.getString("last_reply_id"));
					
					
					postsList.add(mPosts);
					
				} catch(JSONException jex){
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postsList;
	}
	
}
