package com.midevan.pinkpad.model;

import android.content.Context;

import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.PeriodUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of period dates, period predictions and fertile days
 *
 */
public class PeriodCalendar {
	public static final int PERIOD_START_DATE_TYPE = 1;
	public static final int PERIOD_END_DATE_TYPE = 2;
	public static final int OVULATED_DATE_TYPE = 3;
	public static final int PREDICTED_OVULATION_DATE_TYPE = 4;
	public static final int PREDICTED_PERIOD_START_DATE_TYPE = 5;
	public static final int PREDICTED_PERIOD_DATE_TYPE = 6;
	
	public static final int FERTILITY_DAY_5_DATE_TYPE = 7;
	public static final int FERTILITY_DAY_4_DATE_TYPE = 8;
	public static final int FERTILITY_DAY_3_DATE_TYPE = 9;
	public static final int FERTILITY_DAY_2_DATE_TYPE = 10;
	public static final int FERTILITY_DAY_1_DATE_TYPE = 11;
	public static final int FERTILITY_DAY_7_DATE_TYPE = 12;
	
	/**
	 * Holds one type per day. Date keys match only on the exact millisecond value, so lookups hit
	 * only when callers use the same time of day as the stored dates.
	 */
	Map<Date, Integer> dates = new HashMap<Date, Integer>();
	List<Period> futureFertilePeriods = new ArrayList<Period>();
	List<Period> pastFertilePeriods = new ArrayList<Period>();
	
	public PeriodCalendar(Context context) {
		populateDates(context);
		
	}
	
	
	protected void populateDates(Context context) {
		//Add all actual periods
		List<Period> periods = PinkPadDB.loadPeriods(true);
		List<Date> ovulationDates = PinkPadDB.loadOvulationDates();
		int lutealPhaseLength = PeriodUtils.getLutealPhaseLength(context);
		
		Date lastPeriodStart = null;
		// Each pass uses the previous entry's start and this entry's start as the window for an
		// ovulation search, so the list order decides the windows.
		for (Period period : periods ) {
			// Period dates are put directly and overwrite anything on that day. Non-period types
			// go through addNonPeriodDateType, which never replaces these.
			dates.put(period.getStartDate(), new Integer(PERIOD_START_DATE_TYPE));			
			
			// A one-day period gets only the start mark, because an end mark on the same key would
			// replace it.
			if (period.getStartDate().getTime() != period.getEndDate().getTime()) {
				dates.put(period.getEndDate(), new Integer(PERIOD_END_DATE_TYPE));	
			}
			
			// The first period has no earlier start, so no ovulation is marked before it.
			if (lastPeriodStart != null) {
				//Look for ovulation dates between the last period start and this period start
				Date actualOvulationDate = findDateBetweenDatesInCollection(ovulationDates,lastPeriodStart, period.getStartDate());
				
				if (actualOvulationDate != null) {
					addNonPeriodDateType(OVULATED_DATE_TYPE,actualOvulationDate);
					addFertilityDatesAroundOvulationDate(actualOvulationDate);
					
				} else {	
	                //No actual ovulation, estimate the ovulation date from the period start date.
					Date nextOvulationDate = DateUtils.subtractFromDate(period.getStartDate(), lutealPhaseLength);
	                addNonPeriodDateType(PREDICTED_OVULATION_DATE_TYPE,nextOvulationDate);
	                //add estimated fertility days around the predicted ovulation date
	    			addFertilityDatesAroundOvulationDate(nextOvulationDate); 
	
				}	
			}	
			
			//set the start date of this period as the last period start for the next iteration
			lastPeriodStart = period.getStartDate(); 
		}		
		
		List<Period> futurePeriods = PeriodUtils.predictFuturePeriods(context);
		// When there are no predictions the calendar holds only actual data.
		if (futurePeriods != null) {
			for (Period period : futurePeriods) {

				Date ppDate = period.getStartDate();
				boolean firstPredictedPeriodDate = true;
				// Start and end days are both included. Only the first day gets the start type.
				while (ppDate.getTime() <= period.getEndDate().getTime()) {
					if (firstPredictedPeriodDate) {
						addNonPeriodDateType(PREDICTED_PERIOD_START_DATE_TYPE,ppDate);
						firstPredictedPeriodDate = false;
					} else {
						addNonPeriodDateType(PREDICTED_PERIOD_DATE_TYPE,ppDate);		
					}
					       
					ppDate = DateUtils.addToDate(ppDate, 1);
				}				
				
				//now we know the last and next period start dates find the ovulation dates
				if (lastPeriodStart != null) {				
					//Look for ovulation dates between the last period start and this period start
					Date actualOvulationDate = findDateBetweenDatesInCollection(ovulationDates,lastPeriodStart, period.getStartDate());
					
					if (actualOvulationDate != null) {
						addNonPeriodDateType(OVULATED_DATE_TYPE,actualOvulationDate);
						addFertilityDatesAroundOvulationDate(actualOvulationDate);
						
					} else {	
		                //No actual ovulation, estimate the ovulation date from the period start date.
						Date nextOvulationDate = DateUtils.subtractFromDate(period.getStartDate(), lutealPhaseLength);
		                addNonPeriodDateType(PREDICTED_OVULATION_DATE_TYPE,nextOvulationDate);
		                //add estimated fertility days around the predicted ovulation date
		    			addFertilityDatesAroundOvulationDate(nextOvulationDate); 
		
					}	
				}
				//set the start date of this period as the last period start for the next iteration
				lastPeriodStart = period.getStartDate(); 
																	
				//add any actual ovulation dates not yet marked as ovulated
				for (Date ovulationDate : ovulationDates ){
					Integer ovulatedNumber = dates.get(ovulationDate);
					//If the ovulation date is already marked as ovulated ignore it		
					if (ovulatedNumber == null || ovulatedNumber.intValue() != OVULATED_DATE_TYPE) {
						addNonPeriodDateType(OVULATED_DATE_TYPE,ovulationDate);	
						addFertilityDatesAroundOvulationDate(ovulationDate);
					}
				}							
			}
		}	
	}
	
