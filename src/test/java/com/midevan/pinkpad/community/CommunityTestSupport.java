package com.midevan.pinkpad.community;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.LoginActivity;
import com.midevan.pinkpad.model.GlobalConfig;

import stubs.community.CommunityServer;

/**
 * What the community tests share: the stand-in server started per test, accounts and posts made
 * on it the way the app makes them (its HTTP calls), the stored session, and waiting for the
 * answers of the screens' network threads.
 */
class CommunityTestSupport {

	static CommunityServer server;

	static void setUp() throws Exception {
		TestSupport.freshApp();
		TestSupport.initDatabase();
		server = TestSupport.startServer();
	}

	static void tearDown() {
		if (server != null) server.stop();
		server = null;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Starts the screen the activity asked for, with the intent it gave. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		return start(type, next);
	}

	/** Hands the finished child's result back to the screen that started it. */
	static void returnResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Follows the screen to the login screen, logs in there with password "secret", and returns it finished. */
	static LoginActivity logInThrough(Activity from, String email) throws Exception {
		LoginActivity login = follow(from, LoginActivity.class);
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.pwd)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		waitUntil(finished(login));
		return login;
	}

	/** Idles the main looper until the condition holds, for at most 5 seconds. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
		}
		throw new AssertionError("timed out; dialogs shown: " + dialogTitles());
	}

	static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() { return activity.isFinishing(); }
		};
	}

	static void idle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for a showing alert with this title and returns it. */
	static AlertDialog waitForAlert(final String title) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = alert(title);
				return found[0] != null;
			}
		});
		return found[0];
	}

	static AlertDialog alert(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	static List<String> dialogTitles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) titles.add(String.valueOf(shadowOf(d).getTitle()));
		return titles;
	}

	/** Presses the dialog's positive button, as a user does. */
	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the list item of an alert built with setItems, by its label. */
	static void clickItem(AlertDialog d, String label) {
		List<String> items = items(d);
		if (!items.contains(label)) throw new AssertionError(label + " not in " + items);
		shadowOf(d).clickOnItem(items.indexOf(label));
	}

	static List<String> items(AlertDialog d) {
		List<String> items = new ArrayList<String>();
		for (CharSequence c : shadowOf(d).getItems()) items.add(c.toString());
		return items;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	static int rows(Activity activity) {
		ListAdapter adapter = list(activity).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Waits until the screen's list holds this many rows. */
	static void waitForRows(final Activity activity, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() { return rows(activity) == count; }
		});
	}

	/** All the text a list row shows. */
	static String row(Activity activity, int position) {
		ListView list = list(activity);
		StringBuilder sb = new StringBuilder();
		text(list.getAdapter().getView(position, null, list), sb);
		return sb.toString();
	}

	static void text(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Deletes the post that the screen shows, from its actions menu, confirms its alert and waits for the screen to close. */
	static void deletePost(Activity replies) throws Exception {
		waitForRows(replies, 1);
		tap(replies, 0);
		clickItem(waitForAlert(string(R.string.post_actions)), string(R.string.delete_post));
		ok(waitForAlert(string(R.string.delete_post_question_mark)));
		ok(waitForAlert(string(R.string.post_deleted)));
		waitUntil(finished(replies));
	}

	static void tap(Activity activity, int position) {
		ListView list = list(activity);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	// ---- session and data, made through the server's HTTP interface

	/** The session the screens read; a test that starts logged out leaves it empty. */
	static SharedPreferences session() {
		if (GlobalConfig.userSettings == null)
			GlobalConfig.userSettings = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE);
		return GlobalConfig.userSettings;
	}

	static String token() {
		return session().getString("token", "");
	}

	/** Registers an account (password "secret") and returns its token. */
	static String signUp(String username, String email) throws Exception {
		JSONObject r = new JSONObject(get("/app/service/register?username=" + enc(username) + "&email=" + enc(email)
				+ "&password=secret&gender=female&birth_date=0"));
		return r.getString("token");
	}

	/** Registers an account and stores it as the logged-in session, as LoginActivity does. */
	static String logIn(String username) throws Exception {
		signUp(username, username + "@mail.example");
		return logInExisting(username + "@mail.example");
	}

	/** Logs an account made with signUp in and stores the session. */
	static String logInExisting(String email) throws Exception {
		JSONObject r = new JSONObject(get("/app/service/login?email=" + enc(email) + "&password=secret"));
		JSONObject user = r.getJSONObject("user");
		session().edit().putString("token", r.getString("token")).putString("username", user.getString("username"))
				.putString("email", email).putString("userId", user.getString("userId")).commit();
		return r.getString("token");
	}

	/** Writes a post as the given user and returns its id. */
	static String post(String token, int forumId, String title, String body) throws Exception {
		JSONObject post = new JSONObject().put("post", new JSONObject().put("title", title).put("body", body).put("forum_id", "" + forumId));
		return new JSONObject(send("POST", "/community/forums/" + forumId + "/posts.json?token=" + token, post.toString()))
				.getJSONObject("post").getString("id");
	}

	/** Replies to a post as the given user and returns the reply id. */
	static String reply(String token, int forumId, String postId, String body) throws Exception {
		JSONObject reply = new JSONObject().put("reply", new JSONObject().put("body", body));
		return new JSONObject(send("POST", "/community/forums/" + forumId + "/posts/" + postId + "/replies.json?token=" + token, reply.toString()))
				.getJSONObject("reply").getString("id");
	}

	/** The user's "mine" summary as the server gives it. */
	static JSONObject mine(String token) throws Exception {
		return new JSONObject(get("/community/data/mine.json?token=" + token));
	}

	/** Whether the server lists the forum as one of this user's favourites. */
	static boolean forumIsFavourite(String token, int forumId) throws Exception {
		JSONArray forums = new JSONArray(new JSONObject(get("/community/forum_categories/with_forums.json?token=" + token)).getString("forums"));
		for (int i = 0; i < forums.length(); i++) {
			JSONObject forum = forums.getJSONObject(i).getJSONObject("forum");
			if (forum.getInt("id") == forumId) return forum.getBoolean("is_favorite");
		}
		throw new AssertionError("no forum " + forumId);
	}

	static String get(String path) throws Exception {
		return send("GET", path, null);
	}

	static String send(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
