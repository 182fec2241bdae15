/*
 * Checks the "mine" tab, MyPostActivity, for bob: setUp gives him two posts in forum 1, a reply to
 * alice's post in forum 3, and favourites of that post and of forum 3, so every count row has a
 * known value. Most tests open a row with open, which taps it, follows to PostsActivity and waits
 * for the expected rows. Two tests reach the lists by other routes: one fills
 * GlobalConfig.postsList itself, the other stays logged out.
 */
package com.midevan.pinkpad.community;

import static com.midevan.pinkpad.community.CommunityTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.midevan.pinkpad.activity.MyPostActivity;
import com.midevan.pinkpad.activity.PostsActivity;
import com.midevan.pinkpad.activity.RepliesActivity;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.parsers.PostsParser;

/** The "mine" tab: the counts, and each of its lists opening. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@Before
	public void setUp() throws Exception {
		CommunityTestSupport.setUp();
		String alice = signUp("alice", "alice@mail.example");
		String cramps = post(alice, 3, "Cramps", "Anyone else?");
		String bob = signUp("bob", "bob@mail.example");
		post(bob, 1, "Hi all", "I am Bob.");
		post(bob, 1, "Hello again", "Still Bob.");
		reply(bob, 3, cramps, "Me too.");
		get("/community/posts/" + cramps + "/favorite.json?token=" + bob);
		get("/community/forums/3/favorite.json?token=" + bob);
	}

	@After
	public void tearDown() {
		CommunityTestSupport.tearDown();
	}

	MyPostActivity openMine() throws Exception {
		// Logging in by email makes bob the app's user; six rows means two headers, three count
		// rows and one favourite forum.
		logInExisting("bob@mail.example");
		MyPostActivity mine = start(MyPostActivity.class);
		waitForRows(mine, 6);
		return mine;
	}

	/** Taps a row of the tab and returns the list it opens. */
	static PostsActivity open(MyPostActivity mine, int position, int rows) throws Exception {
		tap(mine, position);
		PostsActivity posts = follow(mine, PostsActivity.class);
		waitForRows(posts, rows);
		return posts;
	}

	@Test
	public void showsMyCounts() throws Exception {
		MyPostActivity mine = openMine();
		// Rows 0 and 4 are headers, rows 1 to 3 the counts, and row 5 the favourite forum; the
		// tests below tap rows 1, 2, 3 and 5 by these positions.
		assertEquals("My Posts|", row(mine, 0));
		assertEquals("My Posts|2|", row(mine, 1));
		assertEquals("My Replies|1|", row(mine, 2));
		assertEquals("My Favorite Posts|1|", row(mine, 3));
		assertEquals("My Forums|", row(mine, 4));
		assertEquals("Cycles and symptoms|1|", row(mine, 5));
	}

	@Test
	public void opensMyPosts() throws Exception {
		// Bob's posts are expected newest first.
		PostsActivity posts = open(openMine(), 1, 2);
		assertTrue(row(posts, 0), row(posts, 0).contains("Hello again|Still Bob.|"));
		assertTrue(row(posts, 1), row(posts, 1).contains("Hi all|I am Bob.|"));
	}

	@Test
	public void deletingOneOfMyPostsLeavesMyPostsWithoutIt() throws Exception {
		// Carol's post in forum 1 must not show after the reload, which proves the list reloads as
		// bob's posts and not as the forum's.
		post(signUp("carol", "carol@mail.example"), 1, "Carol here", "Hello.");
		PostsActivity posts = open(openMine(), 1, 2);
		tap(posts, 0);
		RepliesActivity replies = follow(posts, RepliesActivity.class);
		deletePost(replies);

		// returnResult hands the replies screen's result back to the list, which then reloads in
		// place to a single row.
		returnResult(posts, replies);
		waitForRows(posts, 1);
		assertTrue(row(posts, 0), row(posts, 0).contains("Hi all|I am Bob.|"));
	}

	@Test
	public void aListOfMineLongerThanAPageOpensItsTwentySixthPost() throws Exception {
		// The 2 posts from setUp plus 24 more make 26 posts by bob in forum 1, one more than a
		// page of 25.
		String bob = logInExisting("bob@mail.example");
		for (int i = 1; i <= 24; i++) post(bob, 1, "Post " + i, "Body " + i);
		// ISFROMMINE makes PostsActivity list GlobalConfig.postsList, filled here from forum 1's
		// pages 1 and 2 at 25 each: 25 + 1 = 26 posts, newest first.
		GlobalConfig.postsList.clear();
		for (int page = 1; page <= 2; page++)
			GlobalConfig.postsList.addAll(PostsParser.getPosts(new JSONObject(get("/community/forums/1/posts.json?page=" + page + "&page_size=25")).getString("posts")));
		PostsActivity posts = start(PostsActivity.class, new Intent().putExtra("NAME", "My Posts").putExtra("ISFROMMINE", true));
		waitForRows(posts, 26);
		tap(posts, 25);
		// Row 25 is a post here, not a load-more row, so tapping it opens the oldest post, "Hi
		// all", from past the first page.
		assertEquals("Hi all", shadowOf(posts).getNextStartedActivity().getStringExtra("TITLE"));
	}

	@Test
	public void opensMyReplies() throws Exception {
		PostsActivity posts = open(openMine(), 2, 1);
		// A row in "My Replies" carries both the post and bob's reply text.
		assertTrue(row(posts, 0), row(posts, 0).contains("Cramps|Anyone else?|") && row(posts, 0).contains("Me too.|"));
	}

	@Test
	public void opensMyFavouritePosts() throws Exception {
		PostsActivity posts = open(openMine(), 3, 1);
		assertTrue(row(posts, 0), row(posts, 0).contains("Cramps|Anyone else?|"));
	}

	@Test
	public void opensAFavouriteForum() throws Exception {
		PostsActivity posts = open(openMine(), 5, 1);
		// Row 5 opens forum 3 as a PostsActivity with ID "3", listing alice's post.
		assertEquals("3", posts.getIntent().getStringExtra("ID"));
		assertTrue(row(posts, 0), row(posts, 0).contains("Cramps|Anyone else?|"));
	}

	@Test
	public void loggedOutShowsNoughtsThatDoNotOpen() throws Exception {
		// Logged out, only four rows show, each count is 0, and tapping a zero row starts no
		// activity.
		MyPostActivity mine = start(MyPostActivity.class);
		waitForRows(mine, 4);
		assertEquals("My Posts|0|", row(mine, 1));
		tap(mine, 1);
		assertNull(shadowOf(mine).getNextStartedActivity());
	}
}
