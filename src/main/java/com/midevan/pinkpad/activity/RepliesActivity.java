/*
 * Shows one forum post followed by its replies in a paged list, and runs the actions on them:
 * reply, report as abusive, favorite or unfavorite, edit and delete. Each network action follows
 * one pattern. A Handler is built on the calling thread. A worker Thread builds a URL from
 * GlobalConfig.URL, the ids and the stored token, sends the request and posts a Message whose obj
 * is "error", "done", "Blocked" or the raw response body. A progress dialog is shown just before
 * the thread starts and dismissed first thing in the handler. Replies load into replyList page by
 * page, with element 0 taken as the original post. Post, forum and reply ids are also written into
 * GlobalConfig fields, which onCreate falls back to and some workers read in place of their
 * arguments.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.adapters.RepliesListAdapter;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Replies;
import com.midevan.pinkpad.parsers.JsonResponseParser;
import com.midevan.pinkpad.parsers.RepliesParser;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields shared by the UI thread and the worker threads: the ids
 * read in onCreate, the paging counters, the favorite flag and the dialogs that the handlers
 * dismiss.
 */
public class RepliesActivity extends BaseListActivity {
	private static String TAG = "RepliesActivity";
	private ListView repliesListView;
	/**
	 * Rows in display order. Element 0 is treated as the original post by showPostClickedOptions
	 * and editPost, and later elements as replies. It is handed to RepliesParser on each load and
	 * replaced by what the parser returns.
	 */
	private ArrayList<Replies> replyList;
	/**
	 * 1-based page number sent as page= in the replies request. It is raised before a next-page
	 * fetch and lowered again when that page fails, so after n good loads the load-more position
	 * checked in onListItemClick is n * 25.
	 */
	int currentPage = 1;
	/**
	 * Passed to RepliesParser.getRepliesList on each load; nothing in this class assigns it a
	 * value other than 0.
	 */
	int pageCount = 0;
	private String postId;
	private String forumId;
	private String name;
	/**
	 * Progress dialog for loading replies, created lazily by setUpDialog(FAV_DIALOG) and reused
	 * for every page load.
	 */
	private ProgressDialog mProgressDialog;
	int width = 0;
	/**
	 * Decides the label of the third menu item and post option (favorite or unfavorite) and which
	 * confirmation favoritePost opens. It is set from the launching intent and changed only when
	 * markFav or removeFav receives "done".
	 */
	private boolean isFavorite = false;
	/**
	 * These ids serve two separate mechanisms. showDialog and onCreateDialog build confirmation
	 * alerts from them. setUpDialog and showMyDialog use FAV_DIALOG for the replies-loading
	 * progress dialog and REMOVE_FAV_DIALOG for pleaseWaitDialog.
	 */
	private static final int FAV_DIALOG = 1;
	private static final int REMOVE_FAV_DIALOG = 2;
	private static final int ABUSE_DIALOG = 3;
	/**
	 * Progress dialog shared by the favorite, abuse and delete workers. It is created once by
	 * setUpDialog(REMOVE_FAV_DIALOG) and dismissed at the top of each of their handlers.
	 */
	private ProgressDialog pleaseWaitDialog;
	/**
	 * Handles of the alerts currently shown, kept so their own click listeners can dismiss them;
	 * the two delete confirmations also reset their handle to null.
	 */
	private AlertDialog replyActionsAlert = null;
	private AlertDialog postActionsAlert = null;
	private AlertDialog deleteReplyAlert = null;
	private AlertDialog deletePostAlert = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set theme
		this.setTheme(GlobalConfig.CURRENT_THEME);
		// Both setTheme above and this window feature request must come before setContentView,
		// because the layout is inflated with the theme and features in force at that moment.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Normal-density tablets get the xlarge layout. Both layouts must contain
		// android.R.id.list and R.id.title, which are looked up below.
		if (ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.posts_xlarge);
		} else {
			setContentViewWithGCRetry(R.layout.posts);
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// for notebook theme add tabs
		ViewUtils.addNotebookTabs(this, 3);
		// get screen width
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth(); // deprecated
		// get elements
		repliesListView = (ListView) findViewById(android.R.id.list);
		// init vars
		this.replyList = new ArrayList<Replies>();
		// get forum id
		this.forumId = this.getIntent().getStringExtra("FORUMID");
		// A missing or empty extra falls back to the id kept in GlobalConfig, which startNewReply,
		// confirmReportReplyAsAbusive and deletePost overwrite with non-empty values.
		if (this.forumId == null || this.forumId.length() == 0) {
			this.forumId = GlobalConfig.currentForumId;
		}
		// get post id
		this.postId = this.getIntent().getStringExtra("POSTID");
		if (this.postId == null || this.postId.length() == 0) {
			this.postId = GlobalConfig.currentPostId;
		}
		// get post name
		this.name = this.getIntent().getStringExtra("TITLE");
		// check if favorite
		this.isFavorite = this.getIntent().getBooleanExtra("ISFROMMINE", false);
		// The post counts as a favorite when ISFROMMINE is true. Otherwise it counts only when the
		// ISFAV string extra equals "true"; a missing ISFAV or any other value leaves it false.
		if (this.isFavorite == false) {
			this.isFavorite = (this.getIntent().getStringExtra("ISFAV") != null && this.getIntent().getStringExtra("ISFAV").equals("true"));
		}
		// analytics
        HashMap<String,String> params = new HashMap<String,String>();
        // The values are the raw ids and title. name is null when the intent had no TITLE extra,
        // since getStringExtra returns null for an absent key.
        params.put("Forum ID", this.forumId);
        params.put("Forum Name", this.name);
        params.put("Post ID", this.postId);
        AnalyticsUtils.logEvent("Community: Post with Replies", params);
		// set the title of the screen
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(this.name);

		// First load. currentPage is 1 here, so the handler installs a fresh RepliesListAdapter
		// instead of notifying an existing one.
		getReplies(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// activity finished refresh
		GlobalConfig.printLogv(TAG, "resultCode - " + resultCode);
		GlobalConfig.printLogv(TAG, "requestCode - " + requestCode);	
		// A refresh relaunches this screen with its own intent, carrying any returned TITLE, and
		// finishes the current instance, so the list and title are rebuilt by the new onCreate.
		if(resultCode == GlobalConfig.REFRESH_ACTIVITY) {
			Intent intent = getIntent();
			// An edited post hands back its new subject.
			if(data != null) {
				intent.putExtra("TITLE", data.getStringExtra("TITLE"));
			}
			startActivity(intent);
			finish();
		} 
		// Passes CLOSE_ACTIVITY on to this screen's caller before finishing, so the caller
		// receives the same code.
		if(resultCode == GlobalConfig.CLOSE_ACTIVITY) {					
			this.setResult(GlobalConfig.CLOSE_ACTIVITY);
			this.finish();	
		}
		// These request-code checks run whatever the result code was. fromWelcome becomes true
		// after the reply or edit screens and after login. For TO_GLOGIN it becomes true only when
		// that screen also answered TO_GLOGIN, and false otherwise.
		if (requestCode == GlobalConfig.NEW_POST) {
			fromWelcome = true;
		}
		if (requestCode == GlobalConfig.TO_LOGIN) {
			fromWelcome = true;
		}
		if (requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			} else {
				fromWelcome = false;
			}
		}
		// A REPORT_ABUSE result from the login screen carries its intent back and resumes what sent
		// the user there: favoriting, reporting a reply, or else reporting the post.
		if(resultCode == GlobalConfig.REPORT_ABUSE) {
			// The extras are tested in order, so FAVORITE wins when both flags are present. A
			// reply report is resumed with a null reply, relying on the id stored in GlobalConfig
			// before login.
			fromWelcome = true;
			if (data.getBooleanExtra("FAVORITE", false))
				favoritePost();
			else if (data.getBooleanExtra("REPORTABUSIVEREPLY", false))
				confirmReportReplyAsAbusive(null);
			else
				showDialog(ABUSE_DIALOG);
		}
	}

	/**
	 * Call the server to list the replies to the forum
	 */
	void getReplies(final boolean fromOnConfigurationChange) {
		// Reuse path: with rows already loaded, the adapter is only told to redraw and no request
		// is sent. A null or empty list falls through to a full fetch.
		if(fromOnConfigurationChange && this.replyList != null && this.replyList.size() > 0) {
			((RepliesListAdapter)repliesListView.getAdapter()).notifyDataSetChanged();
            repliesListView.setCacheColorHint(Color.TRANSPARENT);
		} else {
			// Handler() binds to the Looper of the thread that creates it, so handleMessage runs
			// on the UI thread when getReplies is called from there, and can safely touch the
			// ListView and dialogs.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(final Message message) {
					try {
						// The loading dialog is dismissed before parsing, so it goes away whether
						// the response is data or an error.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							try {
								mProgressDialog.dismiss();	
							} catch (Exception e) {
								GlobalConfig.printLoge(TAG, e.getMessage(), e);
							}
						}

						// Nothing in the list changes when this returns null, and a next page that
						// did not arrive is not counted, so the load-more row can be tapped again.
						final JSONObject repliesObject = JsonResponseParser.parseResponseAndHandleErrors(message, RepliesActivity.this);
						if (repliesObject == null && currentPage > 1)
							currentPage--;

						if(repliesObject != null) {			
							// Page 1 installs a new adapter over the returned list. For later
							// pages the adapter already on the ListView is only notified, and no
							// new list is handed to it.
							replyList = RepliesParser.getRepliesList(RepliesActivity.this.replyList, repliesObject, RepliesActivity.this.pageCount, RepliesActivity.this.currentPage);
							if(currentPage == 1)
								repliesListView.setAdapter(new RepliesListAdapter(RepliesActivity.this, replyList, currentPage, name));
							else {
								RepliesListAdapter adapter = (RepliesListAdapter)repliesListView.getAdapter();
								adapter.notifyDataSetChanged();
							}
		                    // The transparent cache colour hint is reapplied after every adapter
		                    // change, here and in the reuse branch above.
		                    repliesListView.setCacheColorHint(Color.TRANSPARENT);
						}			
					} catch (Exception e) {
						GlobalConfig.printLoge(TAG, e.getMessage(), e);
					}
				}
			};
	
			// The worker only builds the URL, sends the GET and forwards the body; parsing and all
			// view changes happen in the handler. It reads currentPage when it runs, so after a
			// tap that raised it to 2 the URL ends in replies.json?page=2&page_size=25.
			final Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// the request we send to the server
						String getRepliesUrl = GlobalConfig.URL + "forums/" + forumId + "/posts/"
						+ postId + "/replies.json?page=" + currentPage + "&page_size=25";
						// get token
						String token = "";
						// The token lookup defaults to null here, unlike the other actions, which
						// default to "".
						try {
							SharedPreferences settings = GlobalConfig.getSharedPreferences(RepliesActivity.this);
							token = settings.getString("token", null);
						} catch (NullPointerException npe) {
							npe.printStackTrace();
						} catch (final Exception e) {
							e.printStackTrace();
						}
						// A null or empty token means the request goes out without a token
						// parameter.
						if (token != null && !token.equals(""))
							getRepliesUrl += "&token=" + token;
						// send request
						final HttpResponse response = GlobalConfig.sendHttpGetRequest(
								getApplicationContext(), getRepliesUrl);
						// A null response and any exception both send the string "error". That
						// string reaches parseResponseAndHandleErrors in the same kind of Message
						// as a real body.
						if (response == null) {
							final Message message = handler.obtainMessage(1, "error");
							handler.sendMessage(message);
						} else {
							final String resp = GlobalConfig.getStringFromResponse(response);
							GlobalConfig.printLogv(TAG, "getReplies: " + resp);
							final Message message = handler.obtainMessage(1, resp);
							handler.sendMessage(message);
						}
					} catch (final Exception e) {
						e.printStackTrace();
						final Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					}
				}
			};
			// The dialog is created and shown before the thread starts, so the handler's dismiss
			// finds an existing instance.
			setUpDialog(FAV_DIALOG);
			showMyDialog(FAV_DIALOG);
			thread.start();
		}
	}
		
	/**
	 * Reports the whole post through forums/{forumId}/posts/{postId}/mark_as_abusive.json. It is
	 * reached from the ABUSE_DIALOG confirmation.
	 */
	void reportAbuse() {
        AnalyticsUtils.logEvent("Community: Post Abusive", null);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				try {
					// pleaseWaitDialog is shared with the other action workers, so each handler
					// checks that it is showing before dismissing it.
					if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
						try {
							pleaseWaitDialog.dismiss();	
						} catch (Exception e) {
							GlobalConfig.printLoge(TAG, e.getMessage(), e);
						}
					}
					// Dispatch on the worker's string. "error" gives a toast, "done" a
					// confirmation alert, and "Blocked" an alert whose OK finishes the screen.
					// Anything else is treated as a raw server body.
					final String returnMsg = message.obj.toString();
					if (returnMsg.equals("error"))
						GlobalConfig.showToast(RepliesActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
					else if (returnMsg.equals("done")) {
						try {
							final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.report_abuse));
							alert.setMessage(getString(R.string.marked_abusive_detail));
							alert.setCancelable(true);
							alert.setPositiveButton(getString(R.string.ok), null);
							alert.show();
						} catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (final Exception e) {
							// do nothing
						}
					} else if (returnMsg.equals("Blocked")) {
						// OK on the blocked alert finishes this activity.
						final OnClickListener clickOk = new OnClickListener() {
							@Override
				        	public void onClick(final DialogInterface dialog, final int which) {
				        		finish();
				        	}
				        };
						try {
							final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.youve_been_blocked));
							alert.setMessage(getString(R.string.youve_been_blocked_detail));
							alert.setCancelable(true);
							alert.setPositiveButton(getString(R.string.ok), clickOk);
							alert.show();
						} catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (final Exception e) {
							// do nothing
						}
					} else {
						// The raw body is reduced by JsonResponseParser.getStrResponse. A result
						// other than "error" is split on commas; element 0 is skipped and elements
						// 1 onward are joined with no separator. For example, "x,Too many reports"
						// shows "Too many reports", while "x,noErrMsg" shows the generic server
						// error text.
						final String resp = JsonResponseParser.getStrResponse(returnMsg);
						if (!resp.equals("error")) {
							final String[] result = resp.split(",");
							try {
								final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
								alert.setTitle(getString(R.string.error));
								if (!result[1].equals("noErrMsg")) {
									String msge = "";
									for (int i = 1; i < result.length; i++)
										msge += result[i];
									alert.setMessage(msge);
								} else
									alert.setMessage(getString(R.string.error_from_server));
								alert.setCancelable(true);
								alert.setPositiveButton(getString(R.string.ok), null);
								alert.show();
							} catch (WindowManager.BadTokenException e) {
								// do nothing
							} catch (final Exception e) {
								// do nothing
							}
						} else {
							GlobalConfig.showToast(RepliesActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					GlobalConfig.printLoge(TAG, e.getMessage(), e);
				}
			}
		};

		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					final SharedPreferences settings = GlobalConfig.getSharedPreferences(RepliesActivity.this);
					final String token = settings.getString("token", "");
					final String markAbusiveUrl = GlobalConfig.URL + "forums/" + forumId + "/posts/"
							+ postId + "/mark_as_abusive.json?token=" + token;
					// The abuse report is sent as a GET with the token in the query string.
					final HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), markAbusiveUrl);
					if (response == null) {
						final Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						GlobalConfig.printLogd("status code:"+response.getStatusLine().getStatusCode(), TAG);
						// Status 403 becomes "Blocked" before the body is read. Any other status
						// is judged only by whether the body contains the exact text
						// {"success":true}.
						if (response.getStatusLine().getStatusCode() == 403) {
							final Message message = handler.obtainMessage(1, "Blocked");
							handler.sendMessage(message);
						} else {
							final String resp = GlobalConfig.getStringFromResponse(response);
							GlobalConfig.printLogv(TAG, "mark abusive: "+resp);
							if (resp.contains("{\"success\":true}")) {
								final Message message = handler.obtainMessage(1, "done");
								handler.sendMessage(message);
							} else {
								final Message message = handler.obtainMessage(1, resp);
								handler.sendMessage(message);
							}
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
					final Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}
		};
		// REMOVE_FAV_DIALOG here selects pleaseWaitDialog, not the removal confirmation built in
		// onCreateDialog.
		setUpDialog(REMOVE_FAV_DIALOG);
		showMyDialog(REMOVE_FAV_DIALOG);
		thread.start();
	}

	/**
	 * Adds the post to favorites through posts/{postId}/favorite.json. It follows the same worker
	 * and message protocol as reportAbuse, and only the success branch differs.
	 */
	void markFav() {
        AnalyticsUtils.logEvent("Community: Post Favorited", null);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				try {
					if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
						try {
							pleaseWaitDialog.dismiss();	
						} catch (Exception e) {
							GlobalConfig.printLoge(TAG, e.getMessage(), e);
						}
					}
					final String returnMsg = message.obj.toString();
					if (returnMsg.equals("error"))
						GlobalConfig.showToast(RepliesActivity.this, getString(R.string.error), Toast.LENGTH_SHORT);
					else if (returnMsg.equals("done")) {
						// isFavorite is set only on success, so a failed request leaves the menu
						// and favoritePost still offering favorite.
						isFavorite = true;
						try {
							final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.favorite_added));
							alert.setMessage(getString(R.string.name_added_to_favorites, name));
							alert.setCancelable(true);
							alert.setPositiveButton(getString(R.string.ok), null);
							alert.show();
						} catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (final Exception e) {
							// do nothing
						}
					} else if (returnMsg.equals("Blocked")) {
						final OnClickListener clickOk = new OnClickListener() {
							@Override
				        	public void onClick(final DialogInterface dialog, final int which) {
				        		finish();
				        	}
				        };
						try {
							final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.youve_been_blocked));
							alert.setMessage(getString(R.string.youve_been_blocked_detail));
							alert.setCancelable(true);
							alert.setPositiveButton(getString(R.string.ok), clickOk);
							alert.show();
						} catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (final Exception e) {
							// do nothing
						}
					} else {
						final String resp = JsonResponseParser.getStrResponse(returnMsg);
						if (!resp.equals("error")) {
							final String[] result = resp.split(",");
							try {
								final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
								alert.setTitle(getString(R.string.error));
								if (!result[1].equals("noErrMsg")) {
									String msge = "";
									for (int i = 1; i < result.length; i++)
										msge += result[i];
									alert.setMessage(msge);
								} else
									alert.setMessage(getString(R.string.error_from_server));
								alert.setCancelable(true);
								alert.setPositiveButton(getString(R.string.ok), null);
								alert.show();
							} catch (WindowManager.BadTokenException e) {
								// do nothing
							} catch (final Exception e) {
								// do nothing
							}
						} else {
							GlobalConfig.showToast(RepliesActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					GlobalConfig.printLoge(TAG, e.getMessage(), e);
				}
			}
		};

		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					final SharedPreferences settings = GlobalConfig.getSharedPreferences(RepliesActivity.this);
					final String token = settings.getString("token", "");
					// The favorite endpoint is keyed by post id alone; the forum id is not part of
					// the URL.
					final String favoriteUrl = GlobalConfig.URL + "posts/" + postId + "/favorite.json?token=" + token;
					final HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), favoriteUrl);
					if (response == null) {
						final Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						GlobalConfig.printLogd("status code:"+response.getStatusLine().getStatusCode(), TAG);
						if (response.getStatusLine().getStatusCode() == 403) {
							final Message message = handler.obtainMessage(1, "Blocked");
							handler.sendMessage(message);
						} else {
							final String resp = GlobalConfig.getStringFromResponse(response);
							GlobalConfig.printLogv(TAG, "mark abusive: "+resp);
							if (resp.contains("{\"success\":true}")) {
								final Message message = handler.obtainMessage(1, "done");
								handler.sendMessage(message);
							} else {
								final Message message = handler.obtainMessage(1, resp);
								handler.sendMessage(message);
							}
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
					final Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}
		};
		setUpDialog(REMOVE_FAV_DIALOG);
		showMyDialog(REMOVE_FAV_DIALOG);
		thread.start();
	}

	/**
	 * Mirror of markFav against posts/{postId}/remove_favorite.json. On success it clears
	 * isFavorite, so the next menu offers favorite again.
	 */
	void removeFav() {
        AnalyticsUtils.logEvent("Community: Post Unfavorited", null);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				try {
					if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
						try {
							pleaseWaitDialog.dismiss();	
						} catch (Exception e) {
							GlobalConfig.printLoge(TAG, e.getMessage(), e);
						}
					}
					final String returnMsg = message.obj.toString();
					if (returnMsg.equals("error"))
						GlobalConfig.showToast(RepliesActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
					else if (returnMsg.equals("done")) {
						// Cleared only on "done"; an error or a block leaves the post marked as a
						// favorite.
						isFavorite = false;
						try {
							final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.remove_favorite));
							alert.setMessage(getString(R.string.name_removed_from_favorites, name));
							alert.setCancelable(true);
							alert.setPositiveButton(getString(R.string.ok), null);
							alert.show();
						} catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (final Exception e) {
							// do nothing
						}
					} else if (returnMsg.equals("Blocked")) {
						final OnClickListener clickOk = new OnClickListener() {
							@Override
				        	public void onClick(final DialogInterface dialog, final int which) {
				        		finish();
				        	}
				        };
						try {
							final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.youve_been_blocked));
							alert.setMessage(getString(R.string.youve_been_blocked_detail));
							alert.setCancelable(true);
							alert.setPositiveButton(getString(R.string.ok), clickOk);
							alert.show();
						} catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (final Exception e) {
							// do nothing
						}
					} else {
						final String resp = JsonResponseParser.getStrResponse(returnMsg);
						if (!resp.equals("error")) {
							final String[] result = resp.split(",");
							try {
								final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
								alert.setTitle(getString(R.string.error));
								if (!result[1].equals("noErrMsg")) {
									String msge = "";
									for (int i = 1; i < result.length; i++)
										msge += result[i];
									alert.setMessage(msge);
								} else
									alert.setMessage(getString(R.string.error_from_server));
								alert.setCancelable(true);
								alert.setPositiveButton("OK", null);
								alert.show();
							} catch (WindowManager.BadTokenException e) {
								// do nothing
							} catch (final Exception e) {
								// do nothing
							}
						} else {
							GlobalConfig.showToast(RepliesActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					GlobalConfig.printLoge(TAG, e.getMessage(), e);
				}
			}
		};

		final Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					final SharedPreferences settings = GlobalConfig.getSharedPreferences(RepliesActivity.this);
					final String token = settings.getString("token", "");
					final String removeFavoriteUrl = GlobalConfig.URL + "posts/" + postId + 
					"/remove_favorite.json?token=" + token;
					// Sent as a GET like the other favorite and abuse actions; only the delete
					// actions use an HTTP DELETE.
					final HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), removeFavoriteUrl);
					if (response == null) {
						final Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						GlobalConfig.printLogd("status code:"+response.getStatusLine().getStatusCode(), TAG);
						if (response.getStatusLine().getStatusCode() == 403) {
							final Message message = handler.obtainMessage(1, "Blocked");
							handler.sendMessage(message);
						} else {
							final String resp = GlobalConfig.getStringFromResponse(response);
							GlobalConfig.printLogv(TAG, "mark abusive: "+resp);
							if (resp.contains("{\"success\":true}")) {
								final Message message = handler.obtainMessage(1, "done");
								handler.sendMessage(message);
							} else {
								final Message message = handler.obtainMessage(1, resp);
								handler.sendMessage(message);
							}
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
					final Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}
		};
		setUpDialog(REMOVE_FAV_DIALOG);
		showMyDialog(REMOVE_FAV_DIALOG);
		thread.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// Position currentPage * 25 is the row right after the last full page. With
			// currentPage 1, a tap on position 25 asks for page 2, then position 50 asks for page
			// 3. This test comes first, so that position never opens reply options.
			if (position == (currentPage * 25)) {
				// currentPage is raised before the fetch; getReplies lowers it again if the page
				// does not arrive.
				currentPage++;
				getReplies(false);
			} else {
				// Position 0 is the original post. Any other position inside replyList opens reply
				// options for that element. A position past the list end that is not the load-more
				// row does nothing.
				if (position != 0 && replyList != null && position < replyList.size()) {
					Replies replyClicked = replyList.get(position);
					if (replyClicked != null) {
						showReplyClickedOptions(replyClicked);
					}
				} else if (position == 0) {
					// If clicked on the original post
					showPostClickedOptions();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean supRetVal = super.onPrepareOptionsMenu(menu);
		// Group 0 is cleared and rebuilt on each call so the third item's label follows
		// isFavorite. The item ids 0, 1 and 2 are the ones onOptionsItemSelected switches on.
		if (!isFavorite) {
			menu.removeGroup(0);
			menu.add(0, 0, 0, getString(R.string.reply)).setIcon(R.drawable.reply);
			menu.add(0, 1, 1, getString(R.string.report_abuse)).setIcon(R.drawable.report_abuse);
			menu.add(0, 2, 2, getString(R.string.favorite)).setIcon(R.drawable.tag);
		} else {
			menu.removeGroup(0);
			menu.add(0, 0, 0, getString(R.string.reply)).setIcon(R.drawable.reply);
			menu.add(0, 1, 1, getString(R.string.report_abuse)).setIcon(R.drawable.report_abuse);
			menu.add(0, 2, 2, getString(R.string.unfavorite)).setIcon(R.drawable.tag);
		}
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items outside group 0 are not handled here and return false.
		if (item.getGroupId() != 0)
			return false;
		switch (item.getItemId()) {
		case 0:
			startNewReply();
			return true;
		case 1:
			flagPostAsAbusive();
			return true;
		case 2:
			favoritePost();
			return true;
		default:
			return false;
		}
	}

	protected void startNewReply() {
		String token = "";
		try {
			SharedPreferences settings = GlobalConfig.getSharedPreferences(this);
			token = settings.getString("token", "");
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only non-empty ids overwrite the GlobalConfig copies, which onCreate falls back to when
		// its extras are missing.
		if (postId != null && postId.length() > 0)
			GlobalConfig.currentPostId = postId;
		if (forumId != null && forumId.length() > 0)
			GlobalConfig.currentForumId = forumId;
		// With a stored token the reply screen opens directly. Without one, the login screen opens
		// with WHICHCLASS naming ReplyActivity plus the same ids. Both request codes make
		// onActivityResult set fromWelcome to true.
		if (token != null && !token.equals("")) {
			final Intent goToReplyScreen = new Intent(RepliesActivity.this,
					ReplyActivity.class);
			goToReplyScreen.putExtra("POSTID", postId);
			goToReplyScreen.putExtra("FORUMID", forumId);
			startActivityForResult(goToReplyScreen, GlobalConfig.NEW_POST);
		} else {
			final Intent goToLoginScreen = new Intent(RepliesActivity.this, LoginActivity.class);
			goToLoginScreen.putExtra("WHICHCLASS", "com.midevan.pinkpad.activity.ReplyActivity");
			goToLoginScreen.putExtra("POSTID", postId);
			goToLoginScreen.putExtra("FORUMID", forumId);
			startActivityForResult(goToLoginScreen, GlobalConfig.TO_LOGIN);
		}
	}

	protected void flagPostAsAbusive() {
		String token = "";
		try {
			SharedPreferences settings = GlobalConfig.getSharedPreferences(this);
			token = settings.getString("token", "");
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a token the login screen is started with REPORTABUSE. onActivityResult resumes
		// the post report on a REPORT_ABUSE result when neither FAVORITE nor REPORTABUSIVEREPLY is
		// set in the returned data.
		if (token != null && !token.equals("")) {
			showDialog(ABUSE_DIALOG);
		} else {
			final Intent goToLoginScreen = new Intent(RepliesActivity.this, LoginActivity.class);
			goToLoginScreen.putExtra("REPORTABUSE", true);
			startActivityForResult(goToLoginScreen, GlobalConfig.TO_LOGIN);
		}
	}

	protected void favoritePost() {
		String token = "";
		try {
			SharedPreferences settings = GlobalConfig.getSharedPreferences(this);
			token = settings.getString("token", "");
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When logged in, the confirmation depends on the current flag: REMOVE_FAV_DIALOG when
		// already a favorite, else FAV_DIALOG. When logged out, login is started with both
		// REPORTABUSE and FAVORITE, and FAVORITE is the extra onActivityResult checks to call
		// favoritePost again.
		if (token != null && !token.equals("")) {
			if (isFavorite)
				showDialog(REMOVE_FAV_DIALOG);
			else
				showDialog(FAV_DIALOG);
		} else {
			final Intent goToLoginScreen = new Intent(RepliesActivity.this, LoginActivity.class);
			goToLoginScreen.putExtra("REPORTABUSE", true);
			goToLoginScreen.putExtra("FAVORITE", true);
			startActivityForResult(goToLoginScreen, GlobalConfig.TO_LOGIN);
		}
	}

	/**
	 * Builds the three confirmation alerts requested through showDialog, and returns null for any
	 * other id. Each positive button starts the matching worker. Activity-managed dialogs are
	 * created once per id and then reused, so the message text that includes this.name is fixed at
	 * first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case FAV_DIALOG:
				dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.add_favorite_question))
					.setMessage(getString(R.string.add_name_to_favorites, this.name))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int whichButton) {
				        	  markFav();
				          }
				      })
				      .setNegativeButton(getString(R.string.cancel), null)
					.create();
			break;
			case REMOVE_FAV_DIALOG:
				dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.remove_favorite_question))
					.setMessage(getString(R.string.already_added_favorite_name, this.name))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeFav();
						}
					})
				    .setNegativeButton(getString(R.string.cancel), null)
					.create();
			break;
			case ABUSE_DIALOG:
				dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.report_abuse_question))
					.setMessage(getString(R.string.report_original_message_abusive_confirmation))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							reportAbuse();
						}
					})
				    .setNegativeButton(getString(R.string.cancel), null)
					.create();
			break;
		}
		return dialog;
	}

	/** 
	 * Setup the progress dialog identified by the given id
	 * @param id - The id that identifies the dialog to create
	 */
	void setUpDialog(int id) {
		if(id == FAV_DIALOG){
			if(mProgressDialog==null){
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getString(R.string.please_wait_loading_replies));
			}
		} else if(id == REMOVE_FAV_DIALOG) {
			if(pleaseWaitDialog==null) {
				pleaseWaitDialog = new ProgressDialog(this);
				pleaseWaitDialog.setMessage(getString(R.string.please_wait));
			}
		}
	}

	/**
	 * Shows the dialog that setUpDialog prepared for the same id, and skips it when it is already
	 * showing. If setUpDialog has not run for that id, the field is still null and nothing is
	 * shown.
	 */
	void showMyDialog(int id) {
		if(id == FAV_DIALOG){
			if(mProgressDialog != null && !mProgressDialog.isShowing())
				mProgressDialog.show();
		} else if(id == REMOVE_FAV_DIALOG) {
			if(pleaseWaitDialog != null && !pleaseWaitDialog.isShowing())
				pleaseWaitDialog.show();
		}
	}

	/**
	 * Only delegates to super; no reload or layout change happens here.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void showPostClickedOptions() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.post_actions));
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.reply));
		options.add(getString(R.string.report_post_as_abusive));
		if (!isFavorite) {
			options.add(getString(R.string.favorite));
		} else {
			options.add(getString(R.string.unfavorite));
		}
		// Element 0 of replyList is the original post, so its author decides whether edit and
		// delete are offered.
		Replies firstReply = replyList.get(0);
		if (loggedInUserIsAuthorOfReply(firstReply)) {
			options.add(getString(R.string.edit_post));
			options.add(getString(R.string.delete_post));
		}
		CharSequence[] charSeqArray = new CharSequence[options.size()];
		for (int i = 0; i < options.size(); i++) {
			charSeqArray[i] = options.get(i);
		}
		// Choices are matched by index: 0 reply, 1 report, 2 favorite toggle. Edit at 3 and delete
		// at 4 exist only for the author, because they are appended last.
		alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	if (which == 0) 
		    		startNewReply();
		    	if (which == 1) 
		    		flagPostAsAbusive();
		    	if (which == 2) 
		    		favoritePost();
		    	if (which == 3) 
		    		editPost();
		    	if (which == 4) 
		    		deletePostConfirmation();
		    	// The list dialog is dismissed after the chosen action has been started.
		    	if (postActionsAlert != null && postActionsAlert.isShowing()) {
	    			try {
	    				postActionsAlert.dismiss();
	    			} catch (Exception e) {
	    				// Do nothing
	    			}
		    	}
		    }
		});
		alert.setNegativeButton(getString(R.string.cancel), null);
		postActionsAlert = alert.show();
	}

	private void showReplyClickedOptions(final Replies clickedReply) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.reply_actions));
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.report_reply_as_abusive));
		if (loggedInUserIsAuthorOfReply(clickedReply)) {
			options.add(getString(R.string.edit_reply));
			options.add(getString(R.string.delete_reply));
		}
		CharSequence[] charSeqArray = new CharSequence[options.size()];
		for (int i = 0; i < options.size(); i++) {
			charSeqArray[i] = options.get(i);
		}
		// Index 0, report, is always present. Index 1 edit and index 2 delete are listed only when
		// the logged-in user wrote this reply.
		alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	if (which == 0) {
	    			// report as abusive
		    		confirmReportReplyAsAbusive(clickedReply);
		    	}
		    	if (which == 1) {
		    		// edit reply
		    		editReply(clickedReply);
		    	}
		    	if (which == 2) {
		    		// delete reply
		    		deleteReplyConfirmation(clickedReply);
		    	}
		    	if (replyActionsAlert != null && replyActionsAlert.isShowing()) {
	    			try {
	    				replyActionsAlert.dismiss();
	    			} catch (Exception e) {
	    				// Do nothing
	    			}
		    	}
		    }
		});
		alert.setNegativeButton("Cancel", null);
		replyActionsAlert = alert.show();
	}

	private void confirmReportReplyAsAbusive(final Replies reply) {
		String token = "";
		try {
			SharedPreferences settings = GlobalConfig.getSharedPreferences(this);
			token = settings.getString("token", "");
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The ids are stored globally before the token check. When login is needed, the reply id
		// survives the trip, and reportReplyAsAbusive can still address it after onActivityResult
		// calls back with a null reply.
		if (postId != null && postId.length() > 0)
			GlobalConfig.currentPostId = postId;
		if (forumId != null && forumId.length() > 0)
			GlobalConfig.currentForumId = forumId;
		if (reply != null)
			GlobalConfig.currentReplyId = reply.getId();
		// When logged in, a confirmation alert calls reportReplyAsAbusive with the same reply.
		// Otherwise the login screen is started with REPORTABUSIVEREPLY.
		if (token != null && !token.equals("")) {
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.report_abusive_reply_question))
				.setMessage(getString(R.string.report_reply_abusive_confirmation))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						reportReplyAsAbusive(reply);
					}
				})
			    .setNegativeButton(getString(R.string.cancel), null)
				.create()
				.show();
		} else {
			if (postId != null && postId.length() > 0)
				GlobalConfig.currentPostId = postId;
			if (forumId != null && forumId.length() > 0)
				GlobalConfig.currentForumId = forumId;
			GlobalConfig.currentReplyId = reply.getId();
			final Intent goToLoginScreen = new Intent(RepliesActivity.this, LoginActivity.class);
			goToLoginScreen.putExtra("REPORTABUSIVEREPLY", true);
			startActivityForResult(goToLoginScreen, GlobalConfig.TO_LOGIN);
		}
	}

	/**
	 * Reports a single reply. It uses the same message protocol and pleaseWaitDialog as
	 * reportAbuse, but a different endpoint.
	 */
	private void reportReplyAsAbusive(final Replies reply) {
        AnalyticsUtils.logEvent("Community: Reply Abusive", null);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				try {
					if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
						try {
							pleaseWaitDialog.dismiss();	
						} catch (Exception e) {
							GlobalConfig.printLoge(TAG, e.getMessage(), e);
						}
					}
					final String returnMsg = message.obj.toString();
					if (returnMsg.equals("error"))
						GlobalConfig.showToast(RepliesActivity.this, getString(R.string.error), Toast.LENGTH_SHORT);
					else if (returnMsg.equals("done")) {
						try {
							final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.report_abuse));
							alert.setMessage(getString(R.string.marked_abusive_detail));
							alert.setCancelable(true);
							alert.setPositiveButton(getString(R.string.ok), null);
							alert.show();
						} catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (final Exception e) {
							// do nothing
						}
					} else if (returnMsg.equals("Blocked")) {
						final OnClickListener clickOk = new OnClickListener() {
							@Override
				        	public void onClick(final DialogInterface dialog, final int which) {
				        		finish();
				        	}
				        };
						try {
							final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.youve_been_blocked));
							alert.setMessage(getString(R.string.youve_been_blocked_detail));
							alert.setCancelable(true);
							alert.setPositiveButton(getString(R.string.ok), clickOk);
							alert.show();
						} catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (final Exception e) {
							// do nothing
						}
					} else {
						final String resp = JsonResponseParser.getStrResponse(returnMsg);
						if (!resp.equals("error")) {
							final String[] result = resp.split(",");
							try {
								final AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
								alert.setTitle(getString(R.string.error));
								if (!result[1].equals("noErrMsg")) {
									String msge = "";
									for (int i = 1; i < result.length; i++)
										msge += result[i];
									alert.setMessage(msge);
								} else
									alert.setMessage(getString(R.string.error_from_server));
								alert.setCancelable(true);
								alert.setPositiveButton("OK", null);
								alert.show();
							} catch (WindowManager.BadTokenException e) {
								// do nothing
							} catch (final Exception e) {
								// do nothing
							}
						} else {
							GlobalConfig.showToast(RepliesActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					GlobalConfig.printLoge(TAG, e.getMessage(), e);
				}
			}
		};

		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					final SharedPreferences settings = GlobalConfig.getSharedPreferences(RepliesActivity.this);
					final String token = settings.getString("token", "");
					// GlobalConfig.currentReplyId takes priority over the reply argument, which is
					// used only when the global id is null. This lets the post-login resume, which
					// passes null, still address the reply chosen before login.
					String replyId = GlobalConfig.currentReplyId;
					if (replyId == null) {
						if (reply != null && reply.getId() != null) {
							replyId = reply.getId();
						}
					}
					// Reply reports go to replies/{replyId}/mark_as_abusive.json, without the
					// forum or post ids.
					final String markAbusiveUrl = GlobalConfig.URL + "replies/" + replyId + 
							"/mark_as_abusive.json?token=" + token;
					final HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), markAbusiveUrl);
					if (response == null) {
						final Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						if (response.getStatusLine().getStatusCode() == 403) {
							final Message message = handler.obtainMessage(1, "Blocked");
							handler.sendMessage(message);
						} else {
							final String resp = GlobalConfig.getStringFromResponse(response);
							if (resp.contains("{\"success\":true}")) {
								final Message message = handler.obtainMessage(1, "done");
								handler.sendMessage(message);
							} else {
								final Message message = handler.obtainMessage(1, resp);
								handler.sendMessage(message);
							}
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
					final Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}
		};
		// As with the other actions, REMOVE_FAV_DIALOG selects the shared pleaseWaitDialog.
		setUpDialog(REMOVE_FAV_DIALOG);
		showMyDialog(REMOVE_FAV_DIALOG);
		thread.start();
	}

	/**
	 * Opens NewPostActivity in edit mode with the current subject and the body of element 0, under
	 * request code NEW_POST. If that screen answers REFRESH_ACTIVITY, onActivityResult relaunches
	 * this one with the TITLE it hands back.
	 */
	private void editPost() {
		final Intent goToNewPostScreen = new Intent(RepliesActivity.this, NewPostActivity.class);
		goToNewPostScreen.putExtra("POSTID", this.postId);
		goToNewPostScreen.putExtra("FORUMID", this.forumId);
		goToNewPostScreen.putExtra("isEditing", true);
		goToNewPostScreen.putExtra("POST_SUBJECT", this.name);
		goToNewPostScreen.putExtra("POST_BODY", this.replyList.get(0).getBody());
		startActivityForResult(goToNewPostScreen, GlobalConfig.NEW_POST);
	}

	/**
	 * Yes dismisses and clears deletePostAlert before starting deletePost; No only dismisses it.
	 */
	private void deletePostConfirmation() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.delete_post_question_mark));
		alert.setMessage(getString(R.string.delete_post_confirmation));
		alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (deletePostAlert != null && deletePostAlert.isShowing()) {
					try {
						deletePostAlert.dismiss();
						deletePostAlert = null;
					} catch (Exception e) {
						// do nothing
					}
				}
				deletePost();
			}
		});
		alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (deletePostAlert != null && deletePostAlert.isShowing()) {
					try {
						deletePostAlert.dismiss();
						deletePostAlert = null;
					} catch (Exception e) {
						// do nothing
					}
				}
			}
		});
		deletePostAlert = alert.show();
	}

	/**
	 * Deletes the post with an HTTP DELETE. On "done" this screen returns REFRESH_LIST_VIEW to its
	 * caller and closes once the alert is confirmed.
	 */
	private void deletePost() {
		AnalyticsUtils.logEvent("Community: Delete Post", null);
		// The shown post's id is stored globally before the thread starts, because the worker and
		// the calling list read GlobalConfig.currentPostId.
		if (postId != null && postId.length() > 0)
			GlobalConfig.currentPostId = postId;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				try {
					if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
						try {
							pleaseWaitDialog.dismiss();	
						} catch (Exception e) {
							GlobalConfig.printLoge(TAG, e.getMessage(), e);
						}
					}
					String returnMsg = message.obj.toString();
					if (returnMsg.equals("error")) {
						GlobalConfig.showToast(RepliesActivity.this, 
								getString(R.string.error), Toast.LENGTH_SHORT);
					} else if (returnMsg.equals("done")) {
						try {
							// The screen closes once the alert is confirmed.
							final OnClickListener clickOk = new OnClickListener() {
								@Override
					        	public void onClick(final DialogInterface dialog, final int which) {
					        		finish();
					        	}
					        };
							AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.post_deleted));
							alert.setMessage(getString(R.string.post_deleted_detail));
							// The alert is not cancelable, so the only way out is OK, which
							// finishes the screen.
							alert.setCancelable(false);
							alert.setPositiveButton(getString(R.string.ok), clickOk);
							alert.show();
							// The result code is set right after the alert is shown and before OK
							// finishes the activity, so the caller receives REFRESH_LIST_VIEW.
							setResult(GlobalConfig.REFRESH_LIST_VIEW);
						}  catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (Exception e) {
							// do nothing
						}
					} else if (returnMsg.equals("Blocked")) {
						// Unlike the favorite and abuse handlers, a blocked delete is reported
						// through ViewUtils.showBlockedServerError, and this handler does not
						// finish the screen.
						ViewUtils.showBlockedServerError(RepliesActivity.this);
					} else {
						String resp = JsonResponseParser.getStrResponse(returnMsg);
						if (!resp.equals("error")) {
							String[] result = resp.split(",");
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
								alert.setTitle(getString(R.string.error));
								if (!result[1].equals("noErrMsg")) {
									String msge = "";
									for (int i = 1; i < result.length; i++)
										msge += result[i];
									alert.setMessage(msge);
								} else
									alert.setMessage(getString(R.string.error_from_server));
								alert.setCancelable(true);
								alert.setPositiveButton("OK", null);
								alert.show();
							}  catch (WindowManager.BadTokenException e) {
								// do nothing
							} catch (Exception e) {
								// do nothing
							}
						} else 
							GlobalConfig.showToast(RepliesActivity.this, 
									getString(R.string.error_from_server), 
									Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					GlobalConfig.printLoge(TAG, e.getMessage(), e);
				}
			}
		};
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences settings = GlobalConfig.getSharedPreferences(RepliesActivity.this);
					String token = settings.getString("token", "");
					// This local postId shadows the field and is read from GlobalConfig.
					// deletePost updated that value from the field just before starting the
					// thread, but only when the field was non-empty.
					String postId = GlobalConfig.currentPostId;
					String deletePostUrl = GlobalConfig.URL + "forums/" + forumId + "/posts/" + postId + ".json?token=" + token;
					// Deletion uses an HTTP DELETE rather than the GET the favorite and abuse
					// actions send.
					final HttpResponse response = GlobalConfig.sendHttpDeleteRequest(
							getApplicationContext(), deletePostUrl);
					if (response == null) {
						Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						if (response.getStatusLine().getStatusCode() == 403) {
							final Message message = handler.obtainMessage(1, "Blocked");
							handler.sendMessage(message);
						} else {
							String resp = GlobalConfig.getStringFromResponse(response);
							if (resp.contains("{\"success\":true}")) {
								Message message = handler.obtainMessage(1, "done");
								handler.sendMessage(message);
							} else { 
								Message message = handler.obtainMessage(1, resp);
								handler.sendMessage(message);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}
		};
		setUpDialog(REMOVE_FAV_DIALOG);
		showMyDialog(REMOVE_FAV_DIALOG);
		thread.start();
	}

	/**
	 * Opens ReplyActivity in edit mode with the reply's id and body. The NEW_POST request code
	 * routes its result through the same onActivityResult branches as a new reply.
	 */
	private void editReply(Replies reply) {
		final Intent goToReplyScreen = new Intent(RepliesActivity.this, ReplyActivity.class);
		goToReplyScreen.putExtra("POSTID", this.postId);
		goToReplyScreen.putExtra("FORUMID", this.forumId);
		goToReplyScreen.putExtra("REPLYID", reply.getId());
		goToReplyScreen.putExtra("REPLY_BODY", reply.getBody());
		goToReplyScreen.putExtra("isEditing", true);
		startActivityForResult(goToReplyScreen, GlobalConfig.NEW_POST);
	}

	/**
	 * Same shape as deletePostConfirmation. Yes dismisses and clears deleteReplyAlert before
	 * deleteReply runs; No only dismisses it.
	 */
	private void deleteReplyConfirmation(final Replies reply) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.delete_reply_question_mark));
		alert.setMessage(getString(R.string.delete_reply_confirmation));
		alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (deleteReplyAlert != null && deleteReplyAlert.isShowing()) {
					try {
						deleteReplyAlert.dismiss();
						deleteReplyAlert = null;
					} catch (Exception e) {
						// do nothing
					}
				}
				deleteReply(reply);
			}
		});
		alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (deleteReplyAlert != null && deleteReplyAlert.isShowing()) {
					try {
						deleteReplyAlert.dismiss();
						deleteReplyAlert = null;
					} catch (Exception e) {
						// do nothing
					}
				}
			}
		});
		deleteReplyAlert = alert.show();
	}

	private void deleteReply(final Replies reply) {
		AnalyticsUtils.logEvent("Community: Delete Reply", null);
		// Storing the id globally first makes the worker address this reply. If reply is null, the
		// worker uses whatever id is already in GlobalConfig.
		if (reply != null)
			GlobalConfig.currentReplyId = reply.getId();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				try {
					if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
						try {
							pleaseWaitDialog.dismiss();	
						} catch (Exception e) {
							GlobalConfig.printLoge(TAG, e.getMessage(), e);
						}
					}
					String returnMsg = message.obj.toString();
					if (returnMsg.equals("error")) {
						GlobalConfig.showToast(RepliesActivity.this, 
								getString(R.string.error), Toast.LENGTH_SHORT);
					} else if (returnMsg.equals("done")) {
						try {
							AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
							alert.setTitle(getString(R.string.reply_deleted));
							alert.setMessage(getString(R.string.reply_deleted_detail));
							alert.setCancelable(true);
							alert.setPositiveButton(getString(R.string.ok), null);
							alert.show();
							// the reply is only removed from the list once the alert was shown
							try {
								// List.remove(Object) drops the first element equal to reply, and
								// then the adapter redraws. A failure here is caught on its own
								// and leaves the success alert in place.
								replyList.remove(reply);
								RepliesListAdapter adapter = (RepliesListAdapter)repliesListView.getAdapter();
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								// do nothing
							}
						}  catch (WindowManager.BadTokenException e) {
							// do nothing
						} catch (Exception e) {
							// do nothing
						}
					} else if (returnMsg.equals("Blocked")) {
						ViewUtils.showBlockedServerError(RepliesActivity.this);
					} else {
						String resp = JsonResponseParser.getStrResponse(returnMsg);
						if (!resp.equals("error")) {
							String[] result = resp.split(",");
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(RepliesActivity.this);
								alert.setTitle(getString(R.string.error));
								if (!result[1].equals("noErrMsg")) {
									String msge = "";
									for (int i = 1; i < result.length; i++)
										msge += result[i];
									alert.setMessage(msge);
								} else
									alert.setMessage(getString(R.string.error_from_server));
								alert.setCancelable(true);
								alert.setPositiveButton("OK", null);
								alert.show();
							}  catch (WindowManager.BadTokenException e) {
								// do nothing
							} catch (Exception e) {
								// do nothing
							}
						} else 
							GlobalConfig.showToast(RepliesActivity.this, 
									getString(R.string.error_from_server), 
									Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					GlobalConfig.printLoge(TAG, e.getMessage(), e);
				}
			}
		};
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences settings = GlobalConfig.getSharedPreferences(RepliesActivity.this);
					String token = settings.getString("token", "");
					String replyId = GlobalConfig.currentReplyId;
					if (replyId == null) {
						if (reply != null && reply.getId() != null) {
							replyId = reply.getId();
						}
					}
					// Reply deletion uses the nested
					// forums/{forumId}/posts/{postId}/replies/{replyId}.json path with an HTTP
					// DELETE.
					String deleteReplyUrl = GlobalConfig.URL + "forums/" + forumId + "/posts/" + postId +  
							"/replies/" + replyId + ".json?token=" + token;
					final HttpResponse response = GlobalConfig.sendHttpDeleteRequest(
							getApplicationContext(), deleteReplyUrl);
					if (response == null) {
						Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						// A 403 becomes "Blocked" without reading the body; other statuses succeed
						// only when the body contains {"success":true}.
						if (response.getStatusLine().getStatusCode() == 403) {
							final Message message = handler.obtainMessage(1, "Blocked");
							handler.sendMessage(message);
						} else {
							String resp = GlobalConfig.getStringFromResponse(response);
							if (resp.contains("{\"success\":true}")) {
								Message message = handler.obtainMessage(1, "done");
								handler.sendMessage(message);
							} else { 
								Message message = handler.obtainMessage(1, resp);
								handler.sendMessage(message);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}
		};
		setUpDialog(REMOVE_FAV_DIALOG);
		showMyDialog(REMOVE_FAV_DIALOG);
		thread.start();
	}

	/**
	 * Compares the stored "username" preference with the reply's author username. A null author
	 * username gives false.
	 */
	private boolean loggedInUserIsAuthorOfReply(Replies reply) {
		String loggedInUsername = GlobalConfig.getSharedPreferences(this).getString("username", "");
		return (loggedInUsername != null && reply.getAuthorUsername() != null && loggedInUsername.equals(reply.getAuthorUsername()));
	}
}
