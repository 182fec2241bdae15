package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.SymptomType;
import com.midevan.pinkpad.util.TranslationUtils;

import java.util.ArrayList;

/**
 * Adapter that builds one SymptomsRowView per symptom type.
 */
public class SymptomsAdapter extends BaseAdapter {
	private final static String TAG = "SymptomsAdapter";
	private ArrayList<SymptomType> symptomsList;

	private Activity activity;

	public SymptomsAdapter(Activity activity,ArrayList<SymptomType> data){
		symptomsList = data;
		this.activity = activity;
	}

	/**
	 * The number of items in the list is determined by the number of symptom
	 * types in our list.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		// A null list is treated as empty.
		return symptomsList == null ? 0 : symptomsList.size();
	}

	/**
	 * Just returning the index is sufficient to get at the data.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Use the list index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try{
			// An Exception is logged and the method returns null.
			view = getViewInner(position, convertView, parent);
		}catch(Exception e){
			GlobalConfig.printLoge(TAG, e.getMessage(), e);
		}catch(Throwable ooome){  
			//a catch all for any out of memory errors
			GlobalConfig.printLoge(TAG, ooome.getMessage());

			//clear the references we can
			System.gc();
			// For other Throwables the garbage collector and finalizers run, then the row is built
			// once more. A second failure is not caught here.
			System.runFinalization();
			System.gc();

			//then try again but this time we should have enough memory
			view = getViewInner(position, convertView, parent);
		}
		return view;
	}

	/**
	 * Builds a fresh row on every call and ignores convertView.
	 */
	public View getViewInner(int position, View convertView, ViewGroup parent) {
		View view;
		// A new row view is built whether or not convertView is supplied.
		if (convertView == null) {
			String name = TranslationUtils.valueToLabel(activity, symptomsList.get(position).getDescription());
			int hidden = symptomsList.get(position).getHidden();
			int id = symptomsList.get(position).getId();
			// Only hidden == 1 shows as unchecked. Any other value, including 0, shows as checked.
			boolean checked = (hidden == 1) ? false: true;
			view = new SymptomsRowView(activity, name, checked, id);
		}else {
			String name = TranslationUtils.valueToLabel(activity, symptomsList.get(position).getDescription());
			boolean checked;
			if(symptomsList.get(position).getHidden() == 1){
				checked = false;
			}else{
				checked = true;
			}
			int id = symptomsList.get(position).getId();
			view = new SymptomsRowView(activity, name, checked, id);
		}
		return view;
	}
}