	/**
	 * Add a nonperiod date to the date collection (unless a period date already exists there)
	 */
	protected void addNonPeriodDateType(int dateType, Date dateKey) {
		// A later non-period type replaces an earlier one on the same day, so the call order
		// decides overlaps.
		Integer dateKeyInteger = dates.get(dateKey);
		if (dateKeyInteger == null) {
			dates.put(dateKey, new Integer(dateType));
		} else {
			int dateKeyInt = (dateKeyInteger).intValue();
			if (dateKeyInt != PERIOD_START_DATE_TYPE
					&& dateKeyInt != PERIOD_END_DATE_TYPE 
					&& dateKeyInt != PREDICTED_PERIOD_DATE_TYPE
					&& dateKeyInt != PREDICTED_PERIOD_START_DATE_TYPE) {
				dates.put(dateKey, new Integer(dateType));
			} 
		}
	}
	
	/**
	 * Day 0 is the day of ovulation
	 * Day -1 is the day before ovulation
	 * Day -5 is five days before ovulation
	 * Day +1 is the day after ovulation
	 * @param nextOvulation
	 */
	protected void addFertilityDatesAroundOvulationDate(Date nextOvulation) {
		// With ovulation on the 16th, DAY_5 falls on the 15th, down to DAY_1 on the 11th, and
		// DAY_7 on the 17th. The window then runs from the 11th to the 17th. The ovulation day
		// itself is marked by the caller.
		Date today = DateUtils.removeTime(new Date());
		
		Date fertileDayBefore = DateUtils.subtractFromDate(nextOvulation, 1);
		addNonPeriodDateType(FERTILITY_DAY_5_DATE_TYPE,fertileDayBefore);
		fertileDayBefore = DateUtils.subtractFromDate(fertileDayBefore, 1);
		addNonPeriodDateType(FERTILITY_DAY_4_DATE_TYPE,fertileDayBefore);
		fertileDayBefore = DateUtils.subtractFromDate(fertileDayBefore, 1);
		addNonPeriodDateType(FERTILITY_DAY_3_DATE_TYPE,fertileDayBefore);
		fertileDayBefore = DateUtils.subtractFromDate(fertileDayBefore, 1);
		addNonPeriodDateType(FERTILITY_DAY_2_DATE_TYPE,fertileDayBefore);
		fertileDayBefore = DateUtils.subtractFromDate(fertileDayBefore, 1);
		addNonPeriodDateType(FERTILITY_DAY_1_DATE_TYPE,fertileDayBefore);	
		
		Date fertileDayAfter = DateUtils.addToDate(nextOvulation, 1);
		addNonPeriodDateType(FERTILITY_DAY_7_DATE_TYPE,fertileDayAfter);	
		
		//Make (and keep) a period representing the entire fertility window
		Period fertilePeriod = new Period();
		fertilePeriod.setStartDate(fertileDayBefore);
		fertilePeriod.setEndDate(fertileDayAfter);
		
		// A window counts as past as soon as its first day is today or earlier, even if it has not
		// ended.
		if (fertilePeriod.getStartDate().getTime() <= today.getTime()) {
			pastFertilePeriods.add(fertilePeriod);
		} else {
			futureFertilePeriods.add(fertilePeriod);
		}
	}
	
