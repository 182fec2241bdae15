/*
 * Lists forums as a mix of header rows, which show only a name, and content rows, which show a
 * name and a post count, using larger layouts on normal-density tablets. In the user's own view,
 * positions 0 and 4 are always headers. In other views, an entry with a null or empty category id
 * is a header. getView logs failures and retries once after forcing garbage collection.
 */
package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.Forums;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.ArrayList;

public class ForumListAdapter extends BaseAdapter{
	
	private static final String TAG = "ForumListAdapter";
	
	Activity context;
	ArrayList<Forums> forumList ;
	LayoutInflater mInflator;
	/**
	 * Fixed at construction; it switches the header rule from category ids to fixed positions.
	 */
	boolean forMine;//true when listing the user's own forums

	public ForumListAdapter(Activity context, ArrayList<Forums> forumList,boolean forMineView){
		this.context= context;
		this.forumList = forumList;
		this.forMine = forMineView;
		mInflator=LayoutInflater.from(context);
	}

    public int getCount() {
        return forumList == null ? 0 : forumList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * An Exception is logged and the row comes back null. Any other Throwable forces garbage
     * collection and triggers one retry, whose failure propagates.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View rtnView = null;
    	
    	try {
    		
    		rtnView = getViewInner(position, convertView, parent);
    		
    	} catch (Exception e){
    		GlobalConfig.printLoge(TAG, e.getMessage(), e);
    	} catch (Throwable t){
    		GlobalConfig.printLoge(TAG, t.getMessage());
    		System.gc();
    		System.runFinalization();
    		System.gc();
    		rtnView = getViewInner(position, convertView, parent);
    	}
    	
    	return rtnView;
    }
    
    public View getViewInner(int position, View convertView, ViewGroup parent) {
    	
    	String categoryId = forumList.get(position).getCategoryId();
    	// Example: in the general view, an entry with category id "" becomes a header; in the
    	// user's own view, position 4 is a header even if its entry has a category id.
    	String name = forumList.get(position).getName();
    	// Rows are always inflated fresh since headers and content rows use different layouts
    	if(forMine ? position == 0 || position == 4 : categoryId == null || categoryId.equals("") ){
    		if (ViewUtils.isNormalDensityTablet(context)) {
    			convertView=mInflator.inflate(R.layout.forum_header_xlarge, null);
    		} else {
    			convertView=mInflator.inflate(R.layout.forum_header, null);
    		}
    		// Header and content layouts both use R.id.title for the name.
    		TextView headerTextView = (TextView) convertView.findViewById(R.id.title);		
    		headerTextView.setText(name);
    	}else{
    		if (ViewUtils.isNormalDensityTablet(context)) {
    			convertView=mInflator.inflate(R.layout.forum_content_row_xlarge, null);
    		} else {
    			convertView=mInflator.inflate(R.layout.forum_content_row, null);
    		}
    		TextView nameTextView = (TextView) convertView.findViewById(R.id.title);
    		TextView postCountTextView = (TextView) convertView.findViewById(R.id.postCountText);	
    		
    		//show zero when the count is missing
    		String count = forumList.get(position).getPostsCount();
    		// The literal text "null" is treated the same as a missing count.
    		if (count == null || count.equals("null")) {
    			count = "0";
    		}
    		
    		postCountTextView.setText(count);
        	nameTextView.setText(name);
    	}
    	return convertView;
    }
	
}
