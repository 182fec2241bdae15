/*
 * Plots basal body temperature readings as a line chart below the heading. onCreate reads rows
 * from PinkPadDB.getBbtData and builds chart points from them or, when there are none or the free
 * build is running, from a fixed six-point series shown with an upsell or empty-data heading. The
 * points go into a View_LineChart sized from the display and density, which is then added to the
 * main layout. An exception on the way leaves no chart and shows the no-temperatures heading; the
 * cursor is closed afterwards whenever one was obtained.
 */
package com.midevan.pinkpad.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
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

public class BBTempGraphActivity extends Activity {
	
	@Override
	   public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   this.setTheme(GlobalConfig.CURRENT_THEME);
		   requestWindowFeature(Window.FEATURE_NO_TITLE);

		   //layout the view accordingly for a normal density tablet or smaller
		   if (ViewUtils.isNormalDensityTablet(this)) {
			  setContentViewWithGCRetry(R.layout.weight_chart_xlarge);
		   } else {
			  setContentViewWithGCRetry(R.layout.weight_chart);
		   }
		   
		   RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.weight_chart);
		   View_LineChart mvChart;
		   ArrayList<LineChartItem> lineChartList = new ArrayList<LineChartItem>();
		   TextView heading =  (TextView) findViewById(R.id.heading);
		   Cursor bbtCursor = null;
		   
		   Button upgradeButton =  (Button) findViewById(R.id.charts_upgrade_button);
		   
			try{
				
				//get the temperature data to graph
				bbtCursor = PinkPadDB.getBbtData();
				// If getBbtData returns null, getCount throws a NullPointerException, which the
				// first catch turns into the no-temperatures heading.
				int count = bbtCursor.getCount();
				
				//if there is no data or free app, then display a defaulted graph and message...
				if(count==0 || ViewUtils.fromFreeApp){
					
					//set the message and show dummy defaulted chart
					if(ViewUtils.fromFreeApp){
						
						heading.setText(getString(R.string.graphs_upsell));
						upgradeButton.setVisibility(View.VISIBLE);
						upgradeButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								UpSellUtils.upSell(BBTempGraphActivity.this, "Charts"); 
							}
						});
						
					}else{
						
						heading.setText(getString(R.string.no_temperatures_entered));
						upgradeButton.setVisibility(View.GONE);
					}
					
					// The loop below reads exactly six entries, so both arrays must keep length 6
					// with matching indexes.
					float temparr[] = new float[6];
					temparr[0] = 98.6f;
					temparr[1] = 98.6f;
					temparr[2] = 98.8f;
					temparr[3] = 98.4f;
					temparr[4] = 98.6f;
					temparr[5] = 98.6f;
					
					String dateTempArr[] = new String[6];
					dateTempArr[0] = "09-08-2010";
					dateTempArr[1] = "09-13-2010";
					dateTempArr[2] = "09-15-2010";
					dateTempArr[3] = "09-17-2010";
					dateTempArr[4] = "09-20-2010";
					dateTempArr[5] = "09-28-2010";
					
					for(int i=0; i<6; i++){
						
						LineChartItem mChartItem = new LineChartItem();
						
						mChartItem.setData(temparr[i]);
						
						Date date = DateUtils.convertToDate(dateTempArr[i]);					
						mChartItem.setDate(date);
						
						lineChartList.add(mChartItem);						
					}
					
				}else{
					
					//otherwise load chart with the available data...
					if(bbtCursor.moveToFirst()){
						int bbtCursorCount = bbtCursor.getCount();
						for(int i=0; i<bbtCursorCount; i++){
							
							LineChartItem mChartItem = new LineChartItem();
							
							float bbtData = bbtCursor.getFloat(bbtCursor.getColumnIndex("bbt"));
							// Rows with a zero or negative bbt are skipped, so the chart may hold
							// fewer points than rows; the cursor still advances past them.
							if(bbtData > 0){
								mChartItem.setData(bbtData);
								
								//date
								Date date = new Date(DateUtils.fromUtc(this, bbtCursor.getLong(bbtCursor.getColumnIndex("journalDate"))));
								// The date comes from the journalDate long passed through
								// DateUtils.fromUtc.
								mChartItem.setDate(date);
								
								lineChartList.add(mChartItem);								
							}

							bbtCursor.moveToNext();
							
						}
					}
					
					heading.setText(getString(R.string.bbt_plotted_below));
				}
				
				//display graph
				mvChart = new View_LineChart(this);
				mvChart.setData(lineChartList);
				// A background of 0 is fully transparent, so the layout shows behind the plot.
				mvChart.setSkinParams(0,					//backgroundColor
						Color.rgb(83,83,83),	    //borderColor
						Color.rgb(170,83,107),      //lines
						Color.BLACK,   		        //text
						true, 						//showVerticalSteps
						false, 						//showHorizontalSteps
						true); 						//showDots
				
				//scale the graph to match device width appropriately
				WindowManager w = getWindowManager();
				Display d = w.getDefaultDisplay();
				int width = d.getWidth();
				int height = d.getHeight();
				
				final float scale = getResources().getDisplayMetrics().density;
				//reduce the height for the free app
				if(ViewUtils.fromFreeApp){
					// Worked example for the free build on a 480×800 screen at density 1.5: height
					// becomes 800 − 195 = 605, giving graphHeight (int)(605 × 0.65) = 393 and
					// graphWidth (int)(480 × 0.82) = 393.
					height = (int)(height - 130 * scale);
					// special case for screens 320 pixels high
					DisplayMetrics metrics = getResources().getDisplayMetrics(); 
					// A display exactly 320 px high loses 50 more raw pixels, not scaled by
					// density.
					if(metrics.heightPixels==320){
						height = height-50;
					}
				}
				
				int graphWidth = (int) ((double) width * .82);
				int graphHeight = (int) ((double) height * .65);				
				mvChart.setGeometry(
						graphWidth,	                                    //width
						graphHeight, 						            //height
						(int) (50 * scale), 				            //margin
						(int) (10 * scale), 				            //margin
						(int) (25 * scale), 				            //space
						(int) (20* scale));
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
				// In the free build the upgrade button is visible, so the chart goes below it;
				// otherwise below the heading.
				if(ViewUtils.fromFreeApp){
					lp.addRule(RelativeLayout.BELOW, R.id.charts_upgrade_button);
				}else{
					lp.addRule(RelativeLayout.BELOW, R.id.heading);
				}
				
				mainLayout.addView(mvChart, lp);

			}catch(NullPointerException npe){
				heading.setText(getString(R.string.no_temperatures_entered));
				npe.printStackTrace();
			}catch(SQLiteException se){
				heading.setText(getString(R.string.no_temperatures_entered));
				se.printStackTrace();
			}catch(Exception e){
				heading.setText(getString(R.string.no_temperatures_entered));
				e.printStackTrace();
			}
			
			// Closing after the try releases the cursor whether the chart was built or an
			// exception was caught; a failure on close is ignored.
			if(bbtCursor!=null){
				try{
					bbtCursor.close();
				}catch(Exception e){
					
				}
			}		   
	}
	
	/**
     * Sets the content view; if that fails, issues a quick garbage collection
     * and tries again.
     * 
     * @param contentView resource id of the view to layout
     */
    protected void setContentViewWithGCRetry(int contentView) {
  	  // Retries inflation once after collecting garbage and running finalizers; a second failure
  	  // propagates out of onCreate.
  	  try {
  		  setContentView(contentView);
		} catch (Throwable t) {
			System.gc();
			System.runFinalization();
			System.gc();
			setContentView(contentView);
		}
    }

}
