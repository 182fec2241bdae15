/*
 * Builds one list row as a LinearLayout in one of four shapes, chosen by which constructor is
 * called. The shapes are an inflated header strip holding a single white title, a post summary
 * (title, body, author beside a reply count, and a date line), that same summary under a "Forum: "
 * line, and an inflated layout showing a post together with one reply. Every constructor calls
 * adjustFontSizes before anything else, so the size fields it may raise are already final when
 * setTextSize reads them.
 */
package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.ViewUtils;

public class PostsDetailsView extends LinearLayout {

	//changing the size of our text
	protected int titleSize = 20;
	/**
	 * Sizes are in scaled pixels because every setTextSize call uses COMPLEX_UNIT_SP;
	 * adjustFontSizes replaces these phone values, e.g. postTitleSize 15 becomes 22.
	 */
	protected int postTitleSize = 15;
	protected int bodySize = 13;
	protected int subtextSize = 11;
	protected int forumTitleSize = 12;

	/**
	 * Each constructor fills only the fields its shape uses: tvForumTitle stays null after the
	 * header and plain summary constructors, and in the reply constructor tvReplies holds the
	 * reply text rather than a count.
	 */
	private TextView tvTitle;
	private TextView tvBody;
	private TextView tvAuthor;
	private TextView tvReplies;
	private TextView tvCreatedAt;
	private TextView tvForumTitle;

	/**
	 * Header row: text is its only content, drawn white at titleSize on the inflated header
	 * layout, which is the xlarge variant when ViewUtils.isNormalDensityTablet is true.
	 */
	public PostsDetailsView(Activity context, String text) {
		super(context);

		adjustFontSizes(context);

		LayoutInflater mInflater = LayoutInflater.from(context);

		View headerView;
		if (ViewUtils.isNormalDensityTablet(context)){
			headerView = mInflater.inflate(R.layout.forum_header_xlarge, null);
		} else {
			headerView = mInflater.inflate(R.layout.forum_header, null);
		}
		tvTitle = (TextView) headerView.findViewById(R.id.title);
		tvTitle.setText(text);
		// Called after inflation, so this size and the padding and colour below override whatever
		// the layout file gives the title view.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		tvTitle.setPadding(10, 10, 0, 10);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setId(9);

		// Only the view with id forum_header is added to this row, so the title set above shows
		// only if it lies inside that view.
		LinearLayout linLayout = (LinearLayout) headerView.findViewById(R.id.forum_header);
		// add everything
		addView(linLayout);

	}

