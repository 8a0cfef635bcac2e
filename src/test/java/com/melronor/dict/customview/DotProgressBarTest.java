/*
 * Tests DotProgressBar by drawing it into a bitmap and reading its middle pixel row. attach puts
 * the bar in a 160 by 40 frame. run restarts the animation and steps it frame by frame on the
 * paused main looper, dots turns the row into runs of painted pixels, and widest picks the active
 * dot. The first test checks XML attributes and that the active dot advances one place each cycle.
 * The second checks the defaults and the setters, and that the animation is dropped when the bar
 * is hidden or detached.
 */
package com.melronor.dict.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import app.free.dictionaryen_ma.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The dots drawn into a bitmap as the animation cycles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotProgressBarTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FrameLayout parent = new FrameLayout(activity);

	private DotProgressBar attach(DotProgressBar bar) {
		// A fixed size makes getWidth and getHeight non-zero, which the bitmap in dots needs.
		parent.addView(bar, new FrameLayout.LayoutParams(160, 40));
		activity.setContentView(parent);
		// Idling flushes the layout and attach work posted to the main looper before the bar is
		// used.
		idle(10);
		return bar;
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Restarts the current cycle now, then lets millis pass in frames of 10 ms. */
	private static void run(DotProgressBar bar, int millis) {
		// Restarting at the current uptime makes each run begin at the start of a cycle, wherever
		// the previous run stopped.
		bar.getAnimation().setStartTime(SystemClock.uptimeMillis());
		for (int t = 0; t < millis; t += 10) {
			idle(10);
			// Advances the animation to the current uptime by hand, since nothing draws the bar
			// between these steps; the Transformation result is discarded.
			bar.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
		}
	}

	/** Width and centre colour of each dot on the middle row, left to right. */
	private static List<int[]> dots(DotProgressBar bar) {
		Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		List<int[]> dots = new ArrayList<int[]>();
		int y = bar.getHeight() / 2;
		int start = -1;
		// x runs one past the last column and counts as empty there, so a dot touching the right
		// edge is still closed and recorded.
		for (int x = 0; x <= bitmap.getWidth(); x++) {
			boolean ink = x < bitmap.getWidth() && Color.alpha(bitmap.getPixel(x, y)) > 0;
			if (ink && start < 0) {
				start = x;
			} else if (!ink && start >= 0) {
				// Width is x - start and the colour is sampled at the run's middle; a run over
				// columns 10 to 19 ends at x = 20, giving width 10 and sample column (10 + 19) / 2
				// = 14.
				dots.add(new int[] { x - start, bitmap.getPixel((start + x - 1) / 2, y) });
				start = -1;
			}
		}
		return dots;
	}

	private static int widest(List<int[]> dots) {
		int widest = 0;
		// Starting at index 0 and comparing with > keeps the leftmost dot on a tie; an empty list
		// returns 0.
		for (int i = 1; i < dots.size(); i++) {
			if (dots.get(i)[0] > dots.get(widest)[0]) {
				widest = i;
			}
		}
		return widest;
	}

	@Test
	public void attributesSetDotsAndTheActiveDotGrowsAndMovesEachCycle() {
		AttributeSet attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.amount, "4")
				.addAttribute(R.attr.duration, "200").addAttribute(R.attr.startColor, "#FF0000")
				.addAttribute(R.attr.endColor, "#0000FF").build();
		DotProgressBar bar = attach(new DotProgressBar(activity, attributes));
		assertEquals(200, bar.getAnimation().getDuration());
		run(bar, 200);
		run(bar, 150);
		List<int[]> dots = dots(bar);
		assertEquals(4, dots.size());
		int active = widest(dots);
		// With 4 dots, (active + 3) % 4 is the dot before the active one, wrapping from 0 to 3,
		// and (active + 1) % 4 is the one after it.
		int previous = (active + 3) % 4;
		int resting = (active + 1) % 4;
		// At 150 ms into a 200 ms cycle the previous dot is still larger than a resting one and
		// the active dot larger still; the resting dot keeps the start colour while the active one
		// has shifted towards blue.
		assertTrue(dots.get(previous)[0] > dots.get(resting)[0]);
		assertTrue(dots.get(active)[0] > dots.get(previous)[0]);
		assertEquals(Color.RED, dots.get(resting)[1]);
		assertTrue(Color.blue(dots.get(active)[1]) > Color.red(dots.get(active)[1]));

		for (int cycle = 1; cycle <= 4; cycle++) {
			run(bar, 200);
			run(bar, 150);
			// Each further cycle moves the widest dot one place to the right, wrapping after the
			// fourth.
			assertEquals((active + cycle) % 4, widest(dots(bar)));
		}
	}

	@Test
	public void settersRestartWithTheNewValueAndHidingOrDetachingStops() {
		DotProgressBar bar = attach(new DotProgressBar(activity));
		List<int[]> dots = dots(bar);
		// Without attributes the bar draws 5 dots on a 400 ms cycle.
		assertEquals(5, dots.size());
		assertEquals(400, bar.getAnimation().getDuration());
		run(bar, 400);
		run(bar, 300);
		dots = dots(bar);
		int startColor = activity.getColor(R.color.md_light_blue_A700);
		// The dot two places after the active one, wrapping around 5, is at rest in the default
		// start colour md_light_blue_A700.
		assertEquals(startColor, dots.get((widest(dots) + 2) % 5)[1]);
		// The active dot is fading towards md_light_blue_A400.
		assertTrue(Color.green(dots.get(widest(dots))[1]) > Color.green(startColor));

		Animation animation = bar.getAnimation();
		bar.setDotAmount(3);
		// Changing the dot amount replaces the animation object instead of adjusting the running
		// one.
		assertNotSame(animation, bar.getAnimation());
		idle(20);
		assertEquals(3, dots(bar).size());
		bar.setAnimationTime(100);
		assertEquals(100, bar.getAnimation().getDuration());
		bar.setStartColor(Color.GREEN);
		bar.setEndColor(Color.BLUE);
		run(bar, 100);
		run(bar, 80);
		dots = dots(bar);
		assertEquals(Color.GREEN, dots.get((widest(dots) + 1) % 3)[1]);
		assertTrue(Color.blue(dots.get(widest(dots))[1]) > Color.green(dots.get(widest(dots))[1]));

		bar.setVisibility(View.GONE);
		// Hiding clears the animation and showing the bar again creates one; replacing the content
		// view detaches the bar, which clears it too.
		assertNull(bar.getAnimation());
		bar.setVisibility(View.VISIBLE);
		assertNotNull(bar.getAnimation());
		activity.setContentView(new FrameLayout(activity));
		assertNull(bar.getAnimation());
	}
}
