/*
 * Drives the Next and Over screens through their buttons, checking which level each opens and how
 * G's round and score change. It also checks that the background music follows each screen's pause
 * and resume. Each test runs with the title screen open, and the buttons are pressed through
 * Host.touch.
 */
package com.garritec.itrashcleaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import com.garritec.itrashcleaning.host.DeviceSurface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class, qualifiers = Host.SCREEN)
public class ScreensTest {

	private ActivityController<Main> title;

	@Before
	public void openTitle() {
		// Opening the title first gives G its background music before any other screen opens.
		title = Host.title();
	}

	@After
	public void endTitle() {
		Host.end(title);
	}

	@Test
	public void nextOpensTheLevelAfterTheOneWon() throws Exception {
		Class<?>[] following = { Game2.class, Game3.class, Game4.class, Game1.class };
		int[] backgrounds = { R.drawable.level1, R.drawable.level2, R.drawable.level3, R.drawable.level4 };
		for (byte level = 1; level <= 4; level++) {
			G.level = level;
			G.round = 2;
			ActivityController<Next> next = Host.open(Next.class);
			// Next shows the background of the level just won.
			assertEquals(backgrounds[level - 1], background(next.get(), R.id.layout));

			press(next.get(), R.id.buttonNext, R.id.imageNext);

			assertEquals(following[level - 1].getName(), Host.started(next.get(), 0).getComponent().getClassName());
			// Only the wrap from level 4 back to Game1 starts a new round, so round 2 becomes 3;
			// after levels 1 to 3 it stays 2.
			assertEquals(level == 4 ? 3 : 2, G.round);
			assertTrue(next.get().isFinishing());
			Host.end(next);
		}
	}

	@Test
	public void replayTakesBackTheLevelsPointsAndPlaysItAgain() throws Exception {
		G.level = 3;
		G.round = 2;
		G.score = 100;
		G.hits = 4;
		ActivityController<Over> over = Host.open(Over.class);
		assertEquals(R.drawable.level3, background(over.get(), R.id.layout));

		press(over.get(), R.id.buttonReplay, R.id.imageReplay);

		// 60 is 100 less the 4 hits at 10 points each; the round stays 2, since the same level is
		// played again.
		assertEquals(60, G.score);
		assertEquals(2, G.round);
		assertEquals(Game3.class.getName(), Host.started(over.get(), 0).getComponent().getClassName());
		assertTrue(over.get().isFinishing());
		Host.end(over);
	}

	@Test
	public void eachScreenPausesTheMusicWhenLeftAndPlaysItWhenShown() {
		Class<?>[] screens = { Main.class, Next.class, Over.class, Game1.class, Game2.class, Game3.class, Game4.class };
		for (Class<?> screen : screens) {
			ActivityController<? extends Activity> shown = Host.open(screen.asSubclass(Activity.class));
			assertTrue(screen.getName(), G.sdBackground.isPlaying());
			shown.pause();
			assertFalse(screen.getName(), G.sdBackground.isPlaying());
			shown.resume();
			assertTrue(screen.getName(), G.sdBackground.isPlaying());
			Host.end(shown);
		}
	}

	@Test
	public void aScreenRestoredWithoutTheTitleStillPlaysTheMusic() {
		Class<?>[] screens = { Next.class, Over.class, Game1.class, Game2.class, Game3.class, Game4.class };
		for (Class<?> screen : screens) {
			G.sdBackground = null; // as after the process was restarted on this screen
			ActivityController<? extends Activity> shown = Host.open(screen.asSubclass(Activity.class));
			// With the player nulled, the screen itself must set G.sdBackground again and start
			// it.
			assertTrue(screen.getName(), G.sdBackground.isPlaying());
			Host.end(shown);
		}
	}

	/** Presses the button, checks that its frame shows the pressed state, and lets go. */
	private static void press(Activity screen, int button, int frame) {
		View view = screen.findViewById(button);
		Host.touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(R.drawable.button_down, background(screen, frame));
		Host.touch(view, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(R.drawable.button_norm, background(screen, frame));
	}

	private static int background(Activity screen, int view) {
		// The resource the view's background drawable was created from, as Robolectric's shadow
		// records it.
		return shadowOf(screen.findViewById(view).getBackground()).getCreatedFromResId();
	}
}
