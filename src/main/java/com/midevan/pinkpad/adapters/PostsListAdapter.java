/*
 * Feeds a list with one row per Posts entry, picking the PostsDetailsView shape from what each
 * post carries. It swaps the last entry for a load-more row when that entry looks like a page-end
 * placeholder. getView wraps getViewInner with error handling. getViewInner reads the title, forum
 * name and reply body behind catch blocks, decides between a placeholder and a real row, and
 * builds the date line from DateUtils output and string resources before constructing a new view.
 */
package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Posts;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.ArrayList;

public class PostsListAdapter extends BaseAdapter{

	private static final String TAG="PostsListAdapter"; 

	Activity context;
	/**
	 * May be null, in which case getCount reports 0.
	 */
	ArrayList<Posts> postsList=null;
	int currentPage;

	public PostsListAdapter(Activity context, ArrayList<Posts> postsList, int currentPage) {
		this.context=context;
		this.postsList = postsList;
		this.currentPage = currentPage;
	}

	@Override
	public int getCount() {
		return (postsList==null)?0:postsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On an Exception the error is logged and an empty row is returned. On any other Throwable, such
		// as running out of memory, the heap is collected and the row is built once more; a second
		// failure propagates to the caller.
		View rowView=null;
		try {
			rowView = getViewInner(position, convertView, parent);
		} catch (Exception e) {
			GlobalConfig.printLoge(TAG,e.getMessage(),e);
			rowView = new View(context);
		} catch (Throwable e) {
			GlobalConfig.printLoge(TAG,e.getMessage());
			System.gc();
			System.runFinalization();
			System.gc();
			rowView = getViewInner(position, convertView, parent);
		}
		return rowView;
	}
	
