/*
 * Draws the user's weight history as a line chart placed below the heading. onCreate reads weight
 * rows from the database into LineChartItem points. When there are no rows, or when
 * ViewUtils.fromFreeApp is set, it plots four fixed sample points instead and shows either an
 * upsell heading with an upgrade button or a no-data heading. The chart is then sized from the
 * display size and density, and any exception in these steps falls back to the no-data heading.
 * The cursor is closed at the end whether or not an exception occurred.
 */
package com.midevan.pinkpad.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.graph.LineChartItem;
import com.midevan.pinkpad.graph.View_LineChart;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.UpSellUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;

public class WeightGraph extends Activity {

	private static final String TAG = "WeightGraph";
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setTheme(GlobalConfig.CURRENT_THEME);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ViewUtils.isNormalDensityTablet(this)) {
	        setContentViewWithGCRetry(R.layout.weight_chart_xlarge);
        } else {
	        setContentViewWithGCRetry(R.layout.weight_chart);
        }
        
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.weight_chart);
        ArrayList<LineChartItem> lineChartList = new ArrayList<LineChartItem>();
        
        // Get handle to the header and upgrade button
        TextView heading = (TextView) findViewById(R.id.heading);
        final Button upgradeButton = (Button)findViewById(R.id.charts_upgrade_button);
        
        // Create a cursor to store the results and close it when we are done
        Cursor weightCursor = null;
		try {
	        // Retrieve the weight data
			weightCursor = PinkPadDB.getWeightData();
			
			// If there is no data to display, display sample data instead.
			int count = weightCursor.getCount();
			// In the free app the sample points are plotted even when real rows exist.
			if (count==0 || ViewUtils.fromFreeApp) {
				// Why is there no data
				if (ViewUtils.fromFreeApp) {
					heading.setText(getString(R.string.graphs_upsell));
					upgradeButton.setVisibility(View.VISIBLE);
					upgradeButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							UpSellUtils.upSell(WeightGraph.this, "Charts");
						}
						
					});
				} else {
					heading.setText(getString(R.string.no_weights_entered));
					upgradeButton.setVisibility(View.GONE);
				}
				
		    	// The sample values pair index for index with the strings in dateWeightArr.
		    	int[] weightArr = new int[4];
		    	weightArr[0] = 118;
		    	weightArr[1] = 117;
		    	weightArr[2] = 117;
		    	weightArr[3] = 115;
	    		String[] dateWeightArr = {"09-08-2010","09-19-2010","09-23-2010","09-29-2010"};
		    	for(int i=0;i<weightArr.length;i++) {
		    		LineChartItem mChartItem = new LineChartItem();
		    		mChartItem.setData(weightArr[i]);
		    		Date date = DateUtils.convertToDate(dateWeightArr[i]);
		    		mChartItem.setDate(date);
		    		lineChartList.add(mChartItem);
		    	}		    			
			} else {
				// Else we plot the data we have
				
				if(weightCursor.moveToFirst()) {
					int weightCursorCount = weightCursor.getCount();
					for (int rowIndex=0; rowIndex < weightCursorCount; rowIndex++) {
			    		LineChartItem mChartItem = new LineChartItem();
			    		float weightData = weightCursor.getFloat(weightCursor.getColumnIndex("weight"));
			    		// Rows with zero or negative weight are skipped, but the cursor still
			    		// advances, so the plotted list can be shorter than the row count.
			    		if (weightData > 0) {
			    			mChartItem.setData(weightData);
					    	// The stored journalDate long is passed through DateUtils.fromUtc with
					    	// this activity before it becomes a Date.
					    	Date date = new Date(DateUtils.fromUtc(this,weightCursor.getLong(weightCursor.getColumnIndex("journalDate"))));

					    	mChartItem.setDate(date);
				    		lineChartList.add(mChartItem);
			    		}
						
				    	weightCursor.moveToNext();
				        
					}
				}		    	
				heading.setText(getString(R.string.weights_plotted_below));
			}

	        View_LineChart mvChart = new View_LineChart(this);
	        mvChart.setData(lineChartList);
	        
	        int gridCol = Color.rgb(0x53, 0x53, 0x53);//grey
	        int lineCol = Color.rgb(0xaa, 0x53, 0x6b);//pinkish
	        int textCol = Color.BLACK;
	        int background = 0;//transparent	        
	        mvChart.setSkinParams(background, gridCol, lineCol, textCol, true, false, true);
	        
	        WindowManager w = getWindowManager();
	        Display d = w.getDefaultDisplay();
	        int width = d.getWidth();
	        int height = d.getHeight();
	        float scale = getResources().getDisplayMetrics().density;
	        // Worked example: an 800-pixel display height at density 1.5 in the free app leaves
	        // 800 - 195 = 605, so the chart gets 605 * 0.65 = 393 pixels of height.
	        if (ViewUtils.fromFreeApp) {
	        	// Account for our text at the top
	        	height = (int)(height-(130*scale));
	        	int pixelHeight = getResources().getDisplayMetrics().heightPixels;
	        	// The extra 50 is subtracted only when the display metrics report exactly 320
	        	// pixels of height.
	        	if (pixelHeight == 320) {
	        		// Extra room on 320px-tall screens
	        		height -=50;
	        	}
	        }
	        // The chart takes 82% of the display width and 65% of the remaining height. The other
	        // four values are scaled by density, so 50 becomes 75 pixels at density 1.5.
	        mvChart.setGeometry((int)(width*0.82), (int)(height*0.65), (int)(50*scale), (int)(10*scale), (int)(25*scale), (int)(20*scale));
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        // In the free app the chart sits under the upgrade button, which is visible in that
	        // case. Otherwise it sits directly under the heading.
	        if (ViewUtils.fromFreeApp) {
	        	params.addRule(RelativeLayout.BELOW, R.id.charts_upgrade_button);
	        } else {
	        	params.addRule(RelativeLayout.BELOW, R.id.heading);
	        }
			mainLayout.addView(mvChart, params);
		} catch (NullPointerException e) {
			// Each catch keeps the screen usable by showing the no-data heading. Any failure
			// before addView leaves the chart off the screen.
			heading.setText(getString(R.string.no_weights_entered));
			e.printStackTrace();
        } catch (SQLiteException e) {
        	heading.setText(getString(R.string.no_weights_entered));
        	e.printStackTrace();
        } catch (Exception e) {
        	heading.setText(getString(R.string.no_weights_entered));
			e.printStackTrace();		
		}
        
		// Close the cursor
		if (weightCursor!=null) {
			// The close is outside the main try, so it runs after both success and failure, and an
			// error while closing is ignored.
			try {
				weightCursor.close();
			} catch (Exception ig) {
				// Ignore
			}
		}
		
    }
    
    /**
     * Inflating a layout can fail for lack of memory. This method forces garbage collection and
     * finalization and tries once more, and a second failure is not caught and reaches the caller.
     */
    protected void setContentViewWithGCRetry(int layoutResId) {
    	try {
    		setContentView(layoutResId);
    	} catch (Throwable e) {
    		// Force Garbage collection
    		System.gc();
    		System.runFinalization();
    		System.gc();

    		setContentView(layoutResId);
    		
    	}
    }	
    
}
