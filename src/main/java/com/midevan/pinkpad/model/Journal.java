/*
 * Holds one day's journal entry for an account: weight and basal temperature with their unit
 * strings, mood, flow, notes, true/false flags, counts and a set of fertility measurements coded
 * as small ints. hasContent and hasFertility decide whether the entry records anything. The
 * get...String methods turn each fertility code into localized text using a Context passed in by
 * the caller.
 */
package com.midevan.pinkpad.model;

import android.content.Context;

import com.midevan.pinkpad.R;

import java.util.Date;

public class Journal {
	
	/**
	 * Fields are package-private, so classes in this package can bypass the setters.
	 */
	int				id;
	int				accountId;
	Date			journalDate;
	float			weight;
	/**
	 * Units are stored as given; nothing here converts weight or bbt when a unit changes.
	 */
	String			weightUnits;
	float			bbt; //basal body temperature
	String			bbtUnits;
	String			mood;
	boolean			spotting;
	boolean			amorous; //sexually aroused
	/**
	 * hasContent treats the value "None" as no flow, the same as null or empty.
	 */
	String			flow;
	String			notes;
	boolean			tookPill;
	/**
	 * Counts only; hasContent treats any positive value as content.
	 */
	int				numSymptoms;
	int				numMoods;
	boolean			ovulated;   //fertility related attributes
	/**
	 * Each fertility code uses 0 for not recorded, matched by hasFertility and the string methods
	 * below. Ferning is the exception: 0 shows "--" and 1 means none.
	 */
	int				cervicalMucus;
	int				fertilityKit;
	int				ferning;
	int				cervicalFirmness;
	int				cervicalOpening;
	int				cervicalPosition;
	int				ovulationKit;

	public int getId() {

		return id;
	}
	
	public void setId(int id) {

		this.id = id;
	}
	
	public int getAccountId() {

		return accountId;
	}
	
	public void setAccountId(int accountId) {

		this.accountId = accountId;
	}
	
	public Date getJournalDate() {

		return journalDate;
	}
	
	public void setJournalDate(Date date) {
		this.journalDate = date;
	}
	
	public float getWeight() {
		return weight;
	}
	
	public void setWeight(float weight) {
		this.weight = weight;
	}
	
	public String getWeightUnits() {

		return weightUnits;
	}
	
	public void setWeightUnits(String weightUnits) {

		this.weightUnits = weightUnits;
	}
	
	public float getBbt() {
		return bbt;
	}
	
	public void setBbt(float bbt) {
		this.bbt = bbt;
	}
	
	public String getBbtUnits() {
		return bbtUnits;
	}
	
	public void setBbtUnits(String bbtUnits) {
		this.bbtUnits = bbtUnits;
	}

	public String getMood() {

		return mood;
	}
	
	public void setMood(String mood) {

		this.mood = mood;
	}
	
	public boolean isSpotting() {

		return spotting;
	}
	
	public void setSpotting(boolean spotting) {

		this.spotting = spotting;
	}
	
	public boolean isAmorous() {

		return amorous;
	}
	
	public void setAmorous(boolean amorous) {

		this.amorous = amorous;
	}
	
	public boolean isTookPill() {

		return tookPill;
	}
	
	public void setTookPill(boolean tookPill) {

		this.tookPill = tookPill;
	}
	
	public String getFlow() {

		return flow;
	}
	
	public void setFlow(String flow) {

		this.flow = flow;
	}

	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public int getNumSymptoms() {
		return numSymptoms;
	}

	public void setNumSymptoms(int numSymptoms) {
		this.numSymptoms = numSymptoms;
	}

	public int getNumMoods() {

		return numMoods;
	}

	public void setNumMoods(int numMoods) {

		this.numMoods = numMoods;
	}

	public boolean isOvulated() {

		return ovulated;
	}

	public void setOvulated(boolean ovulated) {

		this.ovulated = ovulated;
	}

	public int getCervicalMucus() {

		return cervicalMucus;
	}

	public void setCervicalMucus(int cervicalMucus) {

		this.cervicalMucus = cervicalMucus;
	}

	public int getCervicalPosition() {

		return cervicalPosition;
	}

	public void setCervicalPosition(int cervicalPosition) {

		this.cervicalPosition = cervicalPosition;
	}

	public int getCervicalFirmness() {

		return cervicalFirmness;
	}

	public void setCervicalFirmness(int cervicalFirmness) {

		this.cervicalFirmness = cervicalFirmness;
	}

	public int getCervicalOpening() {

		return cervicalOpening;
	}

	public void setCervicalOpening(int cervicalOpening) {

		this.cervicalOpening = cervicalOpening;
	}

	public int getOvulationKit() {

		return ovulationKit;
	}

	public void setOvulationKit(int ovulationKit) {

		this.ovulationKit = ovulationKit;
	}

	public int getFertilityKit() {
		
		return fertilityKit;
	}

	public void setFertilityKit(int fertilityKit) {
		this.fertilityKit = fertilityKit;
	}

	public int getFerning() {
		return ferning;
	}

