/*
 * Drives the forums screens against a local community server under Robolectric: each test seeds
 * data through the server with the sign-up and post helpers, starts or follows an activity, waits
 * for its list to reach an expected row count, and checks rows as their texts joined by "|". setUp
 * and tearDown delegate to CommunityTestSupport around every test. The static helpers
 * openForumOfThirtyPosts and forum also let RepliesTest open a forum the way the list screens do.
 */
package com.midevan.pinkpad.community;

import static com.midevan.pinkpad.community.CommunityTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.EditText;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.StartApp;
import com.midevan.pinkpad.activity.NewPostActivity;
import com.midevan.pinkpad.model.GlobalConfig;

import com.midevan.pinkpad.activity.ForumsActivity;
import com.midevan.pinkpad.activity.MyPostActivity;
import com.midevan.pinkpad.activity.PostsActivity;
import com.midevan.pinkpad.start.NavigationTest;

/** Forums and a forum's posts: browse, list with load-more, favourite, write a post. */
@RunWith(RobolectricTestRunner.class)
public class ForumsPostsTest {

	@Before
	public void setUp() throws Exception {
		CommunityTestSupport.setUp();
	}

	@After
	public void tearDown() {
		CommunityTestSupport.tearDown();
	}

	@Test
	public void browsesForumsAndOpensOneWithItsPosts() throws Exception {
		// Alice's single post goes into forum 3, so the forums list expects six rows, with General
		// in row 0 carrying no count and forum 3 in row 4 carrying a count of 1.
		post(signUp("alice", "alice@mail.example"), 3, "Cramps", "Anyone else?");
		ForumsActivity forums = start(ForumsActivity.class);
		waitForRows(forums, 6);
		assertEquals("General|", row(forums, 0));
		assertTrue(row(forums, 1).startsWith("Introductions|"));
		assertTrue(row(forums, 4).startsWith("Cycles and symptoms|1"));

		tap(forums, 4);
		// peekNextStartedActivity reads the intent without taking it off the queue, so follow
		// below can still start PostsActivity from it; the ID extra "3" ties row 4 to forum 3.
		Intent next = shadowOf(forums).peekNextStartedActivity();
		assertEquals("3", next.getStringExtra("ID"));
		PostsActivity posts = follow(forums, PostsActivity.class);
		waitForRows(posts, 1);
		assertTrue(row(posts, 0), row(posts, 0).contains("Cramps|Anyone else?|"));
	}

	@Test
	public void theCommunityTabShowsTheForumsThenMine() throws Exception {
		// Walks the real launch path from StartApp through the notebook tab into the community
		// tab, so the forums list checked here is the tab's embedded activity.
		TabActivity community = NavigationTest.openFromNotebookTab(StartApp.follow(StartApp.launchIntent(), null), R.id.community);
		Activity forums = community.getLocalActivityManager().getCurrentActivity();
		waitForRows(forums, 6);
		assertEquals("General|", row(forums, 0));

		// Switching to tab 1 changes the local activity manager's current activity, which is why
		// it is fetched again rather than reused.
		community.getTabHost().setCurrentTab(1);
		Activity mine = community.getLocalActivityManager().getCurrentActivity();
		assertEquals(MyPostActivity.class, mine.getClass());
		waitForRows(mine, 4);
		// No one is logged in here, so the "My Posts" count row is expected to show 0.
		assertEquals("My Posts|0|", row(mine, 1));
	}

	@Test
	public void loadMoreAppendsTheNextPageOfPosts() throws Exception {
		PostsActivity posts = openForumOfThirtyPosts();
		// With a page size of 25, rows 0 to 24 hold the newest 25 posts and row 25 is the
		// load-more row, 26 rows in all.
		assertEquals(string(R.string.load_more) + "|", row(posts, 25));

		tap(posts, 25);
		// Load-more appends the other 5 posts in place of its row, giving 25 + 5 = 30 rows; newest
		// first, the last row is Post 1.
		waitForRows(posts, 30);
		assertTrue(row(posts, 29).startsWith("Post 1|"));
	}