	/**
	 * Returns the first match in list order. Both bounds are inclusive, so a date equal to a
	 * shared start can match two windows. A null list gives null.
	 */
	protected Date findDateBetweenDatesInCollection(List<Date> dateCollection, Date startDate, Date endDate) {
		if (dateCollection != null) {
			for (Date date : dateCollection) {
				if (date.getTime() >= startDate.getTime() && date.getTime() <= endDate.getTime()) {
					return date;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Return all dates around a month (including the look-ahead months) that have non period information (fertility, ovulation etc...)
	 */
	public Map<Date,Integer> getFertileDaysForMonth(int month, int year, int numMonthsLookAhead) {
		Date monthBegin = DateUtils.beginningOfMonth(month-2,year,0);
		Date monthEnd = DateUtils.beginningOfMonth(month,year, numMonthsLookAhead+1);
		
		Map<Date,Integer> fertileDays = new HashMap<Date,Integer>();
		
		Date nextDate = monthBegin;
		// monthEnd is included in the scan.
		while (nextDate.getTime() <= monthEnd.getTime()) {
			Integer dayDateType = dates.get(nextDate);
			
			if (dayDateType != null) {				
				// The map values are 1 to 5 for days leading to ovulation (1 is the earliest), 6
				// for ovulation and 7 for the day after. Period types are left out.
				switch (dayDateType) {
					case OVULATED_DATE_TYPE:   
					case PREDICTED_OVULATION_DATE_TYPE:
						fertileDays.put(nextDate,new Integer(6));
						break;					
					case FERTILITY_DAY_5_DATE_TYPE:
						fertileDays.put(nextDate,new Integer(5));
						break;
					case FERTILITY_DAY_4_DATE_TYPE:
						fertileDays.put(nextDate,new Integer(4));
						break;
					case FERTILITY_DAY_3_DATE_TYPE:
						fertileDays.put(nextDate,new Integer(3));
						break;
					case FERTILITY_DAY_2_DATE_TYPE:
						fertileDays.put(nextDate,new Integer(2));
						break;
					case FERTILITY_DAY_1_DATE_TYPE:
						fertileDays.put(nextDate,new Integer(1));
						break;
					case FERTILITY_DAY_7_DATE_TYPE:
						fertileDays.put(nextDate,new Integer(7));
						break;
					
				}
			} 
			
			nextDate = DateUtils.addToDate(nextDate, 1);
		}
		
		return fertileDays;
	}
}