	/**
	 * Summary row: a bold one-line title at postTitleSize, a one-line body, the author and reply
	 * count side by side, then createdAt in italics. When the count is present it reads "<replies>
	 * replies "; the list adapter passes "no" for posts without replies.
	 */
	public PostsDetailsView(Activity context, String title, String body, String author, String createdAt, String replies) {
		super(context);

		adjustFontSizes(context);

		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, postTitleSize);
		tvTitle.setPadding(10, 0, 10, 0);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setText(title);
		//if the title is long show the beginning then ...
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);

		tvTitle.setId(9);
		tvTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);


		tvBody = new TextView(context);
		tvBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodySize);
		tvBody.setPadding(10, 0, 20, 0);
		tvBody.setTextColor(Color.BLACK);
		tvBody.setText(body);
		tvBody.setSingleLine(true);
		tvBody.setEllipsize(TextUtils.TruncateAt.END);
		tvBody.setId(9);

		// tvAuthor's id 9 is what tvReplies is placed RIGHT_OF. Changing that id without changing
		// repliesParams breaks the pairing.
		tvAuthor = new TextView(context, null, R.attr.com_text);
		tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
		tvAuthor.setId(9);
		tvAuthor.setPadding(10, 0, 0, 0);
		tvAuthor.setText("Author: " + author);

		tvReplies = new TextView(context, null, R.attr.com_text);
		tvReplies.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
		tvReplies.setId(11);
		tvReplies.setPadding(0, 0, 10, 0);
		tvReplies.setGravity(Gravity.RIGHT);
		tvReplies.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		// A null or empty count leaves tvReplies without text, so the right-hand part of the row
		// stays blank.
		if(replies != null && !replies.equals("")){
			tvReplies.setText(replies +" replies ");
		}


		RelativeLayout relLayout = new RelativeLayout(context);
		// Author gets 3/5 and replies 2/5 of GlobalConfig.width using integer division: width 480
		// gives 288 and 192; width 481 also gives 288 and 192, leaving one pixel over.
		RelativeLayout.LayoutParams authorParams = new RelativeLayout.LayoutParams(3 * GlobalConfig.width / 5, RelativeLayout.LayoutParams.WRAP_CONTENT);
		authorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relLayout.addView(tvAuthor, authorParams);

		RelativeLayout.LayoutParams repliesParams = new RelativeLayout.LayoutParams(2 * GlobalConfig.width / 5, RelativeLayout.LayoutParams.WRAP_CONTENT);
		repliesParams.addRule(RelativeLayout.RIGHT_OF, tvAuthor.getId());
		relLayout.addView(tvReplies, repliesParams);

		tvCreatedAt = new TextView(context, null, R.attr.com_text);
		tvCreatedAt.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
		tvCreatedAt.setPadding(10, 0, 0, 10);
		tvCreatedAt.setText(createdAt);
		tvCreatedAt.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);

		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(VERTICAL);
		// Minimum height is 18 px and minimum width is GlobalConfig.width, so a row with short or
		// empty texts still spans that width.
		linLayout.setMinimumHeight(18);
		linLayout.setMinimumWidth(GlobalConfig.width);

		// add everything
		addView(linLayout);

		// The order of these addView calls is the top-to-bottom order on screen.
		linLayout.addView(tvTitle);
		linLayout.addView(tvBody);
		linLayout.addView(relLayout);
		linLayout.addView(tvCreatedAt);
	}

	/**
	 * Same layout as the summary row, with a "Forum: " line on top. The title here uses titleSize
	 * rather than postTitleSize.
	 */
	public PostsDetailsView(Activity context, String forumTitle, String title, String body, String author, String createdAt, String replies) {
		super(context);

		adjustFontSizes(context);

		// The forum line carries the "Forum: " prefix, is set bold at forumTitleSize, and is
		// ellipsized to one line like the title.
		tvForumTitle = new TextView(context);
		tvForumTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, forumTitleSize);
		tvForumTitle.setPadding(10, 0, 10, 0);
		tvForumTitle.setTextColor(Color.BLACK);
		tvForumTitle.setText("Forum: " + forumTitle);
		//if the title is long show the beginning then ...
		tvForumTitle.setSingleLine(true);
		tvForumTitle.setEllipsize(TextUtils.TruncateAt.END);

		tvForumTitle.setId(9);
		tvForumTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);


		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		tvTitle.setPadding(10, 0, 10, 0);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setText(title);
		//if the title is long show the beginning then ...
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);

		tvTitle.setId(9);
		tvTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);


		tvBody = new TextView(context);
		tvBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodySize);
		tvBody.setPadding(10, 0, 20, 0);
		tvBody.setTextColor(Color.BLACK);
		tvBody.setText(body);
		tvBody.setSingleLine(true);
		tvBody.setEllipsize(TextUtils.TruncateAt.END);
		tvBody.setId(9);

		tvAuthor = new TextView(context, null, R.attr.com_text);
		tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
		tvAuthor.setId(9);
		tvAuthor.setPadding(10, 0, 0, 0);
		tvAuthor.setText("Author: " + author);

		tvReplies = new TextView(context, null, R.attr.com_text);
		tvReplies.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
		tvReplies.setId(11);
		tvReplies.setPadding(0, 0, 10, 0);
		tvReplies.setGravity(Gravity.RIGHT);
		tvReplies.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		if(replies != null && !replies.equals("")){
			tvReplies.setText(replies +" replies ");
		}


		RelativeLayout relLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams authorParams = new RelativeLayout.LayoutParams(3 * GlobalConfig.width / 5, RelativeLayout.LayoutParams.WRAP_CONTENT);
		authorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relLayout.addView(tvAuthor, authorParams);

		RelativeLayout.LayoutParams repliesParams = new RelativeLayout.LayoutParams(2 * GlobalConfig.width / 5, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// RIGHT_OF resolves only among relLayout's own children. tvForumTitle, tvTitle and tvBody
		// also carry id 9 but sit in linLayout, so the rule still pairs with tvAuthor.
		repliesParams.addRule(RelativeLayout.RIGHT_OF, tvAuthor.getId());
		relLayout.addView(tvReplies, repliesParams);

		tvCreatedAt = new TextView(context, null, R.attr.com_text);
		tvCreatedAt.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
		tvCreatedAt.setPadding(10, 0, 0, 10);
		tvCreatedAt.setText(createdAt);
		tvCreatedAt.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);

		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(VERTICAL);
		linLayout.setMinimumHeight(18);
		linLayout.setMinimumWidth(GlobalConfig.width);

		// add everything
		addView(linLayout);

		// The forum line goes first, then the same four rows as in the summary shape.
		linLayout.addView(tvForumTitle);
		linLayout.addView(tvTitle);
		linLayout.addView(tvBody);
		linLayout.addView(relLayout);
		linLayout.addView(tvCreatedAt);
	}

	/**
	 * Post-with-reply row: every TextView is taken from the my_replies layout, so sizes and
	 * colours are the layout's own and not the size fields. The replier gets the same "Author: "
	 * prefix as the post author, and repliedAt gets a "Replied " prefix.
	 */
	public PostsDetailsView(Activity context, String forumTitle, String title, String body, String author, String replyBody, String repliedBy, String repliedAt) {
		super(context);

		adjustFontSizes(context);

		LayoutInflater mInflater = LayoutInflater.from(context);

		View myReplyView = mInflater.inflate(R.layout.my_replies, null);

		tvForumTitle = (TextView) myReplyView.findViewById(R.id.forumTitle);
		tvForumTitle.setText(forumTitle);

		tvTitle = (TextView) myReplyView.findViewById(R.id.postTitle);
		tvTitle.setText(title);

		tvBody = (TextView) myReplyView.findViewById(R.id.postBody);
		tvBody.setText(body);

		tvAuthor = (TextView) myReplyView.findViewById(R.id.postAuthor);
		tvAuthor.setText("Author: " + author);

		tvReplies = (TextView) myReplyView.findViewById(R.id.replyText);
		tvReplies.setText(replyBody);

		TextView tvRepliedBy = (TextView) myReplyView.findViewById(R.id.replyAuthor);
		tvRepliedBy.setText("Author: " + repliedBy);

		tvCreatedAt = (TextView) myReplyView.findViewById(R.id.repliedAt);
		tvCreatedAt.setText("Replied " + repliedAt);

		// Only the replyLayout RelativeLayout is added to this row, so each TextView filled above
		// appears only if it lies inside it.
		RelativeLayout relLayout = (RelativeLayout) myReplyView.findViewById(R.id.replyLayout);
		addView(relLayout);
	}

	/**
	 * Raises every size field to its tablet value when ViewUtils.isNormalDensityTablet is true and
	 * otherwise keeps the phone defaults. It only writes fields, so it must run before any
	 * setTextSize that reads them, as every constructor does.
	 */
	protected void adjustFontSizes(Activity context){
		if (ViewUtils.isNormalDensityTablet(context)){
			titleSize = 30;
			postTitleSize = 22;
			bodySize = 20;
			subtextSize = 17;
			forumTitleSize = 18;
		}
	}

}
