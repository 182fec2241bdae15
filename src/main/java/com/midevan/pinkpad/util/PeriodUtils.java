package com.midevan.pinkpad.util;

import android.content.Context;

import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Period;
import com.midevan.pinkpad.model.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Cycle figures worked out from the recorded periods and the cycle settings: the lengths to use,
 * their averages, the predicted periods and the fertile windows. Days are at local midnight.
 */
public class PeriodUtils {

	/**
	 * True once at least one period is recorded, so getLastPeriod is not null.
	 */
	public static boolean canCalculateInfo() {
		return PinkPadDB.hasAtLeastOnePeriod();
	}

	/**
	 * The period with the latest start, or null.
	 */
	public static Period getLastPeriod() {
		return PinkPadDB.loadLastPeriod();
	}

	/**
	 * The rounded average when "use averages" is on and there is one, else the preference. The
	 * same rule holds for the period and luteal phase lengths below.
	 */
	public static int getCycleLength(Context context) {
		Preferences prefs = PinkPadDB.getPreferences(context);
		if (prefs.isUseAverages()) {
			float average = getAverageCycleLength(context);
			if (average > 0)
				return Math.round(average);
		}
		return prefs.getCycleLength();
	}

	public static int getPeriodLength(Context context) {
		Preferences prefs = PinkPadDB.getPreferences(context);
		if (prefs.isUseAverages()) {
			float average = getAveragePeriodLength(context);
			if (average > 0)
				return Math.round(average);
		}
		return prefs.getPeriodLength();
	}

	public static int getLutealPhaseLength(Context context) {
		Preferences prefs = PinkPadDB.getPreferences(context);
		if (prefs.isUseAverages()) {
			float average = getAverageLutealPhaseLength(context);
			if (average > 0)
				return Math.round(average);
		}
		return prefs.getLutealPhaseLength();
	}

	/**
	 * Average days from one start to the next over the most recent periodsToAverage cycles, leaving
	 * out cycles longer than ignoreCycleLength or shorter than ignoreCycleLengthBelow (each when
	 * above 0). 0 when there is none.
	 */
	public static float getAverageCycleLength(Context context) {
		Preferences prefs = PinkPadDB.getPreferences(context);
		List<Integer> lengths = new ArrayList<Integer>();
		List<Period> cycles = PinkPadDB.loadCycles();
		if (cycles != null) {
			for (Period cycle : cycles) {
				int length = DateUtils.differenceInDaysBetweenDates(cycle.getStartDate(), cycle.getEndDate());
				if ((prefs.getIgnoreCycleLength() <= 0 || length <= prefs.getIgnoreCycleLength())
						&& (prefs.getIgnoreCycleLengthBelow() <= 0 || length >= prefs.getIgnoreCycleLengthBelow()))
					lengths.add(length);
			}
		}
		return averageOfMostRecent(lengths, prefs.getPeriodsToAverage());
	}

	/**
	 * Average days of the most recent periodsToAverage periods, both ends counted. 0 when there is
	 * none.
	 */
	public static float getAveragePeriodLength(Context context) {
		Preferences prefs = PinkPadDB.getPreferences(context);
		List<Integer> lengths = new ArrayList<Integer>();
		for (Period period : PinkPadDB.loadPeriods(true)) {
			lengths.add(DateUtils.differenceInDaysBetweenDates(period.getStartDate(), period.getEndDate()) + 1);
		}
		return averageOfMostRecent(lengths, prefs.getPeriodsToAverage());
	}

	/**
	 * Average days from the first recorded ovulation of a cycle to the next period start, over the
	 * most recent periodsToAverage cycles that have one, leaving out phases longer than
	 * ignoreLutealsBeyond (when above 0). 0 when there is none.
	 */
	public static float getAverageLutealPhaseLength(Context context) {
		Preferences prefs = PinkPadDB.getPreferences(context);
		List<Integer> lengths = new ArrayList<Integer>();
		List<Period> cycles = PinkPadDB.loadCycles();
		if (cycles != null) {
			List<Date> ovulationDates = PinkPadDB.loadOvulationDates();
			for (Period cycle : cycles) {
				Date ovulation = firstDateBetween(ovulationDates, cycle.getStartDate(), cycle.getEndDate());
				if (ovulation != null) {
					int length = DateUtils.differenceInDaysBetweenDates(ovulation, cycle.getEndDate());
					if (prefs.getIgnoreLutealsBeyond() <= 0 || length <= prefs.getIgnoreLutealsBeyond())
						lengths.add(length);
				}
			}
		}
		return averageOfMostRecent(lengths, prefs.getPeriodsToAverage());
	}

