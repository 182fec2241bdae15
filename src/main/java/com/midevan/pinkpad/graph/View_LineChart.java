/*
 * Draws a line or filled-area chart of dated values onto a custom View. Callers set the plot size
 * and margins with setGeometry, and the colours and the fill, average and zoom flags with
 * setSkinParams, then pass the items to setData, which alone enables drawing; until then onDraw
 * draws nothing. Each onDraw computes the value range from the items, then paints the background,
 * seven horizontal value grid lines with labels, up to seven vertical date lines with month/day
 * labels, the data, and optionally a dashed average line with its value.
 */
package com.midevan.pinkpad.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.midevan.pinkpad.util.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class View_LineChart extends View {
	
    /**
     * Number of value intervals on the Y axis, so LABEL_Y_SHOW + 1 horizontal grid lines and
     * labels are drawn.
     */
    public static final int LABEL_Y_SHOW = 6;

	private Canvas mCanvas = null;
	
	private int mBgColor;
	private int mGridColor;
	private int mLineColor;
	private int mTextColor;
	
    /**
     * Draw options from setSkinParams: shade under the line, add the average line, and fit the Y
     * range to the data minimum instead of starting at zero.
     */
    private boolean mFillGraph;
    private boolean mAverageLine;
    private boolean mZoomChart;
    
    /**
     * Chart size given to setGeometry and used for every coordinate instead of the view's measured
     * size; the gaps are the margins around the plot area.
     */
    private int mWidth;
    private int mHeight;
	
    private int mGapLeft;
    private int mGapRight;
    private int mGapTop;
    private int mGapBottom;
    
	private Paint mBGPaint = new Paint();
	private Paint mLinePaint = new Paint();
	private Paint mGridPaintFull = new Paint();
	private Paint mGridPaintDot = new Paint();
	private Paint mTitlePaint = new Paint();
	
	private Paint mAveragePaint = new Paint();
	private Paint mAverageTxtPaint = new Paint();
	
    /**
     * Becomes true only in setData, so a chart whose data was never set stays blank.
     */
    private boolean isReadyToDraw = false;
    
    List<LineChartItem> mLineChartArray = new ArrayList<LineChartItem>();
    
	public View_LineChart(Context context) {
		super(context);
	}
	
	public View_LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ( isReadyToDraw )
        {
    		float scale = this.getResources().getDisplayMetrics().density;

    		mCanvas = canvas;
    		
            mBGPaint.setStyle( Paint.Style.FILL );
            mBGPaint.setColor(mBgColor);
            mCanvas.drawPaint(mBGPaint);
            
            mLinePaint.setColor(mLineColor);
            if ( mFillGraph ) mLinePaint.setStyle( Paint.Style.FILL_AND_STROKE );
            else mLinePaint.setStyle( Paint.Style.FILL );
            mLinePaint.setAntiAlias(true);
            mLinePaint.setStrokeWidth(1.5f * scale);

            mGridPaintDot.setColor(mGridColor);
            mGridPaintDot.setAntiAlias(false);
            mGridPaintDot.setStyle(Paint.Style.STROKE);
            mGridPaintDot.setStrokeWidth(0.5f * scale);
            mGridPaintDot.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
            
            mGridPaintFull.setColor(mGridColor);
            mGridPaintFull.setAntiAlias(false);
            mGridPaintFull.setStyle(Paint.Style.STROKE);
            mGridPaintFull.setStrokeWidth(1.5f * scale);

            mTitlePaint.setStyle( Paint.Style.FILL );
            mTitlePaint.setTextAlign(Paint.Align.LEFT);
            mTitlePaint.setColor(mTextColor);
            // Converts a 12 dp text size to pixels, adding 0.5 so the int cast rounds.
            mTitlePaint.setTextSize((int) (12 * scale + 0.5));
            
            Rect TextRect = new Rect();

            float ChartMax = 0, NewX, NewY, OldX = 0, OldY = 0;
            float ChartMin = 0;
            float ChartAverage = 0;
            
            int ValuesCount = mLineChartArray.size();
            
            for ( int i = 0; i < ValuesCount; i++ )
            {
                LineChartItem ChartItem = mLineChartArray.get(i);
                if ( ChartMax < ChartItem.getData() ) { ChartMax = ChartItem.getData(); }
                ChartAverage += ChartItem.getData();
            }
            
            if ( mZoomChart )
            {
	            ChartMin = ChartMax;
	            for ( int i = 0; i < ValuesCount; i++ )
	            {
	                LineChartItem ChartItem = mLineChartArray.get(i);
	                if ( ChartMin > ChartItem.getData() ) { ChartMin = ChartItem.getData(); }
	            }
            }
            
            // A flat range would make the pixels-per-unit below divide by zero, so it is widened
            // by one each way; for example all values 3 with zoom give a 2 to 4 axis, and without
            // zoom a maximum of 0 gives -1 to 1.
            if ( ChartMin == ChartMax ) { ChartMax += 1.0f; ChartMin -= 1.0f; }
            
            ChartAverage = ChartAverage / ValuesCount;
            
            // Example: a range of 0 to 12 on a 300 px plot gives label steps of 2 and 25 px per
            // unit, so line i sits i*50 px above the baseline, reading 0, 2, up to 12.
            float LabelValueStep = (ChartMax - ChartMin) / (float)LABEL_Y_SHOW;
            float LabelYStep = (float)(mHeight - mGapTop - mGapBottom) / (ChartMax - ChartMin);
            for ( int i = 0; i <= LABEL_Y_SHOW; i++  )
            {
                float StepY = i * LabelValueStep * LabelYStep;
                OldX = mGapLeft; OldY = mHeight - mGapBottom - StepY;
                NewX = mWidth - mGapRight; NewY = mHeight - mGapBottom - StepY;
                // The bottom line is the solid axis, nudged down one pixel; the others are dashed.
                if ( i == 0 ) mCanvas.drawLine(OldX, OldY + 1, NewX, NewY + 1, mGridPaintFull);
                else mCanvas.drawLine(OldX, OldY, NewX + 3, NewY - 1, mGridPaintDot);
                
                float LabelValue = ChartMin + i * LabelValueStep; String StrLabel = ViewUtils.getDecimalFormatted("" + LabelValue, true);
                mCanvas.drawText(StrLabel, (int)(5 * scale), NewY, mTitlePaint);
            }
            
            //----- Draw the vertical lines (date separator lines)
            int LABEL_X_SHOW = 7;
            // Example: 20 values give 7 lines with an index step of 20/7, about 2.86, so they
            // label items 0, 2, 5, 8, 11, 14 and, forced to the last item, 19; fewer than 7 values
            // get one line each.
            if ( ValuesCount < LABEL_X_SHOW ) { LABEL_X_SHOW = ValuesCount; }
            
            float LabelXStep = 0.0f;
            
            // With a single label the divisor would be zero, so the full plot width is used; only
            // j = 0 runs then.
            if ( LABEL_X_SHOW == 1 ) { LabelXStep = (float)(mWidth - mGapLeft - mGapRight) / (float)1; }
            else LabelXStep = (float)(mWidth - mGapLeft - mGapRight) / (float)(LABEL_X_SHOW - 1);
            
            float LabelXIndexStep = ValuesCount / (float)LABEL_X_SHOW;
            
            NewY = mHeight - mGapBottom;
            for ( int j = 0; j < LABEL_X_SHOW; j++ )
            {
                int index = (int)(j * LabelXIndexStep);
                if ( index >= ValuesCount ) index = ValuesCount - 1;
                if ( j == LABEL_X_SHOW - 1 ) index = ValuesCount - 1;
                                            
                NewX = mGapLeft + j * LabelXStep;
                if ( j == 0 ) mCanvas.drawLine(NewX, mGapTop,        NewX, NewY + 1, mGridPaintFull);
                else mCanvas.drawLine(NewX + 3, mGapTop - 1, NewX + 3, NewY + 4, mGridPaintDot);

                // Centres the only date label, matching the single-point dot drawn at mid-width
                // below.
                if ( LABEL_X_SHOW == 1 ) NewX += (float)((mWidth - mGapLeft - mGapRight) / 2);
                
                LineChartItem ChartItem = mLineChartArray.get(index);
                String StrLabel = "" + (ChartItem.getDate().getMonth() + 1) + "/" + ChartItem.getDate().getDate();
                mTitlePaint.getTextBounds(StrLabel, 0, StrLabel.length(), TextRect);
                
                // Shifts the label left by half its measured width so it is centred on its line.
                NewX -= TextRect.right / 2;
                mCanvas.drawText(StrLabel, NewX, mHeight - mGapBottom + (int)(15 * scale + 0.5), mTitlePaint);
            }
            
            
            //----- Draw the data
            float GraphStepX = (float)(mWidth - mGapLeft - mGapRight) / (float)(ValuesCount - 1);
            float GraphStepY = (float)(mHeight - mGapTop - mGapBottom) / (ChartMax - ChartMin);
            
            float GapXStart = mGapLeft + 2;
            float GapYStart = mHeight - mGapBottom;
            
            LineChartItem ChartItem = mLineChartArray.get(0);
            // Seeding the previous point with the first item makes the first loop pass draw a
            // zero-length segment, after which each pass joins an item to the one before.
            OldX = GapXStart + 0; OldY = GapYStart - (ChartItem.getData() - ChartMin) * GraphStepY;

            Path mPath = new Path();
            
            // Special case only one data point exists.
            if (mLineChartArray.size() == 1) {

                // With one value the X step divides by zero, so the point is placed directly, under
                // its centred date label, and drawn as a 5 px dot.
                ChartItem = mLineChartArray.get(0);
                
                NewX = mGapLeft;
                NewX += (float)((mWidth - mGapLeft - mGapRight) / 2);
                NewY = GapYStart - (ChartItem.getData() - ChartMin) * GraphStepY;
                
                mCanvas.drawCircle(NewX, NewY, 5, mLinePaint);
                
            } else {
	            
	            for ( int i = 0; i < ValuesCount; i++ )
	            {
	                ChartItem = mLineChartArray.get(i);
	                // Y maps the value above ChartMin to pixels above the baseline, so ChartMin
	                // sits on the bottom axis and ChartMax at mGapTop.
	                NewX = GapXStart + i * GraphStepX; NewY = GapYStart - (ChartItem.getData() - ChartMin) * GraphStepY;
	                if ( mFillGraph == false ) mCanvas.drawLine(OldX, OldY, NewX, NewY, mLinePaint);
	                else
	                {
	                    // In fill mode each segment becomes a closed quadrilateral down to the
	                    // baseline, and together they shade the area under the line.
	                    mPath.rewind();
	                    mPath.moveTo(OldX, OldY);
	                    mPath.lineTo(NewX, NewY);
	                    mPath.lineTo(NewX, GapYStart);
	                    mPath.lineTo(OldX, GapYStart);
	                    mPath.close();
	                    mCanvas.drawPath(mPath, mLinePaint);
	                }
	                
	                OldX = NewX; OldY = NewY;
	            }
            }
            
            //----- Draw average line
            if ( mAverageLine )
            {
                // The average colour and sizes are fixed here rather than taken from
                // setSkinParams, and the 1.5 and 10 are not scaled by density.
                mAveragePaint.setColor(0xffff0000);
                mAveragePaint.setStyle(Paint.Style.FILL);
                mAveragePaint.setAntiAlias(true);
                mAveragePaint.setStrokeWidth(1.5f);
                mAveragePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
                
                mAverageTxtPaint.setStyle( Paint.Style.FILL );
                mAverageTxtPaint.setTextAlign(Paint.Align.LEFT);
                mAverageTxtPaint.setColor(0xffff0000);
                mAverageTxtPaint.setTextSize(10);

                DecimalFormat FloatFormatter = new DecimalFormat("0.##");
                String StrAverage = "" + FloatFormatter.format(ChartAverage);
                mAverageTxtPaint.getTextBounds(StrAverage, 0, StrAverage.length(), TextRect);
                // Puts the average text at the top right of the plot: TextRect.top is negative
                // above the baseline, so subtracting it lowers the baseline by the text height
                // plus 3 px.
                NewX = mWidth - mGapRight - TextRect.right - 3; NewY = mGapTop - TextRect.top + 3;
                mCanvas.drawText(StrAverage, NewX, NewY, mAverageTxtPaint);
                
                // The average uses the same value-to-pixel mapping as the data, so the dashed line
                // crosses the plot at the mean.
                NewX = mGapLeft; NewY = GapYStart - (ChartAverage - ChartMin) * GraphStepY;
                mCanvas.drawLine(NewX, NewY, mWidth - mGapRight, NewY, mAveragePaint);
            }
        }
    }
    
    public void setGeometry ( int width, int height, int GapLeft, int GapRight, int GapTop, int GapBottom )
    {
        mWidth = width;
        mHeight = height;
        
        mGapLeft = GapLeft; mGapRight = GapRight;
        mGapTop = GapTop; mGapBottom = GapBottom;
    }
    
    public void setSkinParams ( int bgColor, int gridColor, int lineColor, int textColor, boolean FillGraph, boolean AverageLine, boolean ZoomChart )
    {
    	mBgColor = bgColor;
    	mGridColor = gridColor;
    	mLineColor = lineColor;
    	mTextColor = textColor;

    	mFillGraph = FillGraph;
    	mAverageLine = AverageLine;
    	mZoomChart = ZoomChart;
    }

    public void setData ( List<LineChartItem> ChartArray )
    {
        mLineChartArray = ChartArray;
        // The list reference is kept as given; onDraw reads item 0, so the list should hold at
        // least one item.
        isReadyToDraw = true;
    }
}
