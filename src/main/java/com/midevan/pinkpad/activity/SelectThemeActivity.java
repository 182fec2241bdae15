/*
 * Shows a swipeable gallery of seven theme previews and applies the chosen theme. It also offers
 * static lookups that turn the stored theme string into a style or a widget background. Selecting
 * a gallery item records its index in selectedThemePosition and relabels the heading button.
 * Clicking the heading reads that index into the parallel arrays, saves the theme string, copies
 * the style and drawables into GlobalConfig, broadcasts a widget update and finishes. In the free
 * app only the polkadot entry can be applied; every other choice opens an upgrade dialog.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.UpSellUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.HashMap;

public class SelectThemeActivity extends BaseActivity {

	private static final String TAG = "SelectThemeActivity";
	
	/**
	 * Stored theme strings. Index i here must match index i of styles, checkDrawables,
	 * nextButtonDrawables, previousButtonDrawables, widgetBackgrounds, themeNames and the
	 * adapter's mImageIds, so adding or reordering a theme means editing every array the same way.
	 */
	static String[] themeValues = {"animal_print", "fall", "spring", "summer", "sakura", "winter", "polkadot"};	
	/**
	 * This is the last index, 6 with seven themes, and getThemePosition uses it as its fallback
	 * position.
	 */
	static int POLKA_THEME_POSITION = themeValues.length - 1;
	public static int styles[] = {R.style.animalTheme, R.style.fallTheme, R.style.springTheme, R.style.summerTheme, R.style.sakuraTheme, R.style.winterTheme, R.style.polkaTheme};
	String[] themeNames;
	static int checkDrawables[] = {R.drawable.animal_checkbox, R.drawable.fall_checkbox, R.drawable.spring_checkbox, R.drawable.summer_checkbox, R.drawable.sakura_checkbox, R.drawable.winter_checkbox, R.drawable.polkadot_checkbox};
	static int nextButtonDrawables[] = {R.drawable.animal_print_next_button, R.drawable.fall_next_button, R.drawable.spring_next_button, R.drawable.summer_next_button, R.drawable.sakura_next_button, R.drawable.winter_next_button, R.drawable.polkadot_next_button};
	static int previousButtonDrawables[] = {R.drawable.animal_print_previous_button, R.drawable.fall_previous_button, R.drawable.spring_previous_button, R.drawable.summer_previous_button, R.drawable.sakura_previous_button, R.drawable.winter_previous_button, R.drawable.polkadot_previous_button};
	public static int widgetBackgrounds[] = {R.drawable.f4x1_animal_print_p, R.drawable.f4x1_fall_p, R.drawable.f4x1_spring_p, R.drawable.f4x1_summer_p, R.drawable.f4x1_sakura_p, R.drawable.f4x1_winter_p, R.drawable.f4x1_polkadoy_p};
	
	/**
	 * Index of the gallery item shown as selected. It starts at 0, only the gallery's selection
	 * listener writes it, and the heading click reads it.
	 */
	int selectedThemePosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before onCreateInner inflates the layout so the new views pick up the
		// current style.
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// Any Throwable from the first attempt, such as running out of memory while inflating
		// image-heavy layouts, triggers a full GC and one retry; if the retry also throws, the
		// error leaves onCreate.
		try {		
			onCreateInner(savedInstanceState);
		} catch(Throwable e) {
			System.gc();
			System.runFinalization();
			System.gc();
			onCreateInner(savedInstanceState);
		}
	}

	public void onCreateInner(Bundle savedInstanceState) {

		// Display names are loaded here because getString needs a created activity; their order
		// follows themeValues.
		themeNames = new String[]{getString(R.string.animal_print), getString(R.string.fall), getString(R.string.spring), getString(R.string.summer), getString(R.string.sakura), getString(R.string.winter), getString(R.string.polkadot)};

		if(ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.themes_gallery_xlarge);
		} else {
			setContentViewWithGCRetry(R.layout.themes_gallery);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);
		final Gallery themesGallery = (Gallery) findViewById(R.id.gallery);    
		final Button headingView = (Button) findViewById(R.id.heading);

		themesGallery.setAdapter(new ImageAdapter(this));
		// When the heading is clicked, apply the selected theme
		headingView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Theme Name", themeNames[selectedThemePosition]);
				AnalyticsUtils.logEvent("Settings: Theme Selected", params);
				
				// The theme is applied unless the app is the free one and the selection is not
				// index 6. For example, position 6 in the free app or any position in the full app
				// applies, while position 2 in the free app shows the upgrade dialog.
				if(!(selectedThemePosition != 6 && ViewUtils.fromFreeApp)) {				

					// Tells the launching screen to rebuild itself so it shows the new theme.
					GlobalConfig.REFRESH_PREVIOUS_ACTIVITY = true;

					String theme = themeNames[selectedThemePosition];
					String themeValue = themeValues[selectedThemePosition];
					
					String message = "You have selected - " + theme;			
					Toast.makeText(SelectThemeActivity.this, "" + message, Toast.LENGTH_SHORT).show();
								
					ContentValues args = new ContentValues();
					args.put("theme", themeValue);
					// Saves the theme string; getThemePosition maps such strings back to an index
					// by matching them against themeValues.
					PinkPadDB.updatePreferencesData(getApplicationContext(), args, "1");
					
					// Updating the in-memory GlobalConfig values lets screens created after this
					// point use the new theme without reading the database again.
					GlobalConfig.CURRENT_THEME = styles[selectedThemePosition];
					GlobalConfig.checkDrawable = checkDrawables[selectedThemePosition];				
					GlobalConfig.nextButtonDrawable = nextButtonDrawables[selectedThemePosition];
					GlobalConfig.previousButtonDrawable = previousButtonDrawables[selectedThemePosition];

					// Returns REFRESH_ACTIVITY to the caller and asks widgets to redraw with the
					// new background before closing.
					setResult(GlobalConfig.REFRESH_ACTIVITY);
					ViewUtils.sendUpdateWidgetBroadcast(SelectThemeActivity.this);
					finish();
				} else {
					DialogInterface.OnClickListener upgradePressed = new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichOne) {
							UpSellUtils.upSell(SelectThemeActivity.this, "Themes");
						}
					};
					Dialog dlg = new AlertDialog.Builder(SelectThemeActivity.this)
					.setTitle(getString(R.string.upgrade_for_themes))
					.setMessage(getString(R.string.upgrade_for_themes_detail))
					.setCancelable(true)			
					.setPositiveButton(getString(R.string.upgrade), upgradePressed)
					.setNegativeButton(getString(R.string.cancel), null)
					.create();
			dlg.show();
					
				}
			}
		});

		// set the item select listener
		themesGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Kept in step with the gallery so the heading click knows which theme to apply.
				selectedThemePosition = position;
				headingView.setText(getString(R.string.use_theme, themeNames[position]));	
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, both the index and the heading fall back to the first
				// theme.
				selectedThemePosition = 0;
				headingView.setText(getString(R.string.use_theme, themeNames[0]));
			}			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for the TO_GLOGIN request changes fromWelcome: it becomes true when the
		// result code is also TO_GLOGIN and false for any other code.
		if (requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			} else {
				fromWelcome = false;
			}
		}
	}

	/**
	 * Supplies one ImageView per preview image to the gallery. Items are identified by their
	 * position, which is the same index used in the theme arrays.
	 */
	public class ImageAdapter extends BaseAdapter {

		int mGalleryItemBackground;
		private Context mContext;
		private Integer[] mImageIds = {R.drawable.animal_print_theme, R.drawable.fall_theme, R.drawable.spring_theme, R.drawable.summer_theme, R.drawable.sakura_theme, R.drawable.winter_theme, R.drawable.polkadot_theme};

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the first attribute of the Gallery1 styleable as the item background, or 0 if
			// it is unset; the TypedArray is recycled once the id has been copied out.
			TypedArray attr = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = attr.getResourceId(0, 0);
			attr.recycle();
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * An Exception is logged and null is returned. Any other Throwable, such as an Error while
		 * decoding the bitmap, is logged, followed by a full GC and one retry whose own failure
		 * propagates.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				return getViewInner(position, convertView, parent);
			} catch (Exception e) {
				GlobalConfig.printLoge(TAG, e.getMessage(), e);
			} catch(Throwable e) {
				GlobalConfig.printLoge(TAG, e.getMessage());
				System.gc();
				System.runFinalization();
				System.gc();
				return getViewInner(position, convertView, parent);
			}
			return null;
		}
		
		/**
		 * A new ImageView is built on every call, so convertView is not reused. If setup fails
		 * part way, the partly built view is returned after logging, and a Throwable that is not
		 * an Exception also shows the out-of-memory message.
		 */
		public View getViewInner(int position, View convertView, ViewGroup parent) {
			ImageView i = null;
			try {
				i = new ImageView(mContext);
				i.setImageResource(mImageIds[position]);
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				i.setBackgroundResource(mGalleryItemBackground);
			} catch (Exception e) {
				GlobalConfig.printLoge(TAG, e.getMessage(), e);
			} catch(Throwable e) {
				GlobalConfig.printLoge(TAG, e.getMessage());
				ViewUtils.showOutOfMemoryWhileLoadingTheme(SelectThemeActivity.this);
			}
			return i;
		}
	}
	
	/**
	 * Both lookups index a parallel array through getThemePosition, so they fall back to the
	 * polkadot entries in the same cases it does.
	 */
	public static int getThemeStyle(Context context) {
		return styles[getThemePosition(context)];
	}
	
	public static int getWidgetBackgroundForCurrentTheme(Context context) {
		return widgetBackgrounds[getThemePosition(context)];
	}
	
	/**
	 * A missing preferences row, a null theme or an unknown value all map to POLKA_THEME_POSITION,
	 * and so does any stored theme in the free app.
	 */
	protected static int getThemePosition(Context context) {
		Preferences p = PinkPadDB.getPreferences(context);
		String theme = null;    
		if(p != null && p.getTheme() != null) {
			theme = p.getTheme();
		}
		if (theme != null && !ViewUtils.fromFreeApp) {	
			for (int i = 0; i < themeValues.length; i++) {				
				if (theme.equals(themeValues[i])) {					
					return i;
				}
			}
		}
		return POLKA_THEME_POSITION;
	}
}
