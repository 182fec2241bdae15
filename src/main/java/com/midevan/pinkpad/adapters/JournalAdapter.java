/*
 * Renders one row per journal day and reveals a section only for each field that has data. Moods
 * and symptoms are fetched from PinkPadDB for each row with a condition built from the day's UTC
 * date, and the fertility fields are joined into one string by formFertilityText. Mood, symptom,
 * note and fertility text longer than 15 characters goes to a separate details view. Because each
 * call inflates a fresh row and holder, section visibility always starts from the layout's own
 * values.
 */
package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.TranslationUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.Date;
import java.util.List;

public class JournalAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<Journal> journalsList;
	Activity context;
	
	public JournalAdapter(Activity context,List<Journal> journalsList){
		this.mInflater=LayoutInflater.from(context);
		this.journalsList = journalsList;
		this.context = context;
	}

    public int getCount() {
        // A null list gives an empty adapter.
        return journalsList == null ? 0 : journalsList.size();
    }

    /**
     * Returns the position, not the Journal.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      
    	// convertView is never reused, so no section shown for an earlier day can leak into this
    	// row.
    	View view = null;

		if (ViewUtils.isNormalDensityTablet(context)) {
			view = mInflater.inflate(R.layout.journals_row_xlarge,null);
		} else {
			view = mInflater.inflate(R.layout.journals_row,null);
		}
	        
		ViewHolder holder = new ViewHolder();
	    holder.date = (TextView)view.findViewById(R.id.title);
	    holder.flow = (TextView)view.findViewById(R.id.flowtext);
	    holder.spotting = (TextView)view.findViewById(R.id.spottext);    
	    holder.intimate = (TextView)view.findViewById(R.id.initmatetext);
	    holder.mood = (TextView)view.findViewById(R.id.moodtext);
	    holder.moodDetails = (TextView)view.findViewById(R.id.mooddetailstext);
	    holder.symptoms = (TextView)view.findViewById(R.id.symptomstext);
	    holder.symptomsDetails = (TextView)view.findViewById(R.id.symptomsdetailstext);
	    holder.weight = (TextView)view.findViewById(R.id.weighttext);
	    holder.bbt = (TextView)view.findViewById(R.id.bbttext);
	    holder.notes = (TextView)view.findViewById(R.id.notestext);
	    holder.notesDetails = (TextView)view.findViewById(R.id.notesdetailstext);
	    holder.fertility = (TextView)view.findViewById(R.id.fertilitytext);
	    holder.fertilityDetails = (TextView)view.findViewById(R.id.fertilitydetailstext); 
	    
	    holder.flowLayout = (LinearLayout)view.findViewById(R.id.flowentrylayout);    
	    holder.spottingLayout = (LinearLayout)view.findViewById(R.id.spotentrylayout);
	    holder.intimateLayout = (LinearLayout)view.findViewById(R.id.intimateentrylayout);    
	    holder.moodLayout = (LinearLayout)view.findViewById(R.id.moodentrylayout);
	    holder.symptomsLayout = (LinearLayout)view.findViewById(R.id.symptomsentrylayout);
	    holder.weightLayout = (LinearLayout)view.findViewById(R.id.weightentrylayout);
	    holder.bbtLayout = (LinearLayout)view.findViewById(R.id.bbtentrylayout);
	    holder.notesLayout = (LinearLayout)view.findViewById(R.id.notesentrylayout);    
	    holder.fertilityLayout = (LinearLayout)view.findViewById(R.id.fertilityentrylayout);
	    // The holder is attached as a tag, but each call builds its own and never reads one back.
	    view.setTag(holder);
	    
		Journal journal = journalsList.get(position);
		// The date must be non-null: it is formatted for the title and its time feeds both
		// database queries below.
		Date date = journal.getJournalDate();
		String jouDate = DateUtils.longDateString(date);
		holder.date.setText(jouDate);

		// Flow is shown only when it is non-null, non-empty and not the stored value "None", and
		// it is translated for display.
		if (journal.getFlow() != null && ! journal.getFlow().equals("") && ! journal.getFlow().equals("None")) {
			holder.flowLayout.setVisibility(TextView.VISIBLE);
			holder.flow.setText(TranslationUtils.valueToLabel(context, journal.getFlow()));
		}
		if (journal.isSpotting()) {
			holder.spottingLayout.setVisibility(TextView.VISIBLE);
			holder.spotting.setText(context.getString(R.string.yes));
		}
		if (journal.isAmorous()) {
			holder.intimateLayout.setVisibility(TextView.VISIBLE);
			holder.intimate.setText(context.getString(R.string.yes));
		}
		// Only moods with a level other than zero on this UTC day are included; this query uses
		// category 1, and the symptom query below uses category 0.
		if (journal.getNumMoods() > 0) {
			holder.moodLayout.setVisibility(TextView.VISIBLE);
			String moodsString = PinkPadDB.getMoodsString(context, "journalDate = " + DateUtils.toUtc(context, date.getTime()) + " and category = 1 and level != 0");
			// Longer text goes into the details field, chosen by number of characters
			if(moodsString.length()>15){
				holder.moodDetails.setVisibility(TextView.VISIBLE);
				// Both views are set explicitly in each branch so exactly one of them is visible.
				holder.mood.setVisibility(TextView.GONE);
				holder.moodDetails.setText(moodsString);
			}else{
				holder.moodDetails.setVisibility(TextView.GONE);
				holder.mood.setVisibility(TextView.VISIBLE);
				holder.mood.setText(moodsString);
			}
		}
		if (journal.getNumSymptoms() > 0) {
			holder.symptomsLayout.setVisibility(TextView.VISIBLE);
			String symptomsString = PinkPadDB.getSymptomsString(context, "journalDate = " + DateUtils.toUtc(context, date.getTime()) + " and category = 0 and level != 0");
			if(symptomsString.length()>15){
				holder.symptomsDetails.setVisibility(TextView.VISIBLE);
				holder.symptoms.setVisibility(TextView.GONE);
				holder.symptomsDetails.setText(symptomsString);
			}else{
				holder.symptomsDetails.setVisibility(TextView.GONE);
				holder.symptoms.setVisibility(TextView.VISIBLE);
				holder.symptoms.setText(symptomsString);
			}
		}
		// Only a positive temperature is shown, followed by a space and its units; zero hides the
		// section.
		if (journal.getBbt() > 0) {
			holder.bbtLayout.setVisibility(TextView.VISIBLE);
			holder.bbt.setText(journal.getBbt() + " " + journal.getBbtUnits());
		}
		if (journal.getWeight() > 0) {
			holder.weightLayout.setVisibility(TextView.VISIBLE);
			holder.weight.setText(journal.getWeight() + " " + journal.getWeightUnits());
		}
		// Unlike moods and symptoms, this branch only ever makes the details view visible; the
		// short notes view keeps the visibility the layout gives it.
		if (journal.getNotes() != null && ! journal.getNotes().equals("")) {
			holder.notesLayout.setVisibility(TextView.VISIBLE);
			if(journal.getNotes().length()>15){
				holder.notesDetails.setVisibility(TextView.VISIBLE);
				holder.notesDetails.setText(journal.getNotes());
			}else{
				holder.notes.setText(journal.getNotes());
			}
		}
		// The fertility text uses the same 15-character split, with the short view's visibility
		// left to the layout.
		if (journal.hasFertility()) {
			holder.fertilityLayout.setVisibility(TextView.VISIBLE);
			String fertilityText = formFertilityText(journal);
			if(fertilityText.length()>15){
				holder.fertilityDetails.setVisibility(TextView.VISIBLE);
				holder.fertilityDetails.setText(fertilityText);
			}else{
				holder.fertility.setText(fertilityText);
			}
		}
        
        return view;
    }
    
    /**
     * Joins the fertility fields in a fixed order: ovulated, mucus, position, firmness, opening,
     * ovulation kit, fertility kit and ferning. Each numeric field is included only when it is
     * above zero, as a label, a colon and the Journal's text for its value. The separator is added
     * only when text is already present, so ovulated plus a position gives "Ovulated, Position:
     * …". If no field qualifies, the result is an empty string.
     */
    protected String formFertilityText(Journal journal) {
    	
    	StringBuffer text = new StringBuffer();
    	
    	// "Ovulated"
    	if (journal.isOvulated()) {
    		if (text.length() > 0) {
    			text.append(", ");
    		}
    		text.append(context.getString(R.string.ovulated));
    	}
    	
    	// "Cervical Mucus: Absent"
    	if (journal.getCervicalMucus() > 0) {
    		if (text.length() > 0) {
    			text.append(", ");
    		}
    		text.append(context.getString(R.string.cervical_mucus));
    		text.append(": ");
    		text.append(journal.getCervicalMucusString(context));
    	}
    	
    	// "Position: Low"
    	if (journal.getCervicalPosition() > 0) {
    		if (text.length() > 0) {
    			text.append(", ");
    		}
    		text.append(context.getString(R.string.position));
    		text.append(": ");
    		text.append(journal.getCervicalPositionString(context));
    	}
    	
    	// "Firmness: Soft"
    	if (journal.getCervicalFirmness() > 0) {
    		if (text.length() > 0) {
    			text.append(", ");
    		}
    		text.append(context.getString(R.string.firmness));
    		text.append(": ");
    		text.append(journal.getCervicalFirmnessString(context));
    	}
    	
    	// "Opening: Closed"
    	if (journal.getCervicalOpening() > 0) {
    		if (text.length() > 0) {
    			text.append(", ");
    		}
    		text.append(context.getString(R.string.opening));
    		text.append(": ");
    		text.append(journal.getCervicalOpeningString(context));
    	}
    	
    	// "Ovulation Kit: Peak"
    	if (journal.getOvulationKit() > 0) {
    		if (text.length() > 0) {
    			text.append(", ");
    		}
    		text.append(context.getString(R.string.ovulation_kit));
    		text.append(": ");
    		text.append(journal.getOvulationKitString(context));
    	}
    	
    	// "Fertility Kit: Low"
    	if (journal.getFertilityKit() > 0) {
    		if (text.length() > 0) {
    			text.append(", ");
    		}
    		text.append(context.getString(R.string.fertility_kit));
    		text.append(": ");
    		text.append(journal.getFertilityKitString(context));
    	}
    	
    	// "Ferning: Absent"
    	if (journal.getFerning() > 0) {
    		if (text.length() > 0) {
    			text.append(", ");
    		}
    		text.append(context.getString(R.string.ferning));
    		text.append(": ");
    		text.append(journal.getFerningString(context));
    	}
    	
    	return text.toString();
    }

    /**
     * Holds each section's container and text views for one inflated row.
     */
    class ViewHolder{
    	LinearLayout dateLayout;
    	TextView date;
    	LinearLayout flowLayout;
    	TextView flow;
    	LinearLayout spottingLayout;
    	TextView spotting;
    	LinearLayout intimateLayout;
    	TextView intimate;
    	LinearLayout moodLayout;
    	TextView mood;
    	TextView moodDetails;
    	LinearLayout symptomsLayout;
    	TextView symptoms;
    	TextView symptomsDetails;
    	LinearLayout weightLayout;
    	TextView weight;
    	LinearLayout bbtLayout;
    	TextView bbt;
    	LinearLayout notesLayout;
    	TextView notes;
    	TextView notesDetails;
    	LinearLayout fertilityLayout;
    	TextView fertility;
    	TextView fertilityDetails;
    }
}
