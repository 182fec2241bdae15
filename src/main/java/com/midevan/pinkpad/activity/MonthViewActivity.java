package com.midevan.pinkpad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Period;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.PeriodUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The month tab of the calendar: a grid of the month's days (weeks start on Sunday) marking the
 * recorded and predicted period days, the fertile days and ovulation. Tapping a day opens it in
 * the day view.
 */
public class MonthViewActivity extends Activity {

	/** The cells of the grid, week by week. */
	private static final int[] CELL_IDS = {
		R.id.r11, R.id.r12, R.id.r13, R.id.r14, R.id.r15, R.id.r16, R.id.r17,
		R.id.r21, R.id.r22, R.id.r23, R.id.r24, R.id.r25, R.id.r26, R.id.r27,
		R.id.r31, R.id.r32, R.id.r33, R.id.r34, R.id.r35, R.id.r36, R.id.r37,
		R.id.r41, R.id.r42, R.id.r43, R.id.r44, R.id.r45, R.id.r46, R.id.r47,
		R.id.r51, R.id.r52, R.id.r53, R.id.r54, R.id.r55, R.id.r56, R.id.r57,
		R.id.r61, R.id.r62, R.id.r63, R.id.r64, R.id.r65, R.id.r66, R.id.r67
	};

	private static final int[] MONTH_NAMES = {
		R.string.january, R.string.february, R.string.march, R.string.april, R.string.may, R.string.june,
		R.string.july, R.string.august, R.string.september, R.string.october, R.string.november, R.string.december
	};

	/** PeriodCalendar's fertile values 1..7 (6 is ovulation). */
	private static final int[] FERTILE_DRAWABLES = {
		R.drawable.day1, R.drawable.day2, R.drawable.day3, R.drawable.day4, R.drawable.day5,
		R.drawable.ovulation, R.drawable.day7
	};

	/** The first day of the month shown. */
	Date monthStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (ViewUtils.isNormalDensityTablet(this)) {
			setContentView(R.layout.month_view_xlarge);
		} else {
			setContentView(R.layout.month_view);
		}

		// Open on the month of the day last shown in the day view, else this month
		Date activeDate = CalendarActivity.getActiveJournalDate();
		Calendar calendar = DateUtils.getCalendar();
		calendar.setTime(activeDate != null ? activeDate : DateUtils.todayWithoutTime());
		monthStart = DateUtils.getFirstDayOfMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

		Button previousMonth = (Button) findViewById(R.id.left);
		previousMonth.setBackgroundResource(GlobalConfig.previousButtonDrawable);
		previousMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AudioUtils.playCalendarTurnAudio();
				changeMonth(-1);
			}
		});
		Button nextMonth = (Button) findViewById(R.id.right);
		nextMonth.setBackgroundResource(GlobalConfig.nextButtonDrawable);
		nextMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AudioUtils.playCalendarTurnAudio();
				changeMonth(1);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawn on every resume, so days edited in the day tab show when the user comes back.
		setData();
	}

	protected void changeMonth(int numMonths) {
		Calendar calendar = DateUtils.getCalendar();
		calendar.setTime(monthStart);
		monthStart = DateUtils.beginningOfMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR), numMonths);
		setData();
	}

	/**
	 * Fills the title and the grid for monthStart.
	 */
	public void setData() {
		Calendar calendar = DateUtils.getCalendar();
		calendar.setTime(monthStart);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstCell = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		((TextView) findViewById(R.id.month)).setText(getString(MONTH_NAMES[month]) + " " + year);

		// Predicted days first, so that recorded days win where both fall
		Map<Date, Integer> periodDays = new HashMap<Date, Integer>();
		List<Period> predictedPeriods = PeriodUtils.predictFuturePeriods(getApplicationContext());
		if (predictedPeriods != null) {
			for (Period period : predictedPeriods) {
				markDays(periodDays, period, R.drawable.predicted_period);
			}
		}
		for (Period period : PinkPadDB.loadPeriods()) {
			markDays(periodDays, period, R.drawable.period_off);
		}
		Map<Date, Integer> fertileDays = new HashMap<Date, Integer>();
		if (PinkPadDB.getPreferences(getApplicationContext()).isShowFertility()) {
			fertileDays = GlobalConfig.getPeriodCalendar(getApplicationContext()).getFertileDaysForMonth(month, year, 0);
		}

		for (int i = 0; i < CELL_IDS.length; i++) {
			View cell = findViewById(CELL_IDS[i]);
			int dayOfMonth = i - firstCell + 1;
			if (dayOfMonth < 1 || dayOfMonth > numDays) {
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				continue;
			}
			final Date day = DateUtils.addToDate(monthStart, dayOfMonth - 1);
			cell.setVisibility(View.VISIBLE);
			((TextView) cell.findViewById(R.id.date)).setText(String.valueOf(dayOfMonth));
			showMark((ImageView) cell.findViewById(R.id.img1), periodDays.get(day));
			Integer fertileValue = fertileDays.get(day);
			showMark((ImageView) cell.findViewById(R.id.img2), fertileValue == null ? null : FERTILE_DRAWABLES[fertileValue.intValue() - 1]);
			cell.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openDay(day);
				}
			});
		}
	}

	/**
	 * Puts the drawable on every day from the period's start to its end.
	 */
	protected void markDays(Map<Date, Integer> days, Period period, int drawable) {
		for (Date day = period.getStartDate(); day.getTime() <= period.getEndDate().getTime(); day = DateUtils.addToDate(day, 1)) {
			days.put(day, drawable);
		}
	}

	protected void showMark(ImageView image, Integer drawable) {
		if (drawable == null) {
			image.setVisibility(View.INVISIBLE);
		} else {
			image.setImageResource(drawable.intValue());
			image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the calendar's day tab on the given day, as the journal list does.
	 */
	protected void openDay(Date day) {
		Intent goToDayViewScreen = new Intent(this, CalendarActivity.class);
		goToDayViewScreen.putExtra("FROMMONTHCLASS", true);
		goToDayViewScreen.putExtra("DATE", DateUtils.dateStringAsMonthDayAndYear(day));
		goToDayViewScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(goToDayViewScreen);
		ViewUtils.overridePendingTransition(this);

		this.finish();
		ViewUtils.overridePendingTransition(this);
	}
}
