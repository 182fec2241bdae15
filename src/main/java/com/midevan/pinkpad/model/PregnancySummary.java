/*
 * Turns a due date into pregnancy figures once, in the constructor. It places the last menstrual
 * period 280 days earlier, counts days remaining and days pregnant against today with the time
 * removed, then derives weeks, the day within the week and the trimester. The text methods only
 * map those stored numbers, or a passed trimester, to localized strings, so the results reflect
 * the day the object was built.
 */
package com.midevan.pinkpad.model;

import android.content.Context;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.util.DateUtils;

import java.util.Date;

/**
 * Examines the due date and provides pregnancy summary information
 *
 */
public class PregnancySummary {
	
	protected static final long ONE_DAY_IN_MSECS = 86400000L;
	/**
	 * 280 days times ONE_DAY_IN_MSECS (280 x 86400000 = 24192000000).
	 */
	protected static final long PREGNANCY_LENGTH_IN_MSECS = 24192000000L; // 40 weeks
		
	protected Context context;
	protected Date dueDate; //Due date / delivery date
	protected Date lastMenstrualPeriod;
	protected int daysRemaining = 0;
	protected int daysPregnant = 0;
	protected int weeksPregnant = 0;
	protected int weeksPregnantDays = 0;
	protected int trimester = 0;
	
	public PregnancySummary(Context context, Date dueDate) {
		this.context = context;
		
		Date todayWithoutTime = DateUtils.removeTime(new Date());

		this.dueDate = dueDate;
		lastMenstrualPeriod = new Date(this.dueDate.getTime() - PregnancySummary.PREGNANCY_LENGTH_IN_MSECS);
		// Integer division truncates, so a due date 10 days after today's midnight gives 10, and a
		// past due date gives a negative count.
		daysRemaining = (int) ((dueDate.getTime() - todayWithoutTime.getTime())
				/ PregnancySummary.ONE_DAY_IN_MSECS);

		// Adding one day makes the LMP day itself day 1: today equal to the LMP gives 1, and
		// fifteen days later gives 16.
		daysPregnant = (int) ((todayWithoutTime.getTime() - lastMenstrualPeriod.getTime()
				+ PregnancySummary.ONE_DAY_IN_MSECS)
				/ PregnancySummary.ONE_DAY_IN_MSECS);
		
		
		if (daysPregnant < 0) {
			weeksPregnant = 0;
		} else {
			weeksPregnant = (daysPregnant / 7);
		}

		// Any count past week 40 collapses to the marker 41; for example, daysPregnant 300 gives
		// 42, which becomes 41.
		if (weeksPregnant > 40) {
			weeksPregnant = 41;
		}
		
		// The day within the week runs 1 to 7 for non-negative counts: daysPregnant 16 gives week
		// 2, day 3 (16 % 7 + 1). Negative counts give a non-positive value, which the week-0 reset
		// below clears.
		weeksPregnantDays = daysPregnant % 7 + 1;

		if (weeksPregnant == 41) {
			weeksPregnantDays = 0;
		}
		
		if (weeksPregnant == 0) {
			weeksPregnantDays = 0;
		}
		
		trimester = trimesterForWeek(weeksPregnant);
		
	}
	
	
	/**
	 * Weeks 1-12 map to 1, weeks 13-27 to 2, and anything over 27 (including the 41 marker) to 3;
	 * 0 and negative values fall through to 0.
	 */
	protected int trimesterForWeek(int theWeeksPregnant) {
		int theTrimester = 0;
		if (theWeeksPregnant == 0) {
			theTrimester = 0;
		} else if (theWeeksPregnant > 0 && theWeeksPregnant < 13) {
			theTrimester = 1;
		} else if (theWeeksPregnant >= 13 && theWeeksPregnant <= 27) {
			theTrimester = 2;
		} else if (theWeeksPregnant > 27) {
			theTrimester = 3;
		}
		
		return theTrimester;
	}
	
	/**
	 * Returns i.e. 10 weeks and 2 days or 41 Weeks or 8 Weeks
	 */
	public String weeksAndDaysText() {
		
		String weeksAndDaysText;
		// Weeks 0 and 1 (fewer than 14 counted days) are reported as not yet pregnant before any
		// other case is checked.
		if(weeksPregnant < 2) {
			weeksAndDaysText = context.getString(R.string.not_yet_pregnant);
		} else if (weeksPregnant == 41) {
			weeksAndDaysText = context.getString(R.string.week_41_and_beyond);
		} else if (weeksPregnantDays != 0) {  
			weeksAndDaysText = context.getString(R.string.week_day_number,weeksPregnant,weeksPregnantDays);  				
		} else {
			weeksAndDaysText = context.getString(R.string.week_number, weeksPregnant);
		}
		
		return weeksAndDaysText;
	} 
	
	/**
	 * Returns i.e. 6 more days, or Delivery Date, or Past Due Date or Nine More Months
	 */
	public String daysRemainingText() {
		String daysRemainingText;
		 
		if (daysRemaining < 0) {
			daysRemainingText = context.getString(R.string.past_due_date);  
		} else if (daysRemaining == 0) {
			daysRemainingText = context.getString(R.string.delivery_date);  
		} else if (daysRemaining > 280) {
			daysRemainingText = context.getString(R.string.nine_more_months);  
		} else {
			daysRemainingText = context.getString(R.string.num_more_days,daysRemaining);  
		}
		
		return daysRemainingText;
	} 
	
	/**
	 * Trimester Text
	 */
	public String trimesterText(int theTrimester) {
		String theTrimesterText;
		 
		if (theTrimester == 1) {
			theTrimesterText = context.getString(R.string.first_trimester);  
		} else if (theTrimester == 2) {
			theTrimesterText = context.getString(R.string.second_trimester);  
		} else if (theTrimester == 3) {
			theTrimesterText = context.getString(R.string.third_trimester);  
		} else {
			theTrimesterText = context.getString(R.string.check_due_date);  
		}
		
		return theTrimesterText;
	}
	
	/**
	 * Short trimester text
	 */
	public String shortTrimesterText(int theTrimester) {
		String theTrimesterText;
		 
		if (theTrimester == 1) {
			theTrimesterText = context.getString(R.string.first_tri);  
		} else if (theTrimester == 2) {
			theTrimesterText = context.getString(R.string.second_tri);  
		} else if (theTrimester == 3) {
			theTrimesterText = context.getString(R.string.third_tri);  
		} else {
			theTrimesterText = context.getString(R.string.check_due_date);  
		}
		
		return theTrimesterText;
	}
	
	public int getDaysPregnant() {
		return daysPregnant;
	}
	
	public int getDaysRemaining() {
		return daysRemaining;
	}
	public int getWeeksPregnant() {
		return weeksPregnant;
	}
	public Date getLastMenstrualPeriod() {
		return lastMenstrualPeriod;
	}
	public Date getDueDate() {
		return dueDate;
	}
	public int getWeeksPregnantDays() {
		return weeksPregnantDays;
	}
	
	public int getTrimester() {
		return trimester;
	}
	
	

}
