/*
 * Stand-in for the community (forums) and account server the app talks to through
 * GlobalConfig.URL, GlobalConfig.accURL and GlobalConfig.tosURL. It does the work in memory:
 * accounts and tokens, forum categories and forums, posts and replies with paging, favourites,
 * abuse reports, the "mine" summary and the terms-of-use page. Nothing is kept after stop().
 * It answers on 127.0.0.1 only, with the URLs, parameters and JSON shapes the client uses
 * (list fields travel as JSON strings holding arrays).
 */
package stubs.community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityServer implements HttpHandler {

	static final int PAGE_SIZE = 25;
	static final String OK = "{\"success\":true}";

	static class User {
		int id;
		String username, email, password;
		boolean blocked;
		Set<Integer> favForums = new LinkedHashSet<Integer>();
		Set<Integer> favPosts = new LinkedHashSet<Integer>();
	}

	static class Forum {
		int id, categoryId;
		String name;
	}

	static class Post {
		int id, forumId;
		long activity;
		User user;
		String title, createdAt;
		List<Entry> entries = new ArrayList<Entry>(); // entry 0 is the opening entry holding the body
		Set<Integer> reporters = new LinkedHashSet<Integer>();
	}

	static class Entry {
		int id;
		Post post;
		User user;
		String body, createdAt;
		Set<Integer> reporters = new LinkedHashSet<Integer>();
	}

	static class Answer {
		int status;
		String type, body;

		Answer(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, String> categories = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Forum> forums = new LinkedHashMap<Integer, Forum>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	private final Map<Integer, Entry> entries = new HashMap<Integer, Entry>();
	private final List<String> mails = new ArrayList<String>();
	private int nextUser = 1, nextPost = 1, nextEntry = 1;
	private long activity = 0;

	public static CommunityServer start(int port) throws IOException {
		CommunityServer s = new CommunityServer();
		s.categories.put(1, "General");
		s.categories.put(2, "Health");
		s.addForum(1, 1, "Introductions");
		s.addForum(2, 1, "Off topic");
		s.addForum(3, 2, "Cycles and symptoms");
		s.addForum(4, 2, "Trying to conceive");
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws Exception {
		CommunityServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
		System.out.println("Community and account stand-in running. Set:");
		System.out.println("  GlobalConfig.URL    = " + s.baseUrl() + "/community/");
		System.out.println("  GlobalConfig.accURL = " + s.baseUrl() + "/app/service/");
		System.out.println("  GlobalConfig.tosURL = " + s.baseUrl() + "/tos?device_type=android");
		Thread.currentThread().join();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** Blocks or unblocks an account: its writes then get HTTP 403. */
	public synchronized void setBlocked(String username, boolean blocked) {
		for(User u : users.values()) {
			if(u.username.equalsIgnoreCase(username)) {
				u.blocked = blocked;
			}
		}
	}

	/** The mails "sent" so far, one line each: "<kind> <email>" (kinds: verify, reset). */
	public synchronized List<String> sentMails() {
		return new ArrayList<String>(mails);
	}

	/** The abuse reports so far, one line each: "<post|reply> <id> by <username>". */
	public synchronized List<String> abuseReports() {
		List<String> out = new ArrayList<String>();
		for(Post p : posts.values()) {
			for(Integer u : p.reporters) {
				out.add("post " + p.id + " by " + users.get(u).username);
			}
			for(Entry e : p.entries) {
				for(Integer u : e.reporters) {
					out.add("reply " + e.id + " by " + users.get(u).username);
				}
			}
		}
		return out;
	}

	private void addForum(int id, int categoryId, String name) {
		Forum f = new Forum();
		f.id = id;
		f.categoryId = categoryId;
		f.name = name;
		forums.put(id, f);
	}

	public void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			synchronized(this) {
				a = route(ex.getRequestMethod(), path, q, body);
			}
		} catch (Exception e) {
			a = fail(500, "Server error");
		}
		byte[] out = a.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", a.type + "; charset=utf-8");
		ex.sendResponseHeaders(a.status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if(raw == null) {
			return q;
		}
		for(String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception keepRaw) {
			}
			if(!q.containsKey(k)) {
				q.put(k, v); // common params may come twice: the first one counts
			}
		}
		return q;
	}

	static Answer json(String body) {
		return new Answer(200, "application/json", body);
	}

	static Answer fail(int status, String message) {
		return new Answer(status, "application/json", new JSONObject(Map.of("success", false, "errorMessage", message)).toString());
	}

	static Answer fail(String message) {
		return fail(200, message);
	}

	Answer route(String method, String path, Map<String, String> q, String body) throws JSONException {
		if(path.equals("/tos")) {
			return new Answer(200, "text/html", TOS);
		}
		if(path.startsWith("/app/service/")) {
			if(!method.equals("GET")) {
				return fail(405, "Method not allowed");
			}
			return account(path.substring("/app/service/".length()), q);
		}
		if(path.startsWith("/community/")) {
			return community(method, path.substring("/community/".length()), q, body);
		}
		return fail(404, "Not found");
	}

	// ---- accounts

	Answer account(String call, Map<String, String> q) throws JSONException {
		String email = q.get("email");
		if(call.equals("login")) {
			User u = byEmail(email);
			if(u == null || !u.password.equals(q.get("password"))) {
				return json(new JSONObject().put("success", false).toString());
			}
			return json(loggedIn(u));
		}
		if(call.equals("register")) {
			String username = q.get("username");
			String password = q.get("password");
			if(blank(username)) {
				return fail("Username is required");
			}
			if(username.contains(",")) {
				return fail("Username may not contain commas");
			}
			if(email == null || !email.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+")) {
				return fail("Email address is not valid");
			}
			if(blank(password)) {
				return fail("Password is required");
			}
			try {
				Long.parseLong(q.get("birth_date")); // checked, not kept
			} catch (Exception e) {
				return fail("Birth date is required");
			}
			for(User o : users.values()) {
				if(o.username.equalsIgnoreCase(username.trim())) {
					return fail("That username is already taken");
				}
				if(o.email.equalsIgnoreCase(email)) {
					return fail("That email address is already registered");
				}
			}
			User u = new User();
			u.id = nextUser++;
			u.username = username.trim();
			u.email = email;
			u.password = password;
			users.put(u.id, u);
			mails.add("verify " + u.email);
			return json(loggedIn(u));
		}
		if(call.equals("logout")) {
			tokens.remove(q.get("token"));
			return json(OK);
		}
		if(call.equals("resetPassword") || call.equals("resendVerificationEmail")) {
			User u = byEmail(email);
			if(u == null) {
				return fail("No account uses that email address");
			}
			mails.add((call.equals("resetPassword") ? "reset " : "verify ") + u.email);
			return json(OK);
		}
		return fail(404, "Not found");
	}

	String loggedIn(User u) throws JSONException {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder t = new StringBuilder();
		for(byte x : b) {
			t.append(String.format("%02x", x));
		}
		tokens.put(t.toString(), u);
		JSONObject user = new JSONObject().put("username", u.username).put("email", u.email).put("userId", u.id);
		return new JSONObject().put("success", true).put("token", t.toString()).put("user", user).toString();
	}

	User byEmail(String email) {
		for(User u : users.values()) {
			if(email != null && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	// ---- community

	static final Pattern FORUMS = Pattern.compile("forum_categories/with_forums\\.json");
	static final Pattern POSTS = Pattern.compile("forums/(\\d+)/posts\\.json");
	static final Pattern POST = Pattern.compile("forums/(\\d+)/posts/(\\d+)\\.json");
	static final Pattern REPLIES = Pattern.compile("forums/(\\d+)/posts/(\\d+)/replies\\.json");
	static final Pattern REPLY = Pattern.compile("forums/(\\d+)/posts/(\\d+)/replies/(\\d+)\\.json");
	static final Pattern FORUM_FAV = Pattern.compile("forums/(\\d+)/(favorite|remove_favorite)\\.json");
	static final Pattern POST_FAV = Pattern.compile("posts/(\\d+)/(favorite|remove_favorite)\\.json");
	static final Pattern POST_ABUSE = Pattern.compile("forums/(\\d+)/posts/(\\d+)/mark_as_abusive\\.json");
	static final Pattern REPLY_ABUSE = Pattern.compile("replies/(\\d+)/mark_as_abusive\\.json");
	static final Pattern MINE = Pattern.compile("data/mine\\.json");

	Answer community(String method, String path, Map<String, String> q, String body) throws JSONException {
		User me = tokens.get(q.get("token")); // unknown or missing token: anonymous
		boolean get = method.equals("GET");
		Matcher m;
		if(FORUMS.matcher(path).matches() && get) {
			return json(forumList(me));
		}
		if(MINE.matcher(path).matches() && get) {
			return json(mine(me));
		}
		if((m = POSTS.matcher(path)).matches()) {
			Forum f = forums.get(Integer.parseInt(m.group(1)));
			if(get) {
				return f == null ? fail("Forum not found") : json(postList(f, me, page(q)));
			}
			if(!method.equals("POST")) {
				return fail(405, "Method not allowed");
			}
			Answer denied = deny(me);
			if(denied != null) {
				return denied;
			}
			if(f == null) {
				return fail("Forum not found");
			}
			JSONObject in = field(body, "post");
			String title = str(in, "title");
			String text = str(in, "body");
			if(blank(title) || blank(text)) {
				return fail("Subject and message are required");
			}
			Post p = new Post();
			p.id = nextPost++;
			p.forumId = f.id;
			p.user = me;
			p.title = title;
			p.createdAt = now();
			p.activity = ++activity;
			posts.put(p.id, p);
			addEntry(p, me, text, p.createdAt);
			return json(new JSONObject().put("success", true).put("post", postJson(p, me, false)).toString());
		}
		boolean change = method.equals("PUT") || method.equals("DELETE");
		if((m = POST.matcher(path)).matches()) {
			if(!change) {
				return fail(405, "Method not allowed");
			}
			Answer denied = deny(me);
			if(denied != null) {
				return denied;
			}
			Post p = post(m.group(1), m.group(2));
			if(p == null) {
				return fail("Post not found");
			}
			if(p.user != me) {
				return fail("Only the author may change this post");
			}
			if(method.equals("DELETE")) {
				posts.remove(p.id);
				for(Entry e : p.entries) {
					entries.remove(e.id);
				}
				for(User u : users.values()) {
					u.favPosts.remove(p.id);
				}
				return json(OK);
			}
			JSONObject in = field(body, "post");
			String title = str(in, "title");
			String text = str(in, "body");
			if(blank(title) || blank(text)) {
				return fail("Subject and message are required");
			}
			p.title = title;
			p.entries.get(0).body = text;
			return json(new JSONObject().put("success", true).put("post", postJson(p, me, false)).toString());
		}
		if((m = REPLIES.matcher(path)).matches()) {
			Post p = post(m.group(1), m.group(2));
			if(get) {
				return p == null ? fail("Post not found") : json(replyList(p, page(q)));
			}
			if(!method.equals("POST")) {
				return fail(405, "Method not allowed");
			}
			Answer denied = deny(me);
			if(denied != null) {
				return denied;
			}
			if(p == null) {
				return fail("Post not found");
			}
			String text = str(field(body, "reply"), "body");
			if(blank(text)) {
				return fail("Message is required");
			}
			Entry e = addEntry(p, me, text, now());
			p.activity = ++activity;
			return json(new JSONObject().put("success", true).put("reply", entryJson(e, false)).toString());
		}
		if((m = REPLY.matcher(path)).matches()) {
			if(!change) {
				return fail(405, "Method not allowed");
			}
			Answer denied = deny(me);
			if(denied != null) {
				return denied;
			}
			Post p = post(m.group(1), m.group(2));
			Entry e = entries.get(Integer.parseInt(m.group(3)));
			if(p == null || e == null || e.post != p) {
				return fail("Reply not found");
			}
			if(e.user != me) {
				return fail("Only the author may change this reply");
			}
			if(method.equals("DELETE")) {
				if(p.entries.get(0) == e) {
					return fail("Delete the post to remove its opening entry");
				}
				p.entries.remove(e);
				entries.remove(e.id);
				return json(OK);
			}
			String text = str(field(body, "reply"), "body");
			if(blank(text)) {
				return fail("Message is required");
			}
			e.body = text;
			return json(new JSONObject().put("success", true).put("reply", entryJson(e, false)).toString());
		}
		if((m = FORUM_FAV.matcher(path)).matches() && get) {
			Answer denied = deny(me);
			if(denied != null) {
				return denied;
			}
			Forum f = forums.get(Integer.parseInt(m.group(1)));
			if(f == null) {
				return fail("Forum not found");
			}
			if(m.group(2).equals("favorite")) {
				me.favForums.add(f.id);
			} else {
				me.favForums.remove(f.id);
			}
			return json(OK);
		}
		if((m = POST_FAV.matcher(path)).matches() && get) {
			Answer denied = deny(me);
			if(denied != null) {
				return denied;
			}
			Post p = posts.get(Integer.parseInt(m.group(1)));
			if(p == null) {
				return fail("Post not found");
			}
			if(m.group(2).equals("favorite")) {
				me.favPosts.add(p.id);
			} else {
				me.favPosts.remove(p.id);
			}
			return json(OK);
		}
		if((m = POST_ABUSE.matcher(path)).matches() && get) {
			Answer denied = deny(me);
			if(denied != null) {
				return denied;
			}
			Post p = post(m.group(1), m.group(2));
			if(p == null) {
				return fail("Post not found");
			}
			p.reporters.add(me.id);
			return json(OK);
		}
		if((m = REPLY_ABUSE.matcher(path)).matches() && get) {
			Answer denied = deny(me);
			if(denied != null) {
				return denied;
			}
			Entry e = entries.get(Integer.parseInt(m.group(1)));
			if(e == null) {
				return fail("Reply not found");
			}
			e.reporters.add(me.id);
			return json(OK);
		}
		return fail(404, "Not found");
	}

	/** Writes need a known token; a blocked user gets 403. */
	static Answer deny(User me) {
		if(me == null) {
			return fail("Please log in first");
		}
		if(me.blocked) {
			return new Answer(403, "text/plain", "Blocked");
		}
		return null;
	}

	Post post(String forumId, String postId) {
		Post p = posts.get(Integer.parseInt(postId));
		return p != null && p.forumId == Integer.parseInt(forumId) ? p : null;
	}

	Entry addEntry(Post p, User u, String body, String at) {
		Entry e = new Entry();
		e.id = nextEntry++;
		e.post = p;
		e.user = u;
		e.body = body;
		e.createdAt = at;
		p.entries.add(e);
		entries.put(e.id, e);
		return e;
	}

	static int page(Map<String, String> q) {
		try {
			return Math.max(1, Integer.parseInt(q.get("page")));
		} catch (Exception e) {
			return 1;
		}
	}

	static int numPages(int total) {
		return (total + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	static <T> List<T> slice(List<T> all, int page) {
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	String forumList(User me) throws JSONException {
		JSONArray cats = new JSONArray();
		JSONArray list = new JSONArray();
		for(Map.Entry<Integer, String> c : categories.entrySet()) {
			cats.put(new JSONObject().put("forum_category", new JSONObject().put("id", c.getKey()).put("name", c.getValue())));
		}
		for(Forum f : forums.values()) {
			JSONObject o = forumJson(f);
			o.put("is_favorite", me != null && me.favForums.contains(f.id));
			o.put("favorited_count", favoritedCount(f));
			list.put(new JSONObject().put("forum", o));
		}
		return new JSONObject().put("forum_categories", cats.toString()).put("forums", list.toString()).toString();
	}

	JSONObject forumJson(Forum f) throws JSONException {
		int count = 0;
		for(Post p : posts.values()) {
			if(p.forumId == f.id) {
				count++;
			}
		}
		return new JSONObject().put("id", f.id).put("name", f.name).put("posts_count", count).put("forum_category_id", f.categoryId);
	}

	int favoritedCount(Forum f) {
		int n = 0;
		for(User u : users.values()) {
			if(u.favForums.contains(f.id)) {
				n++;
			}
		}
		return n;
	}

	String postList(Forum f, User me, int page) throws JSONException {
		List<Post> all = new ArrayList<Post>();
		for(Post p : posts.values()) {
			if(p.forumId == f.id) {
				all.add(p);
			}
		}
		Collections.sort(all, new Comparator<Post>() {
			public int compare(Post a, Post b) {
				return Long.compare(b.activity, a.activity);
			}
		});
		JSONArray out = new JSONArray();
		for(Post p : slice(all, page)) {
			out.put(new JSONObject().put("post", postJson(p, me, false)));
		}
		return new JSONObject().put("num_pages", numPages(all.size())).put("posts", out.toString()).toString();
	}

	String replyList(Post p, int page) throws JSONException {
		JSONArray out = new JSONArray();
		for(Entry e : slice(p.entries, page)) {
			out.put(new JSONObject().put("reply", entryJson(e, false)));
		}
		return new JSONObject().put("num_pages", numPages(p.entries.size())).put("replies", out.toString()).toString();
	}

	JSONObject postJson(Post p, User me, boolean withForum) throws JSONException {
		Entry last = p.entries.size() > 1 ? p.entries.get(p.entries.size() - 1) : null;
		JSONObject o = new JSONObject().put("id", p.id).put("forum_id", p.forumId).put("user_id", p.user.id).put("title", p.title)
				.put("body", p.entries.get(0).body).put("author_username", p.user.username).put("created_at", p.createdAt)
				.put("replied_at", last == null ? JSONObject.NULL : last.createdAt)
				.put("replied_by", last == null ? JSONObject.NULL : last.user.id)
				.put("replied_by_username", last == null ? JSONObject.NULL : last.user.username).put("replies_count", p.entries.size())
				.put("last_reply_id", last == null ? JSONObject.NULL : last.id).put("abusive_tracking_records_count", p.reporters.size())
				.put("is_favorite", me != null && me.favPosts.contains(p.id));
		if(withForum) {
			o.put("forum_json", forumRef(p.forumId));
		}
		return o;
	}

	JSONObject entryJson(Entry e, boolean mine) throws JSONException {
		JSONObject o = new JSONObject().put("id", e.id).put("post_id", e.post.id).put("forum_id", e.post.forumId).put("user_id", e.user.id)
				.put("author_username", e.user.username).put("body", e.body).put("created_at", e.createdAt).put("assigned_photo_json", JSONObject.NULL);
		if(mine) {
			o.put("forum_json", forumRef(e.post.forumId));
			o.put("post_json", new JSONObject().put("post", postJson(e.post, null, false)).toString());
		}
		return o;
	}

	String forumRef(int forumId) throws JSONException {
		Forum f = forums.get(forumId);
		return new JSONObject().put("forum", new JSONObject().put("id", f.id).put("name", f.name).put("forum_category_id", f.categoryId)).toString();
	}

	String mine(User me) throws JSONException {
		List<Post> own = new ArrayList<Post>();
		List<Post> fav = new ArrayList<Post>();
		List<Entry> replies = new ArrayList<Entry>();
		JSONArray favForums = new JSONArray();
		if(me != null) {
			for(Post p : posts.values()) {
				if(p.user == me) {
					own.add(0, p);
				}
				for(Entry e : p.entries) {
					if(e.user == me && p.entries.get(0) != e) {
						replies.add(e);
					}
				}
			}
			Collections.sort(replies, new Comparator<Entry>() {
				public int compare(Entry a, Entry b) {
					return b.id - a.id;
				}
			});
			for(Integer id : me.favPosts) {
				if(posts.containsKey(id)) {
					fav.add(posts.get(id));
				}
			}
			for(Integer id : me.favForums) {
				favForums.put(new JSONObject().put("forum", forumJson(forums.get(id))));
			}
		}
		JSONArray ownOut = new JSONArray();
		JSONArray favOut = new JSONArray();
		JSONArray repOut = new JSONArray();
		for(Post p : slice(own, 1)) {
			ownOut.put(new JSONObject().put("post", postJson(p, me, true)));
		}
		for(Post p : slice(fav, 1)) {
			favOut.put(new JSONObject().put("post", postJson(p, me, true)));
		}
		for(Entry e : slice(replies, 1)) {
			repOut.put(new JSONObject().put("reply", entryJson(e, true)));
		}
		return new JSONObject().put("forum_posts_total", own.size()).put("forum_posts", ownOut.toString()).put("forum_posts_num_pages", numPages(own.size()))
				.put("forum_replies_total", replies.size()).put("forum_replies", repOut.toString()).put("forum_replies_num_pages", numPages(replies.size()))
				.put("favorite_posts_total", fav.size()).put("favorite_posts", favOut.toString()).put("favorite_posts_num_pages", numPages(fav.size()))
				.put("favorite_forums", favForums.toString()).toString();
	}

	static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A string value of a request object; missing or null gives null. */
	static String str(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	/** The object under key in a request body; an unreadable body or a missing key gives an empty object. */
	static JSONObject field(String body, String key) {
		JSONObject o = null;
		try {
			o = new JSONObject(body).optJSONObject(key);
		} catch (Exception e) {
			// read as an empty object
		}
		return o == null ? new JSONObject() : o;
	}

	static final String TOS = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms of Use</title></head><body>"
			+ "<h1>Terms of Use</h1>"
			+ "<p>By using the community you agree to these terms.</p>"
			+ "<p>Be kind and respectful. Do not post abusive or illegal content or other people's private data.</p>"
			+ "<p>Posts are shared with other members. Content reported as abusive may be removed and accounts may be blocked.</p>"
			+ "<p>Information in the community is not medical advice. Ask a doctor about your health.</p>"
			+ "</body></html>";
}
