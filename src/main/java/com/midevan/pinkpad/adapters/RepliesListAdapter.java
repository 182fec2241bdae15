/*
 * Feeds a list with one RepliesDetailsView per Replies entry, passing the thread name to every
 * row, where it shows only at position 0. A last entry that looks like a page-end placeholder is
 * replaced by a load-more header row. getView guards getViewInner in the same way as the posts
 * adapter: it logs and returns a blank row on an Exception, and collects the heap and retries once
 * on any other Throwable.
 */
package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Replies;
import com.midevan.pinkpad.util.DateUtils;

import java.util.ArrayList;

public class RepliesListAdapter extends BaseAdapter{
	
	private static final String TAG="RepliesListAdapter"; 

	Activity context;
	/**
	 * May be null, in which case getCount reports 0.
	 */
	ArrayList<Replies> replyList = null;
	int currentPage;
	String name;

	public RepliesListAdapter(Activity context, ArrayList<Replies> replyList, int currentPage, String name) {
		this.context=context;
		this.replyList = replyList;
		this.currentPage = currentPage;
		this.name = name;
	}

	@Override
	public int getCount() {
		return (replyList==null)?0:replyList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Replies entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On an Exception the error is logged and an empty row is returned. On any other Throwable the
		// heap is collected and one retry is made.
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
		if (convertView == null) {
			// Starts from "" and swallows any failure, so a missing entry leaves body "", while a
			// null body stays null.
			String body="";
			try{
				body = replyList.get(position).getBody();
			}
			catch(NullPointerException npe){}
			catch(Exception e){}

			// Load-more is chosen only for an empty or null body at a non-zero last position whose
			// index is a multiple of 25. For example, with 51 entries an empty body at index 50
			// gives load-more, and position 0 never does.
			if(((body != null && !body.equals("")) ||  position == 0) || position != (replyList.size()-1) || ( (replyList.size()-1) % 25 !=0)){
				// Read again without a guard; a failure here reaches getView, which logs it and
				// returns an empty row.
				body = replyList.get(position).getBody();
				String author = replyList.get(position).getAuthorUsername();
				String createdDate = replyList.get(position).getCreatedAt();
				
				String timeSinceCreated = DateUtils.getStringFromDate(createdDate);
				
					// The DateUtils result goes in as createdAt; RepliesDetailsView adds the
					// created or replied prefix by position.
					rowView = new RepliesDetailsView(context, name, body, author, timeSinceCreated, position);
			}
			else
			{ //load next page option
				// The load-more row reuses the header constructor with the load_more string.
				rowView=new RepliesDetailsView(context, context.getString(R.string.load_more));
			}
		}
		else {
				// Mirrors the branch above; convertView is not reused here either, so changes must
				// be made in both.
				String body="";
				try{
					body = replyList.get(position).getBody();
				}
				catch(NullPointerException npe){}
				catch(Exception e){}

				if(((body != null && !body.equals("")) ||  position == 0) || position != (replyList.size()-1) || ( (replyList.size()-1) % 25 !=0)){
					body = replyList.get(position).getBody();
					String author = replyList.get(position).getAuthorUsername();
					String createdDate = replyList.get(position).getCreatedAt();
					
					String timeSinceCreated = DateUtils.getStringFromDate(createdDate);
					
					rowView = new RepliesDetailsView(context, name, body, author, timeSinceCreated, position);
				}
				else
				{ //load next page option
					rowView=new RepliesDetailsView(context, context.getString(R.string.load_more));
				}
		}

		return rowView;
	}
	
}
