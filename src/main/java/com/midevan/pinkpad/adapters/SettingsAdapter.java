package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.util.ViewUtils;

/**
 * Adapter for a settings list in which each row shows a label, an icon and an option indicator.
 * The label and icon arrays are read at the same position.
 */
public class SettingsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mSettingOptions;
	private int[] mSettingsOptionIcons;
	private Activity activity;

	public SettingsAdapter(Activity context, String[] settingOptions, int[] settingsOptionIcons) {

		this.activity = context;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		
		mSettingOptions = settingOptions;
		mSettingsOptionIcons = settingsOptionIcons;
	}

	/**
	 * The number of items in the list is determined by the number of setting
	 * options in our array.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		// The row count follows the label array only. getView also reads the icon array at the
		// same position, so that array needs at least as many entries.
		return mSettingOptions.length;
	}

	/**
	 * Since the data comes from an array, just returning the index is
	 * sufficient to get at the data. If we were using a more complex data
	 * structure, we would return whatever object represents one row in the list.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Use the array index as a unique id.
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
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			// The layout is chosen only when a row is first inflated. A recycled row keeps
			// whichever layout it was built with.
			if(ViewUtils.isNormalDensityTablet(activity)){
				convertView = mInflater.inflate(R.layout.settings_list_item_xlarge, null);
			} else {
				// Inflate the layout for this row
				convertView = mInflater.inflate(R.layout.settings_list_item, null);
			}

			// Creates a ViewHolder and store references to the three children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			holder.opt = (TextView) convertView.findViewById(R.id.opt);

			// Bind the data efficiently with the holder.
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}
		// If the row is the "version" text then hide its option indicator
		if(mSettingOptions[position].contains("Pink Pad v"))
		{
			// The version row hides its indicator. INVISIBLE keeps the indicator's space, so the
			// row layout does not shift.
			holder.opt.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Visibility must be reset here because a recycled row may last have been the version
			// row.
			holder.opt.setVisibility(View.VISIBLE);
		}
		// Bind the data efficiently with the holder.
		holder.text.setText(mSettingOptions[position]);
		// On any Throwable, the garbage collector and finalizers run, then the image is set once
		// more. A second failure is not caught and propagates out of getView.
		try {
			holder.icon.setImageResource(mSettingsOptionIcons[position]);
		} catch (Throwable ooome) {
			// a catch all for any out of memory errors
			// clear the references we can
			System.gc();
			System.runFinalization();
			System.gc();

			// then try again but this time we should have enough memory
			holder.icon.setImageResource(mSettingsOptionIcons[position]);
		}

		return convertView;
	}

	/**
	 * Stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView text;
		ImageView icon;
		TextView opt;
	}
}
