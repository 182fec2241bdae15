/*
 * Robolectric tests that write journal rows straight into the database, open the weight or basal
 * temperature chart screen, and draw its line chart onto an offscreen canvas to read back what was
 * drawn. Each test starts from Tracking.start, so the chart sees only the rows the test recorded.
 * draw finds the chart view inside the screen's chart area and returns the canvas shadow.
 * dateLabels then keeps the drawn texts that hold a slash, which the assertions compare with the
 * expected month/day labels. Legacy graphics mode makes the canvas shadow a ShadowLegacyCanvas
 * that keeps a history of paths, lines, circles and texts.
 */
package com.midevan.pinkpad.tracking;

import static com.midevan.pinkpad.tracking.Tracking.day;
import static com.midevan.pinkpad.tracking.Tracking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.BBTempGraphActivity;
import com.midevan.pinkpad.activity.WeightGraph;
import com.midevan.pinkpad.graph.View_LineChart;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chart tabs: each draws the recorded values, one point a day, dated on the axis.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChartsTest {

	/**
	 * Context returned by Tracking.start and handed to insertOrUpdateJournal by record.
	 */
	Context context;

	@Before
	public void setUp() throws Exception {
		context = Tracking.start();
	}

	@Test
	public void theWeightChartDrawsTheRecordedWeights() {
		// The 3/2 row carries only a temperature and a weight of 0, so the weight chart is
		// expected to leave that day out.
		record(day(2024, 3, 1), 140.5f, 0);
		record(day(2024, 3, 2), 0, 98.2f);
		record(day(2024, 3, 4), 138f, 0);

		WeightGraph activity = Robolectric.buildActivity(WeightGraph.class).setup().get();

		assertEquals("Your weights are plotted below.", text(activity, R.id.heading));
		ShadowLegacyCanvas drawn = draw(activity);
		// Three rows were recorded but only two hold a weight above zero, so two paths and the
		// labels 3/1 and 3/4 are expected.
		assertEquals(2, drawn.getPathPaintHistoryCount());
		assertEquals(dates("3/1", "3/4"), dateLabels(drawn));
	}

	@Test
	public void withNoWeightsTheChartShowsASample() {
		// Nothing is recorded, so the heading asks for a weight and the chart labels fixed sample
		// dates that no test wrote.
		WeightGraph activity = Robolectric.buildActivity(WeightGraph.class).setup().get();

		assertEquals("No weights entered yet. Add your weight in the Day view.", text(activity, R.id.heading));
		assertEquals(dates("9/8", "9/19", "9/23", "9/29"), dateLabels(draw(activity)));
	}

	@Test
	public void theTemperatureChartDrawsTheRecordedTemperatures() {
		// Mirror of the weight case: the 3/3 row holds only a weight and must not become a
		// temperature point, leaving 3/2, 3/5 and 3/6.
		record(day(2024, 3, 2), 0, 98.2f);
		record(day(2024, 3, 3), 140f, 0);
		record(day(2024, 3, 5), 0, 98.9f);
		record(day(2024, 3, 6), 0, 97.9f);

		BBTempGraphActivity activity = Robolectric.buildActivity(BBTempGraphActivity.class).setup().get();

		assertEquals("Your basal body temperatures are plotted below.", text(activity, R.id.heading));
		ShadowLegacyCanvas drawn = draw(activity);
		assertEquals(3, drawn.getPathPaintHistoryCount());
		assertEquals(dates("3/2", "3/5", "3/6"), dateLabels(drawn));
	}

	@Test
	public void aSingleWeightIsDrawnUnderItsCentredDate() {
		record(day(2024, 3, 1), 140.5f, 0);

		WeightGraph activity = Robolectric.buildActivity(WeightGraph.class).setup().get();

		ShadowLegacyCanvas drawn = draw(activity);
		assertEquals(dates("3/1"), dateLabels(drawn));
		// the bottom grid line spans the plot, from its left to its right edge
		ShadowCanvas.LinePaintHistoryEvent axis = drawn.getDrawnLine(0);
		// The single point's circle must sit at the midpoint of that line, within one pixel; a
		// line from x=40 to x=440 puts it at 240.
		assertEquals((axis.startX + axis.stopX) / 2, drawn.getDrawnCircle(0).centerX, 1f);
	}

	/**
	 * Both units are set on every row, lb and F, so either reading can be plotted; a value of 0
	 * marks that measure as not recorded for the day.
	 */
	void record(Date day, float weight, float bbt) {
		Journal journal = new Journal();
		journal.setJournalDate(day);
		journal.setWeight(weight);
		journal.setWeightUnits("lb");
		journal.setBbt(bbt);
		journal.setBbtUnits("F");
		PinkPadDB.insertOrUpdateJournal(context, journal);
	}

	/** Draws the chart the screen added, as the screen would. */
	static ShadowLegacyCanvas draw(Activity activity) {
		// Both chart screens are searched through the same weight_chart id.
		ViewGroup chartArea = (ViewGroup) activity.findViewById(R.id.weight_chart);
		View_LineChart chart = null;
		// Keeps the last View_LineChart child found; assertNotNull fails the test when the screen
		// added none.
		for (int i = 0; i < chartArea.getChildCount(); i++) {
			if (chartArea.getChildAt(i) instanceof View_LineChart)
				chart = (View_LineChart) chartArea.getChildAt(i);
		}
		assertNotNull(chart);
		// A 480 by 800 bitmap gives draw a real target; Shadow.extract then returns the legacy
		// shadow that recorded every drawing call.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return Shadow.extract(canvas);
	}

	/** The texts drawn under the x axis: month/day of the points */
	static List<String> dateLabels(ShadowLegacyCanvas drawn) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			String text = drawn.getDrawnTextEvent(i).text;
			// Only texts with a slash count as dates, so axis values and other texts are dropped;
			// order stays the drawing order.
			if (text.contains("/"))
				labels.add(text);
		}
		return labels;
	}

	/**
	 * Builds a list in argument order so assertEquals compares list with list.
	 */
	static List<String> dates(String... labels) {
		List<String> list = new ArrayList<String>();
		for (String label : labels) {
			list.add(label);
		}
		return list;
	}
}
