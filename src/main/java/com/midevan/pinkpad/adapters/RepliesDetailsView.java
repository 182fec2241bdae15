/*
 * Builds one reply row as a LinearLayout, in one of two shapes. One is an inflated header strip
 * with a single line of text, which the replies adapter uses for its load-more row. The other is a
 * column of body, author and time, with the thread name on top only at position 0. Each
 * constructor runs adjustFontSizes before applying any size field.
 */
package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.ViewUtils;

public class RepliesDetailsView extends LinearLayout {

	//changing the size of our text
	protected int titleSize = 20;
	/**
	 * Sizes in sp: titleSize is used by the header constructor and postTitleSize for the thread
	 * name line.
	 */
	protected int postTitleSize = 15;
	protected int bodySize = 13;
	protected int subtextSize = 11;

	private TextView tvTitle;
	private TextView tvBody;
	private TextView tvAuthor;
	private TextView tvTime;

		/**
		 * Header row: white text at titleSize on the inflated header, the xlarge variant on
		 * normal-density tablets; only the forum_header view is added to this row.
		 */
		public RepliesDetailsView(Activity context, String text) {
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
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
			tvTitle.setPadding(10, 10, 0, 10);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setText(text);
			tvTitle.setId(9);

			LinearLayout linLayout = (LinearLayout) headerView.findViewById(R.id.forum_header);
			// add everything
			addView(linLayout);

		}

	/**
	 * Position 0 is treated as the opening post, so the name line is shown and the time reads
	 * "created"; any other position omits the name and reads "replied".
	 */
	public RepliesDetailsView(Activity context, String name, String body, String author, 
			String createdAt, int position) {
		super(context);

		adjustFontSizes(context);

		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, postTitleSize);
		tvTitle.setPadding(10, 0, 10, 0);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setText(name);
		tvTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

		tvBody = new TextView(context);
		tvBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodySize);
		// The body is not limited to one line, so long replies wrap in full, unlike the ellipsized
		// body in PostsDetailsView.
		tvBody.setPadding(10, 0, 10, 10);
		tvBody.setTextColor(Color.BLACK);
		tvBody.setText(body);
		tvBody.setId(9);

		tvAuthor = new TextView(context, null, R.attr.com_text);
		tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
		tvAuthor.setId(9);
		tvAuthor.setPadding(10, 0, 0, 0);
		// The label comes from the author string resource rather than a fixed "Author: ".
		tvAuthor.setText(context.getString(R.string.author) + ": " + author);

		tvTime = new TextView(context, null, R.attr.com_text);
		// Replaced in both branches below by the prefixed text.
		tvTime.setText(createdAt);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
		tvTime.setId(11);
		if(position == 0){
			tvTime.setText(context.getString(R.string.created) + " " + createdAt);
		}else{
			tvTime.setText(context.getString(R.string.replied) + " " + createdAt);
		}
		tvTime.setPadding(10, 0, 0, 5); 
		tvTime.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);

		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(VERTICAL);
		linLayout.setMinimumHeight(18);
		linLayout.setMinimumWidth(GlobalConfig.width);

		// add everything
		addView(linLayout);

		// The title view is built for every position but attached only at position 0.
		if(position == 0)
			linLayout.addView(tvTitle);

		linLayout.addView(tvBody);
		linLayout.addView(tvAuthor);
		linLayout.addView(tvTime);
	}

	/**
	 * Raises the four size fields to tablet values when ViewUtils.isNormalDensityTablet is true;
	 * it must run before they are applied, as each constructor does.
	 */
	protected void adjustFontSizes(Activity context){
		if (ViewUtils.isNormalDensityTablet(context)){
			titleSize = 30;
			postTitleSize = 22;
			bodySize = 20;
			subtextSize = 17;
		}
	}
	
}
