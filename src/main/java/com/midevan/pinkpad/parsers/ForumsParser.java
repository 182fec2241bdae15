/*
 * Turns a response that holds two JSON-array strings, forum_categories and forums, into one flat
 * display list in which each category row is followed by its forums. Categories are parsed first
 * into ForumCategory buckets, in response order. Each forum is then added to the first category
 * whose id matches its forum_category_id. A forum whose category is not found is dropped. The
 * result lives in the static forumList. On a JSONException the method returns forumList as it
 * stands: the list from an earlier call, null before any call, or the new partly filled list if
 * the error came after it was reset.
 */
package com.midevan.pinkpad.parsers;

import com.midevan.pinkpad.model.ForumCategory;
import com.midevan.pinkpad.model.Forums;
import com.midevan.pinkpad.model.GlobalConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumsParser {

	private static String TAG = "ForumsParser";
	static ArrayList<Forums> forumList;

	public static ArrayList<Forums> getForumsList(JSONObject jObject) {
		
		try {

			String forum_categories = (String) jObject.get("forum_categories");			
			 // The raw array string is wrapped so that it parses as an object, and the array is
			 // read back under "obj3". For example, [{...}] becomes {"obj3": [{...}]}.
			 forum_categories = "{\"obj3\": " + forum_categories + "}";

			JSONObject jFCObject = new JSONObject(forum_categories);

			JSONArray jFCArray = jFCObject.getJSONArray("obj3");
			int jFCArrayLength = jFCArray.length();

			ArrayList<ForumCategory> forumCategoryList = new ArrayList<ForumCategory>();

			for (int i = 0; i < jFCArrayLength; i++) {

				JSONObject forumCategory = jFCArray.getJSONObject(i);

				JSONObject fcObject = forumCategory
						.getJSONObject("forum_category");

				ForumCategory mForumCategory = new ForumCategory();
				
				mForumCategory.setId(fcObject.getString("id"));
				mForumCategory.setName(fcObject.getString("name"));
				mForumCategory.setForumList(new ArrayList<Forums>());
				
				
				forumCategoryList.add(mForumCategory);

			}
			
			GlobalConfig.printLogd(TAG, "length- - " + jFCArray.length());
			
			String forums = (String) jObject.get("forums");			
			forums = "{\"obj3\": " + forums + "}";

			JSONObject jForumsObject = new JSONObject(forums);
			
			JSONArray jForumsArray = jForumsObject.getJSONArray("obj3");
			
			int jFArrayLength = jForumsArray.length();
			
			forumList=new ArrayList<Forums>();
			int forumCategoryListSize=forumCategoryList.size();
			for (int i = 0; i < jFArrayLength; i++) {
				
				
				JSONObject forumObj = jForumsArray.getJSONObject(i);

				JSONObject fObject = forumObj.getJSONObject("forum");
				
				String categoryId=fObject.getString("forum_category_id");
				
				int j;
				// This is a linear search. If no category id matches, j ends equal to
				// forumCategoryListSize, which the guard below uses to skip the forum.
				for (j=0;j<forumCategoryListSize;j++) {
			
					
					
					if(categoryId.equals(forumCategoryList.get(j).getId())){
						
						break;
						
					}
					
				}

				Forums mForums = new Forums();
				mForums.setId(fObject.getString("id"));
				mForums.setName(fObject.getString("name"));
				mForums.setPostsCount(fObject.getString("posts_count"));
				mForums.setIsFav(fObject.getString("is_favorite"));
				mForums.setFavCount(fObject.getString("favorited_count"));
				mForums.setCategoryId(fObject.getString("forum_category_id"));
				
				// A forum with an unknown category id is built but never added, so it does not
				// appear in the result.
				if(j<forumCategoryListSize){
				forumCategoryList.get(j).getForumList().add(mForums);
				}

			}
			
			for (int i = 0; i < forumCategoryListSize; i++) {
				
				// The header row is a Forums object with only the category's id and name set. The
				// fields read for real forums stay unset.
				Forums categoryRow = new Forums();
				categoryRow.setId(forumCategoryList.get(i).getId());
				categoryRow.setName(forumCategoryList.get(i).getName());
				forumList.add(categoryRow);
				
				
				int forumsSize=forumCategoryList.get(i).getForumList().size();
				
				for (int j = 0; j < forumsSize; j++) {
					
					Forums forum = forumCategoryList.get(i).getForumList().get(j);
					
					
					forumList.add(forum);
					
				}
				
				
			}
			
			// Only the temporary buckets are cleared. The Forums objects remain reachable through
			// forumList.
			forumCategoryList.clear();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return forumList;
	}

}