	/**
	 * The periods expected after the last recorded one, oldest first: one every cycle length from
	 * its start, each lasting the period length, until a start lies a year past today. The first
	 * is kept even when it is already past (the period is late). Empty without a period or with a
	 * cycle length below 1.
	 */
	public static List<Period> predictFuturePeriods(Context context) {
		List<Period> futurePeriods = new ArrayList<Period>();
		Period lastPeriod = getLastPeriod();
		int cycleLength = getCycleLength(context);
		if (lastPeriod == null || cycleLength < 1)
			return futurePeriods;
		int periodLength = getPeriodLength(context);

		Calendar limit = DateUtils.getCalendarWithoutTime();
		limit.setTime(DateUtils.todayWithoutTime());
		limit.add(Calendar.YEAR, 1);
		Date start;
		int k = 1;
		do {
			start = DateUtils.addToDate(lastPeriod.getStartDate(), k * cycleLength);
			Period period = new Period();
			period.setStartDate(start);
			period.setEndDate(DateUtils.addToDate(start, periodLength - 1));
			futurePeriods.add(period);
			k++;
		} while (start.getTime() <= limit.getTimeInMillis());
		return futurePeriods;
	}

	/**
	 * The 7 days of one fertile window, ascending: with direction 1 the first window that has not
	 * ended before date, otherwise the last window that began on or before it. The windows are
	 * those of PeriodCalendar: for each period start after the first (recorded, then predicted),
	 * ovulation is the first recorded one since the previous start, else the start minus the
	 * luteal phase length; the window runs from 5 days before ovulation to 1 day after. Null when
	 * there is none.
	 */
	public static List<Date> getFertileDaysNearDate(Context context, Date date, int direction) {
		List<Date> starts = new ArrayList<Date>();
		for (Period period : PinkPadDB.loadPeriods(true)) {
			starts.add(period.getStartDate());
		}
		for (Period period : predictFuturePeriods(context)) {
			starts.add(period.getStartDate());
		}
		List<Date> ovulationDates = PinkPadDB.loadOvulationDates();
		int lutealPhaseLength = getLutealPhaseLength(context);

		Date windowStart = null;
		for (int i = 1; i < starts.size(); i++) {
			Date ovulation = firstDateBetween(ovulationDates, starts.get(i - 1), starts.get(i));
			if (ovulation == null)
				ovulation = DateUtils.subtractFromDate(starts.get(i), lutealPhaseLength);
			Date first = DateUtils.subtractFromDate(ovulation, 5);
			if (direction == 1) {
				if (DateUtils.addToDate(ovulation, 1).getTime() >= date.getTime()) {
					windowStart = first;
					break;
				}
			} else if (first.getTime() <= date.getTime()) {
				windowStart = first;
			}
		}
		if (windowStart == null)
			return null;

		List<Date> fertileDays = new ArrayList<Date>();
		for (int day = 0; day < 7; day++) {
			fertileDays.add(DateUtils.addToDate(windowStart, day));
		}
		return fertileDays;
	}

	/**
	 * The earliest date from start to end, both included, or null.
	 */
	protected static Date firstDateBetween(List<Date> dates, Date start, Date end) {
		Date first = null;
		for (Date date : dates) {
			if (date.getTime() >= start.getTime() && date.getTime() <= end.getTime()
					&& (first == null || date.before(first)))
				first = date;
		}
		return first;
	}

	/**
	 * The mean of the last count values (all of them when count is below 1), or 0 for none.
	 */
	protected static float averageOfMostRecent(List<Integer> values, int count) {
		int from = (count > 0 && count < values.size()) ? values.size() - count : 0;
		if (values.size() - from == 0)
			return 0;
		int sum = 0;
		for (int i = from; i < values.size(); i++) {
			sum += values.get(i);
		}
		return (float) sum / (values.size() - from);
	}
}
