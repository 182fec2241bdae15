/*
 * Builds a "mine" list. It holds a header and three rows counting the user's posts, replies and
 * favorite posts, plus a favorite-forums section when there are any. Every onResume rebuilds the
 * list. Without a stored token it shows the three rows with zero counts; otherwise a worker thread
 * fetches mine.json, and a UI-thread Handler parses the response into MyPost data and a list of
 * Forums rows. Tapping a row fills the shared GlobalConfig.postsList, or the current-forum fields,
 * and opens PostsActivity for a result. That result can restart or close this screen.
 */
package com.midevan.pinkpad.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.adapters.ForumListAdapter;
import com.midevan.pinkpad.model.Forums;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.MyPost;
import com.midevan.pinkpad.parsers.JsonResponseParser;
import com.midevan.pinkpad.parsers.MyPostParser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Extends ListActivity directly rather than BaseActivity, so it defines its own
 * setContentViewWithGCRetry and dialog helpers.
 */
public class MyPostActivity extends ListActivity {
	private static String TAG = "ForumsActivity";

	private ListView forumListView;
	private ProgressDialog mProgressDialog;
	/**
	 * Only element 0 is read. It carries the counts, the post lists and the favorite forums.
	 */
	private ArrayList<MyPost> myPostList;
	/**
	 * Indexes match list positions: 0 is the header, 1 posts, 2 replies, 3 favorites, 4 the forums
	 * header when present, and 5 onward the favorite forums. onListItemClick relies on this order.
	 */
	private ArrayList<Forums> showList;
	/**
	 * Set on the UI thread in updateListView and then read by the worker thread in getMyPosts.
	 */
	String token = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentViewWithGCRetry(R.layout.forums);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// ListActivity requires its layout to contain a ListView with the id android.R.id.list.
		forumListView = (ListView) findViewById(android.R.id.list);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Refetching on each resume refreshes the counts after returning from PostsActivity.
		updateListView();
	}

	protected void updateListView(){
		// The dialog goes up first. The no-token branch dismisses it directly, and the handler
		// dismisses it otherwise.
		this.setUpDialog(1);
		this.showMyDialog(1);


		try {
			this.token = GlobalConfig.getSharedPreferences(this).getString("token",null);
		} catch (NullPointerException npe) {
		    npe.printStackTrace();
		    token="";
		} catch (Exception e) {
			e.printStackTrace();
			token="";
		}

		// Taken after a logout, because LogoutActivity stores "" as the token.
		if(token==null || token.equals("")) {
			// myPostList stays empty here. That is harmless because every row count is "0", and
			// onListItemClick skips rows whose count is "0" before reading myPostList.get(0).
			this.myPostList = new ArrayList<MyPost>();
			this.showList = new ArrayList<Forums>();

			Forums myPostsHeader = new Forums();
			myPostsHeader.id = "1";
			myPostsHeader.name = getString(R.string.my_posts);
			showList.add(myPostsHeader);

			Forums myPostsRow = new Forums();
			myPostsRow.id = "2";
			myPostsRow.name = getString(R.string.my_posts);
			myPostsRow.postsCount = "0";
			myPostsRow.categoryId = "not null";
			showList.add(myPostsRow);

			Forums myRepliesRow = new Forums();
			myRepliesRow.id = "3";
			myRepliesRow.name = getString(R.string.my_replies);
			myRepliesRow.postsCount = "0";
			myRepliesRow.categoryId = "not null";
			showList.add(myRepliesRow);

			Forums favPostsRow = new Forums();
			favPostsRow.id = "4";
			favPostsRow.name = getString(R.string.my_favorite_posts);
			favPostsRow.postsCount = "0";
			favPostsRow.categoryId = "not null";
			showList.add(favPostsRow);


			forumListView.setAdapter(new ForumListAdapter(MyPostActivity.this, showList, true));
			// A cache colour hint of 0, which is transparent, lets the list's background show
			// while scrolling.
			forumListView.setCacheColorHint(0);
			if(mProgressDialog!=null && mProgressDialog.isShowing()) {
				try { mProgressDialog.dismiss(); } 
				catch (Exception e) { 
					GlobalConfig.printLoge(TAG, e.getMessage(), e); 
				} 
			}
		} else {
			getMyPosts();
		}
	}

	void getMyPosts(){

		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message) {       
				try {
					if(mProgressDialog!=null && mProgressDialog.isShowing()){
						try { mProgressDialog.dismiss(); } 
						catch (Exception e) { 
							GlobalConfig.printLoge(TAG, e.getMessage(), e); 
						} 
					}
					// When this returns null, nothing is rebuilt and the previous adapter stays in
					// place.
					JSONObject mineObject = JsonResponseParser.parseResponseAndHandleErrors(message,MyPostActivity.this);

					if(mineObject!=null) {
						try {	
							myPostList = MyPostParser.getMyPostList(mineObject);

							showList = new ArrayList<Forums>();
							Forums myPostsHeader = new Forums();
							myPostsHeader.id = "1";
							myPostsHeader.name = getString(R.string.my_posts);
							showList.add(myPostsHeader);

							Forums myPostsRow = new Forums();
							myPostsRow.id = "2";
							myPostsRow.name = getString(R.string.my_posts);
							myPostsRow.postsCount = myPostList.get(0).getNoOfPosts();
							myPostsRow.categoryId = "not null";
							showList.add(myPostsRow);

							Forums myRepliesRow = new Forums();
							myRepliesRow.id = "3";
							myRepliesRow.name = getString(R.string.my_replies);
							myRepliesRow.postsCount = myPostList.get(0).getNoOfReplies();
							myRepliesRow.categoryId = "not null";
							showList.add(myRepliesRow);

							Forums favPostsRow = new Forums();
							favPostsRow.id = "4";
							favPostsRow.name = getString(R.string.my_favorite_posts);
							favPostsRow.postsCount = myPostList.get(0).getNoOfFavPosts();
							favPostsRow.categoryId = "not null";
							showList.add(favPostsRow);

							// The forums header is added at position 4 only when at least one
							// favorite forum exists, so the first forum always lands at position
							// 5.
							int favForumCount = myPostList.get(0).getFavForumsList().size();
							if(favForumCount > 0){
								Forums myForumsHeader = new Forums();
								myForumsHeader.id = "5";
								myForumsHeader.name = getString(R.string.my_forums);
								showList.add(myForumsHeader);

								for(int i = 0;i<favForumCount;i++){
									Forums favForum = new Forums();
									favForum.id = myPostList.get(0).getFavForumsList().get(i).getId();
									favForum.name = myPostList.get(0).getFavForumsList().get(i).getName();
									favForum.postsCount = myPostList.get(0).getFavForumsList().get(i).getPostsCount();
									favForum.categoryId = myPostList.get(0).getFavForumsList().get(i).getCategoryId();
									showList.add(favForum);
								}
							}

							forumListView.setAdapter(new ForumListAdapter(MyPostActivity.this, showList, true));
							forumListView.setCacheColorHint(0);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) { 
					GlobalConfig.printLoge(TAG, e.getMessage(), e); 
				}
			}
		};

		Thread thread = new Thread() {
			public void run() {
				try {
					// Uses GlobalConfig.URL, not the accURL used for account calls. The whole body
					// is passed on unparsed, and parsing happens on the UI thread.
					String mineUrl = GlobalConfig.URL + "data/mine.json?token="+token;
					HttpResponse response = GlobalConfig.sendHttpGetRequest(MyPostActivity.this.getApplicationContext(), mineUrl);
					Message message;
					if (response == null) {
						message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {	
						String resp = GlobalConfig.getStringFromResponse(response);
						GlobalConfig.printLogv(TAG, "getMyPosts: "+resp);
						message = handler.obtainMessage(1, resp);
						handler.sendMessage(message); 
					}
				}				
				catch(Exception ex){
					ex.printStackTrace();	
					Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message); 			
				}	
			}		
		};
		thread.start();
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Positions 0 and 4 are headers and never navigate. For example, a tap at position 5 opens
		// the first favorite forum.
		boolean goAhead = false;
		String forumId = "";
		String name = "";
		Intent goToPostsScreen = new Intent(this, PostsActivity.class);

		if(position==1 && !showList.get(position).getPostsCount().equals("0")) {
			name = getString(R.string.my_posts);
			goAhead = true;
			// postsList is a static list shared with the next screen, so it is cleared and
			// refilled before launch. ISFROMMINE is set for these three rows but not for forum
			// rows.
			GlobalConfig.postsList.clear();
			GlobalConfig.postsList.addAll(myPostList.get(0).getPostsList());
			goToPostsScreen.putExtra("NAME", name);
			goToPostsScreen.putExtra("ISFROMMINE", true);
		} else if(position==2 && !showList.get(position).getPostsCount().equals("0")) {
			name = getString(R.string.my_replies);
			goAhead = true;
			GlobalConfig.postsList.clear();
			GlobalConfig.postsList.addAll(myPostList.get(0).getMyRepliesList());
			goToPostsScreen.putExtra("NAME", name);
			goToPostsScreen.putExtra("ISFROMMINE", true);
		}else if(position==3 && !showList.get(position).getPostsCount().equals("0")) {
			name = getString(R.string.my_favorite_posts);
			GlobalConfig.postsList.clear();
			GlobalConfig.postsList.addAll(myPostList.get(0).getFavPostsList());
			goAhead = true;
			goToPostsScreen.putExtra("NAME", name);
			goToPostsScreen.putExtra("ISFROMMINE", true);
		}else {
			// Forum rows pass their id and name in the intent. The GlobalConfig current-forum
			// fields are set even when the id is null, and then they get empty strings.
			if(position>4){	
				if(showList.get (position).getId() !=null){
					name = showList.get(position).getName();
					forumId = showList.get(position).getId();
					goAhead = true;
					goToPostsScreen.putExtra("NAME", name);
					goToPostsScreen.putExtra("ID", forumId);
					goToPostsScreen.putExtra("ISFAV", "true");
				}
				GlobalConfig.currentForumId = forumId;
				GlobalConfig.currentForumName = name;
				GlobalConfig.currentForumIsFav = "true";
			}
		}

		if(goAhead){
			// Started for a result so that onActivityResult can restart or close this screen.
			startActivityForResult(goToPostsScreen, GlobalConfig.NEXT_ACTIVITY);
		}

	}

	/**
	 * Every call makes a fresh dialog, because the field is reset to null before the check. A
	 * dialog still showing from an earlier call is dismissed first.
	 */
	void setUpDialog(int id) {
		if (id == 1) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
			if (mProgressDialog == null){
				mProgressDialog = new ProgressDialog(MyPostActivity.this);
				mProgressDialog.setMessage(getString(R.string.please_wait));
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// While the flag is set, the screen relaunches itself with its own intent and finishes.
		// The flag is not cleared here.
		if(GlobalConfig.REFRESH_PREVIOUS_ACTIVITY){
			Intent intent = getIntent();
			startActivity(intent);
			finish();
		}

		// A CLOSE_ACTIVITY result from the child also finishes this screen, passing the close up
		// the back stack.
		if(resultCode==GlobalConfig.CLOSE_ACTIVITY){
			finish();
		}
		if(requestCode==GlobalConfig.NEXT_ACTIVITY){
			CommunityActivity.setFromWelcome(true);
		}
	}

	void showMyDialog(int id){
		if(id == 1){
			if(mProgressDialog!=null && !mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * If inflation throws anything, such as an OutOfMemoryError, it runs garbage collection and
	 * finalization, then retries once. A second failure propagates to the caller.
	 */
	protected void setContentViewWithGCRetry(int contentView) {
		try {
			setContentView(contentView);
		} catch (Throwable e) {
			System.gc();
			System.runFinalization();
			System.gc();
			setContentView(contentView);
		}
	}
}