	public View getViewInner(int position, View convertView, ViewGroup parent) { 
		View rowView;
		// convertView only chooses which of two identical branches runs; neither branch reuses it,
		// and each builds a new row.
		if (convertView == null) {
			// Each lookup starts from "" and swallows any failure, so a missing entry, forum or
			// replies object leaves the value "", while a getter that returns null leaves it null.
			String title="",forumTitle="", reply="";		
			try{
				title = postsList.get(position).getTitle();
			}
			catch(NullPointerException npe){}
			catch(Exception e){}
			
			try{
				forumTitle = postsList.get(position).getForums().getName();
			}
			catch(NullPointerException npe){}
			catch(Exception e){}
			
			// When this lookup throws, reply stays "" and forumTitle is cleared; with reply empty
			// the row always becomes the plain summary.
			try{
				reply = postsList.get(position).getReplies().getBody();
			}
			catch(NullPointerException npe){forumTitle="";}
			catch(Exception e){forumTitle="";}
			
			// A load-more row replaces the entry only when all four hold: the title is null or
			// empty, the position is not 0, it is the last position, and the last index is a
			// multiple of 25. For example, with 26 entries an empty-titled entry at 25 becomes
			// load-more; with 27 entries index 26 fails the 26 % 25 test and is drawn as a post.
			if(((title != null && !title.equals("")) ||  position == 0) || position != (postsList.size()-1) || ( (postsList.size()-1) % 25 !=0)){
				// Read again without a guard; a failure here, such as a null entry, propagates to
				// getView, which logs it and returns an empty row.
				title = postsList.get(position).getTitle();
				String body = postsList.get(position).getBody();
				String author = postsList.get(position).getAuthorUsername();
				String replies = postsList.get(position).getRepliesCount();
				String createdAt;
				// A count that is null, "" or "0" means no replies: the date line then uses the
				// creation time, and replies becomes "no", shown as "no replies ".
				if(replies != null && !replies.equals("") && !replies.equals("0")){
					String lastUsername = postsList.get(position).getRepliedByUsername();
					String lastReplyDate = postsList.get(position).getRepliedAt();
					String timeSinceLastReply = DateUtils.getStringFromDate(lastReplyDate);
					// Both values are format arguments, so where they appear in the sentence is
					// decided by the string resource.
					createdAt = context.getString(R.string.last_reply_days_ago_by_username,timeSinceLastReply,lastUsername);
				}else{
					replies = "no";
					String createdDate = postsList.get(position).getCreatedAt();
					String timeSinceCreation = DateUtils.getStringFromDate(createdDate);
					createdAt = context.getString(R.string.created_days_ago,timeSinceCreation);
				}
				
				// Shape choice: reply null (replies object present, body null) with a forum name
				// gives the forum summary. A non-empty reply body gives the post-with-reply row,
				// which calls getReplies() again for the replier and date. Anything else,
				// including reply "" after a failed lookup, gives the plain summary.
				if(reply == null && forumTitle != null && !forumTitle.equals("")){
					rowView = new PostsDetailsView(context, forumTitle, title, body, author, createdAt, replies);
				}
				else if (reply != null && !reply.equals(""))
					rowView = new PostsDetailsView(context, forumTitle, title, body, author, reply, postsList.get(position).getReplies().getAuthorUsername(), DateUtils.getStringFromDate(postsList.get(position).getReplies().getCreatedAt()));
				else
					rowView = new PostsDetailsView(context, title, body, author, createdAt, replies);
			}
			else
			{ //load next page option
				rowView=loadMoreView();
			}
		}
		else {
				// Repeats the branch above step for step, so any change to row selection has to be
				// made in both.
				String title="",forumTitle="", reply="";		
				try{
					title = postsList.get(position).getTitle();
				}
				catch(NullPointerException npe){}
				catch(Exception e){}
				
				try{
					forumTitle = postsList.get(position).getForums().getName();
				}
				catch(NullPointerException npe){}
				catch(Exception e){}
				
				try{
					reply = postsList.get(position).getReplies().getBody();
				}
				catch(NullPointerException npe){forumTitle="";}
				catch(Exception e){forumTitle="";}
				
				if(((title != null && !title.equals("")) ||  position == 0) || position != (postsList.size()-1) || ( (postsList.size()-1) % 25 !=0)){
					title = postsList.get(position).getTitle();
					String body = postsList.get(position).getBody();
					String author = postsList.get(position).getAuthorUsername();
					String replies = postsList.get(position).getRepliesCount();
					String createdAt;
					if(replies != null && !replies.equals("") && !replies.equals("0")){
						String lastUsername = postsList.get(position).getRepliedByUsername();
						
						String lastReplyDate = (postsList.get(position).getRepliedAt());
						String timeSinceLastReply = DateUtils.getStringFromDate(lastReplyDate);
						
						createdAt = context.getString(R.string.last_reply_days_ago_by_username,timeSinceLastReply,lastUsername);
					}else{
						replies = "no";
						String createdDate = postsList.get(position).getCreatedAt();
						String timeSinceCreation = DateUtils.getStringFromDate(createdDate);
						createdAt = context.getString(R.string.created_days_ago,timeSinceCreation);
					}
					
					if(reply == null && forumTitle != null && !forumTitle.equals("")){
						rowView = new PostsDetailsView(context, forumTitle, title, body, author, createdAt, replies);
					}
					else if (reply != null && !reply.equals("")){
						rowView = new PostsDetailsView(context, forumTitle, title, body, author, reply, postsList.get(position).getReplies().getAuthorUsername(), DateUtils.getStringFromDate(postsList.get(position).getReplies().getCreatedAt()));
					}
					else
						rowView = new PostsDetailsView(context, title, body, author, createdAt, replies);
				}
				else
				{ //load next page option
					rowView = loadMoreView();
				}
		}

		return rowView;
	}
	
	/**
	 * Inflates the load-more row, using the xlarge layout when ViewUtils.isNormalDensityTablet is
	 * true, and puts the load_more string on its title view.
	 */
	protected View loadMoreView() {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View loadMoreRow;
		if (ViewUtils.isNormalDensityTablet(context)){
			loadMoreRow = mInflater.inflate(R.layout.forum_load_more_xlarge, null);
		} else {
			loadMoreRow = mInflater.inflate(R.layout.forum_load_more, null);
		}
		TextView tvTitle = (TextView) loadMoreRow.findViewById(R.id.title);
		tvTitle.setText(context.getString(R.string.load_more));
		return  loadMoreRow;
	}
	
}
