/*
 * Feeds a grid of mood icons, where the thumbnail array sets the item count and the image, and
 * EmoticonDialog's static name and value arrays supply the label and the matching key at the same
 * index. Those arrays must therefore be at least as long as the thumbnail array. Moods already
 * chosen, found by comparing descriptions with the value at that position, get a highlighted
 * background. getView wraps the real binding so that failures are logged, and some failures
 * trigger one retry.
 */
package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Symptom;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpad.view.EmoticonDialog;

import java.util.List;

public class EmoticonAdapter extends BaseAdapter {

	private static final String TAG = "EmoticonAdapter";

	private Activity mContext;
	private Integer[] mThumbIds;
	private List<Symptom> selectedMoods;
	private LayoutInflater mInflater;
	
	/**
	 * The thumbnail array and selected moods are kept as passed; the selection is read on every
	 * bind, so a change to that list shows on the next redraw.
	 */
	public EmoticonAdapter(Activity c, Integer[] mThumbIds, List<Symptom> selectedMoods) {
		this.mContext = c;
		this.mThumbIds = mThumbIds;
		this.selectedMoods = selectedMoods;
		mInflater = LayoutInflater.from(mContext);
    }

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * An Exception is logged and null is returned. Any other Throwable, such as an Error, is
	 * logged, garbage collection is forced, and binding is tried once more; a second failure
	 * propagates.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rtnView = null;
		
		try {
			
			rtnView = getViewInner(position, convertView, parent);
			
		} catch (Exception e){
			GlobalConfig.printLoge(TAG,e.getMessage(),e);
		} catch (Throwable t){
			GlobalConfig.printLoge(TAG, t.getMessage());
    		System.gc();
    		System.runFinalization();
    		System.gc();
    		rtnView = getViewInner(position, convertView, parent);
		}
		
		return rtnView;
	}
	
    public View getViewInner(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
        if (convertView == null) {
			if (ViewUtils.isNormalDensityTablet(mContext)) {
				convertView = mInflater.inflate(R.layout.emoticon_layout_xlarge, null);
			} else {
				convertView = mInflater.inflate(R.layout.emoticon_layout, null);				
			}
            holder = new ViewHolder();
            holder.text = (TextView)convertView.findViewById(R.id.text);
            // The inflated layout's text size, in pixels, is captured once per view so it can be
            // restored on every bind.
            holder.textSize = holder.text.getTextSize();
            holder.icon = (ImageView)convertView.findViewById(R.id.img);
            holder.icon.setAdjustViewBounds(false);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.icon.setImageResource(mThumbIds[position]);
        holder.text.setText(EmoticonDialog.mEmoticonsNames[position]);
        // Restores the original size first, because a recycled view may still carry the smaller
        // size set for a longer name at an earlier position.
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);
        
        CharSequence mood = holder.text.getText();
        // Two steps by label length: 10 characters becomes 10sp, 14 characters first gets 10sp and
        // is then overridden to 8sp, and 9 or fewer keeps the original size.
        if (mood.length() > 9){
        	holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        }
        
        if (mood.length() > 13){
        	holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
        }
        
        // Both branches set a background because a recycled view would otherwise keep the
        // highlight from its previous position.
        if (moodIsSelected(position)){
        	convertView.setBackgroundResource(R.drawable.emoticon_selected);
        } else {
        	convertView.setBackgroundResource(R.drawable.emoticon_background);
        }
        
        return convertView;
    }

    protected boolean moodIsSelected(int position) {
    	
    	// Matches against the value array, not the displayed name array, so selection keys are the
    	// stored descriptions.
    	String moodAtPosition = EmoticonDialog.mEmoticonsValues[position];
    	boolean moodIsSelected = false;
    	
    	if (selectedMoods != null) {
    		for (Symptom selectedMood : selectedMoods) {
    			if (selectedMood.getDescription().equals(moodAtPosition)) {
    				moodIsSelected = true;
    				break;
    			}
    		}
    	}
    	
    	return moodIsSelected;
    }
    
    /**
     * Stored on each inflated view with setTag and read back when convertView is reused; it keeps
     * the layout's original text size.
     */
    class ViewHolder {
        TextView text;
        float textSize;
        ImageView icon;
    }
}