	@Test
	public void aLoadMoreThatFailedCanBeTappedAgain() throws Exception {
		PostsActivity posts = openForumOfThirtyPosts();
		// Pointing GlobalConfig.URL at a missing path makes the load-more request fail with the
		// error alert; the URL is restored before the retry, so row 25 must still be the load-more
		// row.
		String url = GlobalConfig.URL;
		GlobalConfig.URL = url + "gone/";
		tap(posts, 25);
		ok(waitForAlert(string(R.string.error)));

		GlobalConfig.URL = url;
		tap(posts, 25);
		// Reaching exactly 30 rows shows the failed attempt neither appended posts nor removed the
		// load-more row.
		waitForRows(posts, 30);
	}

	/** Opens a forum holding 30 posts, showing its first page and the load-more row. */
	static PostsActivity openForumOfThirtyPosts() throws Exception {
		String token = signUp("alice", "alice@mail.example");
		// 30 posts in forum 1 are enough to need a second page.
		for (int i = 1; i <= 30; i++) post(token, 1, "Post " + i, "Body " + i);
		PostsActivity posts = start(PostsActivity.class, forum(1, "Introductions", "false"));
		waitForRows(posts, 26);
		return posts;
	}

	@Test
	public void favouritesAndUnfavouritesAForum() throws Exception {
		String token = logIn("alice");
		PostsActivity posts = start(PostsActivity.class, forum(2, "Off topic", "false"));
		waitForRows(posts, 0);
		// Menu item 1 toggles the forum favourite; each toggle asks for confirmation, then shows
		// an alert naming the forum, and forumIsFavourite checks the server's state for alice's
		// token.
		shadowOf(posts).clickMenuItem(1);
		ok(waitForAlert(string(R.string.add_favorite_question)));
		assertEquals("Off topic was added to your favorites.", message(waitForAlert(string(R.string.favorite_added))));
		assertTrue(forumIsFavourite(token, 2));

		shadowOf(posts).clickMenuItem(1);
		ok(waitForAlert(string(R.string.remove_favorite_question)));
		assertEquals("Off topic was removed from your favorites.", message(waitForAlert(string(R.string.favorite_removed))));
		assertFalse(forumIsFavourite(token, 2));
	}

	@Test
	public void writesAPostAndSeesItListed() throws Exception {
		logIn("alice");
		PostsActivity posts = start(PostsActivity.class, forum(1, "Introductions", "false"));
		// Menu item 0 opens NewPostActivity for the forum being shown.
		shadowOf(posts).clickMenuItem(0);
		NewPostActivity write = follow(posts, NewPostActivity.class);
		((EditText) write.findViewById(R.id.subject)).setText("Hello");
		((EditText) write.findViewById(R.id.message)).setText("I am new here.");
		write.findViewById(R.id.submit_button).performClick();
		waitUntil(finished(write));
		// A successful submit finishes the writer with REFRESH_ACTIVITY; handing that code back to
		// PostsActivity makes it start a fresh PostsActivity, which is followed and must list the
		// new post first.
		assertEquals(GlobalConfig.REFRESH_ACTIVITY, shadowOf(write).getResultCode());

		shadowOf(posts).receiveResult(shadowOf(posts).getNextStartedActivityForResult().intent, GlobalConfig.REFRESH_ACTIVITY, null);
		PostsActivity reloaded = follow(posts, PostsActivity.class);
		waitForRows(reloaded, 1);
		assertTrue(row(reloaded, 0).startsWith("Hello|I am new here.|"));
	}

	@Test
	public void aBlockedUserCannotPost() throws Exception {
		logIn("alice");
		server.setBlocked("alice", true);
		// An empty POSTID with a FORUMID opens NewPostActivity as a new post in forum 1 without
		// going through the list.
		Intent intent = new Intent().putExtra("POSTID", "").putExtra("FORUMID", "1");
		NewPostActivity write = start(NewPostActivity.class, intent);
		((EditText) write.findViewById(R.id.subject)).setText("Hello");
		((EditText) write.findViewById(R.id.message)).setText("Spam");
		write.findViewById(R.id.submit_button).performClick();
		waitForAlert(string(R.string.youve_been_blocked));
		// The blocked alert leaves the writer open, unlike a successful submit, which finishes it.
		assertFalse(write.isFinishing());
	}

	/**
	 * Builds the extras PostsActivity reads for a forum: NAME, ID as a string, and ISFAV as a
	 * string flag.
	 */
	static Intent forum(int id, String name, String isFav) {
		return new Intent().putExtra("NAME", name).putExtra("ID", "" + id).putExtra("ISFAV", isFav);
	}
}
