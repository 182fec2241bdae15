/*
 * Lists all saved journals and returns to the calendar at the date of the one tapped. onCreate
 * picks a tablet or phone layout and prepares the progress dialog; onResume calls getJournals
 * every time the screen becomes visible, so edits made elsewhere show on return. getJournals reads
 * from PinkPadDB on the calling thread and toggles between the list and the empty-state view.
 */
package com.midevan.pinkpad.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.adapters.JournalAdapter;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.List;

public class JournalActivity extends ListActivity {

	private static final String TAG = "JournalActivity";

	ProgressDialog pd;

	List<Journal> journalsList;

	LinearLayout noDataText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Normal-density tablets get the xlarge layout; both layouts must provide noDataText and
		// the list view.
		if (ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.journal_xlarge);
		} else {
			setContentViewWithGCRetry(R.layout.journal);
		}

		noDataText = (LinearLayout) findViewById(R.id.noDataText);
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.please_wait));
	}

	@Override
	public void onResume() {
		super.onResume();
		getJournals();
	}

	public void getJournals() {
		pd.show();

		// The read runs synchronously, so the progress dialog is shown and dismissed within this
		// one call.
		journalsList = PinkPadDB.getAllJournals();

		if (journalsList != null && journalsList.size() > 0) {
			getListView().setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
		}

		int length = journalsList.size();

		// An adapter is set only when there is at least one journal; otherwise the empty-state
		// view is what the user sees.
		if (length > 0) {
			setListAdapter(new JournalAdapter(this, journalsList));
		}

		pd.dismiss();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Journal selectedJournal = journalsList.get(position);
		String dateString = DateUtils
				.dateStringAsMonthDayAndYear(selectedJournal.getJournalDate());

		// Go back to the calendar screen for the selected journal's date
		Intent goToDayViewScreen = new Intent(this, CalendarActivity.class);
		goToDayViewScreen.putExtra("FROMMONTHCLASS", true);
		goToDayViewScreen.putExtra("DATE", dateString);
		// CLEAR_TOP returns to an existing calendar screen rather than stacking a new one, and the
		// transition overrides suppress animation on both the start and the finish.
		goToDayViewScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(goToDayViewScreen);
		ViewUtils.overridePendingTransition(this);

		this.finish();
		ViewUtils.overridePendingTransition(this);
	}

	/**
	 * If inflating the layout throws anything, garbage collection and finalization run once and
	 * inflation is retried a single time; a second failure propagates.
	 */
	protected void setContentViewWithGCRetry(int layoutId) {
		try {
			setContentView(layoutId);
		} catch (Throwable gcError) {
			System.gc();
			System.runFinalization();
			System.gc();
			setContentView(layoutId);
		}
	}

}
