/*
 * Tests RepliesActivity, a post shown with its replies: setUp signs alice up, keeping her token in
 * alice, and has her post "Cramps" in forum 3, keeping its id in postId. openPost reaches the
 * screen as a user would, starting forum 3's PostsActivity, tapping its first row and following,
 * and keeps the list in posts so results can be returned to it. Actions come from menu items or
 * from the actions dialog a row tap opens; writers finish with a result, and returnResult feeds it
 * back so the reloaded screen can be checked, while server state is read through mine or
 * server.abuseReports.
 */
package com.midevan.pinkpad.community;

import static com.midevan.pinkpad.community.CommunityTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.LoginActivity;
import com.midevan.pinkpad.activity.NewPostActivity;
import com.midevan.pinkpad.activity.PostsActivity;
import com.midevan.pinkpad.activity.RepliesActivity;
import com.midevan.pinkpad.activity.ReplyActivity;
import com.midevan.pinkpad.model.GlobalConfig;

/** A post with its replies: read, page, reply, edit and delete, report, favourite. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

	/**
	 * Alice's token from signUp, used to seed replies and posts as her.
	 */
	String alice;
	String postId;

	@Before
	public void setUp() throws Exception {
		CommunityTestSupport.setUp();
		alice = signUp("alice", "alice@mail.example");
		postId = post(alice, 3, "Cramps", "Anyone else?");
	}

	@After
	public void tearDown() {
		CommunityTestSupport.tearDown();
	}

	/**
	 * Kept as a field so the anonymous Callables can read it; openPost and the deletion test each
	 * assign it.
	 */
	PostsActivity posts;

	/** Opens the forum's first post the way the posts list does. */
	RepliesActivity openPost() throws Exception {
		posts = start(PostsActivity.class, ForumsPostsTest.forum(3, "Cycles and symptoms", "false"));
		// Any row suffices, since only row 0 is tapped.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() { return rows(posts) > 0; }
		});
		tap(posts, 0);
		return follow(posts, RepliesActivity.class);
	}

	@Test
	public void readsAPostWithItsRepliesAndLoadsMore() throws Exception {
		// First view: row 0 is the post, rows 1 to 24 the oldest 24 replies and row 25 load-more;
		// after load-more there are 1 + 30 = 31 rows ending with Reply 30, so replies run oldest
		// first.
		for (int i = 1; i <= 30; i++) reply(alice, 3, postId, "Reply " + i);
		RepliesActivity replies = openPost();
		waitForRows(replies, 26);
		assertTrue(row(replies, 0).startsWith("Cramps|Anyone else?|Author: alice|Created "));
		assertTrue(row(replies, 1).startsWith("Reply 1|Author: alice|Replied "));
		assertEquals(string(R.string.load_more) + "|", row(replies, 25));

		tap(replies, 25);
		waitForRows(replies, 31);
		assertTrue(row(replies, 30).startsWith("Reply 30|"));
	}

	@Test
	public void repliesToAPost() throws Exception {
		logIn("bob");
		RepliesActivity replies = openPost();
		waitForRows(replies, 1);
		shadowOf(replies).clickMenuItem(0);
		ReplyActivity write = follow(replies, ReplyActivity.class);
		((EditText) write.findViewById(R.id.message)).setText("  Me too.  ");
		write.findViewById(R.id.submit_button).performClick();
		waitUntil(finished(write));

		// The writer's result goes back to the replies screen, which starts a fresh copy of
		// itself; that copy is followed and checked.
		returnResult(replies, write);
		RepliesActivity reloaded = follow(replies, RepliesActivity.class);
		waitForRows(reloaded, 2);
		assertTrue(row(reloaded, 1).startsWith("Me too.|Author: bob|"));
	}

	@Test
	public void editsOwnPost() throws Exception {
		// As the post's author, alice finds Edit post in the post's actions dialog.
		logInExisting("alice@mail.example");
		RepliesActivity replies = openPost();
		waitForRows(replies, 1);
		tap(replies, 0);
		clickItem(waitForAlert(string(R.string.post_actions)), string(R.string.edit_post));
		NewPostActivity edit = follow(replies, NewPostActivity.class);
		EditText body = (EditText) edit.findViewById(R.id.message);
		// The edit screen is prefilled with the post's current body.
		assertEquals("Anyone else?", body.getText().toString());
		((EditText) edit.findViewById(R.id.subject)).setText("Cramps again");
		body.setText("Anyone else? Since Monday.");
		edit.findViewById(R.id.submit_button).performClick();
		waitUntil(finished(edit));

		returnResult(replies, edit);
		RepliesActivity reloaded = follow(replies, RepliesActivity.class);
		waitForRows(reloaded, 1);
		assertTrue(row(reloaded, 0).startsWith("Cramps again|Anyone else? Since Monday.|"));
		// The new subject must reach the screen's title view as well as row 0, and reopening edit
		// from the reloaded screen must prefill the new subject, not the title the screen was
		// first opened with.
		assertEquals("Cramps again", ((TextView) reloaded.findViewById(R.id.title)).getText().toString());
		tap(reloaded, 0);
		clickItem(waitForAlert(string(R.string.post_actions)), string(R.string.edit_post));
		NewPostActivity again = follow(reloaded, NewPostActivity.class);
		assertEquals("Cramps again", ((EditText) again.findViewById(R.id.subject)).getText().toString());
	}

	@Test
	public void deletesOwnPostPastPageOneAndTheListReloadsWithoutIt() throws Exception {
		// With 26 more posts forum 3 holds 27, newest first: page one shows Post 26 to Post 2 with
		// load-more in row 25, and after load-more, row 26 is Cramps, the oldest.
		for (int i = 1; i <= 26; i++) post(alice, 3, "Post " + i, "Body " + i);
		logInExisting("alice@mail.example");
		posts = start(PostsActivity.class, ForumsPostsTest.forum(3, "Cycles and symptoms", "false"));
		waitForRows(posts, 26);
		tap(posts, 25);
		waitForRows(posts, 27);
		tap(posts, 26);
		RepliesActivity replies = follow(posts, RepliesActivity.class);
		assertEquals("Cramps", replies.getIntent().getStringExtra("TITLE"));
		deletePost(replies);
		// Deletion finishes with REFRESH_LIST_VIEW, and the list answers by reloading itself
		// rather than starting a new activity.
		assertEquals(GlobalConfig.REFRESH_LIST_VIEW, shadowOf(replies).getResultCode());

		returnResult(posts, replies);
		// 26 posts remain, so page one again ends at Post 2 in row 24; tapping row 0 must then
		// open Post 26, showing the reloaded rows map to the right posts.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() { return rows(posts) == 26 && row(posts, 24).startsWith("Post 2|"); }
		});
		tap(posts, 0);
		assertEquals("Post 26", shadowOf(posts).getNextStartedActivity().getStringExtra("TITLE"));
	}

	@Test
	public void deletesThePostShownNotTheOneLastOpenedElsewhere() throws Exception {
		String other = post(alice, 3, "Other", "Still here.");
		logInExisting("alice@mail.example");
		// currentPostId points at another post, so the test proves deletion uses the POSTID extra
		// of the screen shown; afterwards alice has 1 post left, "Other".
		GlobalConfig.currentPostId = other;
		RepliesActivity replies = start(RepliesActivity.class, new Intent().putExtra("TITLE", "Cramps").putExtra("FORUMID", "3").putExtra("POSTID", postId));
		deletePost(replies);
		JSONObject mine = mine(alice);
		assertEquals(1, mine.getInt("forum_posts_total"));
		assertTrue(mine.getString("forum_posts"), mine.getString("forum_posts").contains("\"Other\""));
	}

	@Test
	public void editsOwnReply() throws Exception {
		String bob = logIn("bob");
		reply(bob, 3, postId, "Me too.");
		RepliesActivity replies = openPost();
		waitForRows(replies, 2);
		// Row 1 is bob's own reply, so its actions offer Edit reply.
		tap(replies, 1);
		clickItem(waitForAlert(string(R.string.reply_actions)), string(R.string.edit_reply));
		ReplyActivity edit = follow(replies, ReplyActivity.class);
		EditText body = (EditText) edit.findViewById(R.id.message);
		assertEquals("Me too.", body.getText().toString());
		body.setText("Me too, since Monday.");
		edit.findViewById(R.id.submit_button).performClick();
		waitUntil(finished(edit));

		returnResult(replies, edit);
		RepliesActivity reloaded = follow(replies, RepliesActivity.class);
		waitForRows(reloaded, 2);
		assertTrue(row(reloaded, 1).startsWith("Me too, since Monday.|"));
	}

	@Test
	public void deletesOwnReply() throws Exception {
		String bob = logIn("bob");
		reply(bob, 3, postId, "Me too.");
		RepliesActivity replies = openPost();
		waitForRows(replies, 2);
		tap(replies, 1);
		clickItem(waitForAlert(string(R.string.reply_actions)), string(R.string.delete_reply));
		ok(waitForAlert(string(R.string.delete_reply_question_mark)));
		waitForAlert(string(R.string.reply_deleted));
		// After the delete alert the list is down to the post row alone, and the server shows bob
		// with no replies.
		assertEquals(1, rows(replies));
		assertEquals(0, mine(bob).getInt("forum_replies_total"));
	}

	@Test
	public void othersPostAndReplyOfferNoEditOrDelete() throws Exception {
		reply(alice, 3, postId, "Anyone?");
		logIn("bob");
		RepliesActivity replies = openPost();
		waitForRows(replies, 2);
		tap(replies, 0);
		AlertDialog postActions = waitForAlert(string(R.string.post_actions));
		assertEquals(Arrays.asList(string(R.string.reply), string(R.string.report_post_as_abusive), string(R.string.favorite)), items(postActions));
		postActions.dismiss();
		tap(replies, 1);
		assertEquals(Arrays.asList(string(R.string.report_reply_as_abusive)), items(waitForAlert(string(R.string.reply_actions))));
	}

	@Test
	public void reportsAPost() throws Exception {
		logIn("bob");
		RepliesActivity replies = openPost();
		waitForRows(replies, 1);
		// Menu item 1 reports the post; the server records one report naming the post's id and the
		// reporter.
		shadowOf(replies).clickMenuItem(1);
		ok(waitForAlert(string(R.string.report_abuse_question)));
		waitForAlert(string(R.string.report_abuse));
		assertEquals(Arrays.asList("post " + postId + " by bob"), server.abuseReports());
	}

	@Test
	public void reportsAReply() throws Exception {
		// reply returns the new reply's id, which the expected report entry uses.
		String replyId = reply(alice, 3, postId, "Rude words");
		logIn("bob");
		RepliesActivity replies = openPost();
		waitForRows(replies, 2);
		tap(replies, 1);
		clickItem(waitForAlert(string(R.string.reply_actions)), string(R.string.report_reply_as_abusive));
		ok(waitForAlert(string(R.string.report_abusive_reply_question)));
		waitForAlert(string(R.string.report_abuse));
		assertEquals(Arrays.asList("reply " + replyId + " by bob"), server.abuseReports());
	}

	@Test
	public void reportingAReplyWhileLoggedOutReportsItOnceLoggedIn() throws Exception {
		String replyId = reply(alice, 3, postId, "Rude words");
		// Bob exists but is logged out, so Report goes through LoginActivity; returning the login
		// result resumes the pending report with its confirmation.
		signUp("bob", "bob@mail.example");
		RepliesActivity replies = openPost();
		waitForRows(replies, 2);
		tap(replies, 1);
		clickItem(waitForAlert(string(R.string.reply_actions)), string(R.string.report_reply_as_abusive));
		LoginActivity login = logInThrough(replies, "bob@mail.example");

		returnResult(replies, login);
		ok(waitForAlert(string(R.string.report_abusive_reply_question)));
		waitForAlert(string(R.string.report_abuse));
		assertEquals(Arrays.asList("reply " + replyId + " by bob"), server.abuseReports());
	}

	@Test
	public void favouritesAndUnfavouritesAPost() throws Exception {
		String bob = logIn("bob");
		RepliesActivity replies = openPost();
		waitForRows(replies, 1);
		// Menu item 2 toggles the post favourite; adding and removing end in alerts with different
		// titles, favorite_added and remove_favorite.
		shadowOf(replies).clickMenuItem(2);
		ok(waitForAlert(string(R.string.add_favorite_question)));
		assertEquals("Cramps was added to your favorites.", message(waitForAlert(string(R.string.favorite_added))));
		assertEquals(1, mine(bob).getInt("favorite_posts_total"));

		shadowOf(replies).clickMenuItem(2);
		ok(waitForAlert(string(R.string.remove_favorite_question)));
		assertEquals("Cramps was removed from your favorites.", message(waitForAlert(string(R.string.remove_favorite))));
		assertEquals(0, mine(bob).getInt("favorite_posts_total"));
	}

	@Test
	public void favouritingWhileLoggedOutAsksToFavouriteOnceLoggedIn() throws Exception {
		signUp("bob", "bob@mail.example");
		RepliesActivity replies = openPost();
		waitForRows(replies, 1);
		shadowOf(replies).clickMenuItem(2);
		LoginActivity login = logInThrough(replies, "bob@mail.example");

		returnResult(replies, login);
		ok(waitForAlert(string(R.string.add_favorite_question)));
		waitForAlert(string(R.string.favorite_added));
		// After login only the favourite flow resumes, and no report confirmation appears.
		assertEquals(null, alert(string(R.string.report_abuse_question)));
	}
}