	public void setFerning(int ferning) {
		this.ferning = ferning;
	}
	
	/**
	 * True when any field holds data: a positive weight or bbt, a non-empty mood or notes, any
	 * true flag, a flow other than "None", a positive count, or any fertility data. For example,
	 * an entry with weight 0, flow "None" and everything else unset returns false; negative
	 * numbers also count as empty.
	 */
	public boolean hasContent() {

		return 	weight > 0 || 
				bbt > 0 || 
				(mood != null && mood.length() > 0) || 
				spotting || 
				amorous ||
				tookPill ||
				(flow != null && flow.length() > 0 && !flow.equals("None")) ||
				(notes != null && notes.length() > 0) ||
				(numSymptoms > 0) ||
				(numMoods > 0) ||
				hasFertility();
				
	}
	
	/**
	 * True if ovulated or if any fertility code is above 0; negative codes count as absent.
	 */
	public boolean hasFertility() {
		
		return 	isOvulated() || 
				getCervicalFirmness() > 0 || 
				getCervicalMucus() > 0 || 
				getCervicalOpening() > 0 || 
				getCervicalPosition() > 0 || 
				getOvulationKit() > 0 || 
				getFertilityKit() > 0 || 
				getFerning() > 0;
	}
	
	/**
	 * Codes 1 to 5 map to dry through egg white. 0 and any out-of-range value give the none
	 * string, so unknown codes never throw.
	 */
	public String getCervicalMucusString(Context context) {
		
		String cMucus;
		switch (getCervicalMucus()) {
			case 0: cMucus = context.getString(R.string.none);  break;
			case 1: cMucus = context.getString(R.string.dry);  break;
			case 2: cMucus = context.getString(R.string.sticky);  break;
			case 3: cMucus = context.getString(R.string.creamy);  break;
			case 4: cMucus = context.getString(R.string.watery);  break;
			case 5: cMucus = context.getString(R.string.egg_white);  break;
			default: cMucus = context.getString(R.string.none);
		}
		return cMucus;
	}
	
	/**
	 * Codes 1 to 3 map to low, medium and high, and other values give none; the medium string is
	 * shared with firmness and opening.
	 */
	public String getCervicalPositionString(Context context) {
	
		String cPos;
		switch (getCervicalPosition()) {
			case 0: cPos = context.getString(R.string.none);  break;
			case 1: cPos = context.getString(R.string.low);  break;
			case 2: cPos = context.getString(R.string.medium);  break;
			case 3: cPos = context.getString(R.string.high);  break;
			default: cPos = context.getString(R.string.none);
		}
		return cPos;
	}
	
	public String getCervicalFirmnessString(Context context) {
		
		String cFirmness;
		switch (getCervicalFirmness()) {
			case 0: cFirmness = context.getString(R.string.none);  break;
			case 1: cFirmness = context.getString(R.string.firm);  break;
			case 2: cFirmness = context.getString(R.string.medium);  break;
			case 3: cFirmness = context.getString(R.string.soft);  break;
			default: cFirmness = context.getString(R.string.none);
		}
		return cFirmness;
	}
	
	public String getCervicalOpeningString(Context context) {
		
		String cOpening;
		switch (getCervicalOpening()) {
			case 0: cOpening = context.getString(R.string.none);  break;
			case 1: cOpening = context.getString(R.string.closed);  break;
			case 2: cOpening = context.getString(R.string.medium);  break;
			case 3: cOpening = context.getString(R.string.open);  break;
			default: cOpening = context.getString(R.string.none);
		}
		return cOpening;
	}
	
	/**
	 * Only codes 1 and 2 are recognised; every other value reads as none.
	 */
	public String getOvulationKitString(Context context) {
		
		String ovKit;
		switch (getOvulationKit()) {
			case 0: ovKit = context.getString(R.string.none);  break;
			case 1: ovKit = context.getString(R.string.negative);  break;
			case 2: ovKit = context.getString(R.string.positive);  break;
			default: ovKit = context.getString(R.string.none);
		}
		return ovKit;
	}
	
	/**
	 * Codes 1 to 3 give low, high and peak; other values give none.
	 */
	public String getFertilityKitString(Context context) {
		
		String fKit;
		switch (getFertilityKit()) {
			case 0: fKit = context.getString(R.string.none);  break;
			case 1: fKit = context.getString(R.string.low);  break;
			case 2: fKit = context.getString(R.string.high);  break;
			case 3: fKit = context.getString(R.string.peak);  break;
			default: fKit = context.getString(R.string.none);
		}
		return fKit;
	}
	
	/**
	 * Unlike the other fertility fields, 0 and unknown values show "--" and code 1 shows none. So
	 * a stored 1 counts as recorded in hasFertility while reading as none.
	 */
	public String getFerningString(Context context) {
		
		String ferning;
		switch (getFerning()) {
			case 0: ferning = "--";  break;
			case 1: ferning = context.getString(R.string.none);  break;
			case 2: ferning = context.getString(R.string.partial);  break;
			case 3: ferning = context.getString(R.string.full);  break;
			default: ferning = "--";
		}
		return ferning;
	}

}
