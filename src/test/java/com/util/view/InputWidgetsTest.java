package com.util.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The input widgets that no page uses yet, built and touched as a page would: the add/reduce
 * buttons, the two-way seek bar and the number pad.
 */
@RunWith(RobolectricTestRunner.class)
public class InputWidgetsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private ButtonAddReduceView buttons(List<String> reports) {
		ButtonAddReduceView view = new ButtonAddReduceView(activity, null);
		view.setMinValue(0);
		view.setMaxValue(100);
		view.setNowValue(10);
		view.setBtnChangLinstener((value, reset) -> reports.add(value + (reset ? "!" : "")));
		return view;
	}

	@Test
	public void addPressedAgainWithinASecondRepeatsFromTheNewPressOnly() {
		List<String> reports = new ArrayList<>();
		ButtonAddReduceView view = buttons(reports);
		touch(view.mButton_add, MotionEvent.ACTION_DOWN, 5);
		idle(100);
		touch(view.mButton_add, MotionEvent.ACTION_UP, 5);
		idle(400);
		touch(view.mButton_add, MotionEvent.ACTION_DOWN, 5);
		// held 900 ms: the repeat starts only 1000 ms after this press
		idle(900);
		assertEquals(12, view.mNowValue);
	}

	@Test
	public void reducePressedAgainRepeatsAndReportsOnce() {
		List<String> reports = new ArrayList<>();
		ButtonAddReduceView view = buttons(reports);
		touch(view.mButton_reduce, MotionEvent.ACTION_DOWN, 5);
		idle(100);
		touch(view.mButton_reduce, MotionEvent.ACTION_UP, 5);
		idle(400);
		touch(view.mButton_reduce, MotionEvent.ACTION_DOWN, 5);
		// held 1050 ms: one repeat, 1000 ms after this press
		idle(1050);
		touch(view.mButton_reduce, MotionEvent.ACTION_UP, 5);
		idle(3000);
		assertEquals(Arrays.asList("9", "8", "7!"), reports);
	}

	private SeekBarView show(SeekBarView bar) {
		activity.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		idle(100);
		return bar;
	}

	private static void tap(SeekBarView bar, float jitter) {
		touch(bar.mMoveImageView, MotionEvent.ACTION_DOWN, 10);
		if (jitter != 0) {
			touch(bar.mMoveImageView, MotionEvent.ACTION_MOVE, 10 + jitter);
		}
		touch(bar.mMoveImageView, MotionEvent.ACTION_UP, 10 + jitter);
		idle(100);
	}

	@Test
	public void seekBarTapsToggleAndTheThumbStaysAfterARelayout() {
		List<Boolean> sides = new ArrayList<>();
		SeekBarView bar = show(new SeekBarView(activity, (AttributeSet) null));
		bar.setOnStatus(sides::add);
		int rightX = bar.mMoveImageView.getLeft();
		tap(bar, 0);
		bar.requestLayout();
		idle(100);
		assertEquals(Arrays.asList(true), sides);
		assertEquals(bar.mLeftImageView.getWidth(), bar.mMoveImageView.getLeft());
		// a tap with a finger jitter below mMoveLength is still a tap
		tap(bar, 3);
		bar.requestLayout();
		idle(100);
		assertEquals(Arrays.asList(true, false), sides);
		assertEquals(rightX, bar.mMoveImageView.getLeft());
	}

	@Test
	public void seekBarBuiltWithItsListenerTogglesOnATap() {
		List<Boolean> sides = new ArrayList<>();
		SeekBarView bar = show(new SeekBarView(activity, sides::add));
		tap(bar, 0);
		assertEquals(Arrays.asList(true), sides);
	}

	@Test
	public void padKeepsADecimalAndAUnitOfTwoLettersWhenClosed() {
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		EditText length = new EditText(activity);
		EditText empty = new EditText(activity);
		page.addView(length);
		page.addView(empty);
		activity.setContentView(page);
		idle(100);
		FloatKeyBoard pad = new FloatKeyBoard(activity);
		pad.addEditText(length, "cm");
		pad.addEditText(empty, "cm");
		length.setText(".5");
		View close = pad.mBtnLeft.getRootView().findViewById(com.android.skypedialibrary.R.id.spanumberpicker_cancel);
		tap(length, close);
		assertEquals("0.5cm", length.getText().toString());
		assertEquals("0cm", empty.getText().toString());
		// touching the field takes its unit off for editing
		touch(length, MotionEvent.ACTION_DOWN, 5);
		assertEquals("0.5", length.getText().toString());
		touch(length, MotionEvent.ACTION_UP, 5);
		close.performClick();
		// closed once more from the other field, the first keeps its one unit
		tap(empty, close);
		assertEquals("0.5cm", length.getText().toString());
	}

	private static void tap(EditText field, View close) {
		touch(field, MotionEvent.ACTION_DOWN, 5);
		touch(field, MotionEvent.ACTION_UP, 5);
		idle(100);
		close.performClick();
		idle(100);
	}

	@Test
	public void padScrollsALowFieldJustAboveItself() {
		ScrollView scroller = new ScrollView(activity);
		RelativeLayout content = new RelativeLayout(activity);
		EditText field = new EditText(activity);
		RelativeLayout.LayoutParams at = new RelativeLayout.LayoutParams(200, 50);
		at.topMargin = 1000;
		content.addView(field, at);
		content.addView(new View(activity), new RelativeLayout.LayoutParams(10, 2000));
		scroller.addView(content);
		activity.setContentView(scroller);
		idle(100);
		scroller.scrollTo(0, 700);
		idle(100);
		FloatKeyBoard pad = new FloatKeyBoard(activity);
		pad.setup(scroller, content);
		pad.addEditText(field, null);
		touch(field, MotionEvent.ACTION_DOWN, 5);
		idle(1000);
		// the scroll moves as a frame is drawn
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] location = new int[2];
		field.getLocationOnScreen(location);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels - 300, location[1] + field.getHeight());
	}
}
