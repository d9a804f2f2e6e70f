/*
 * Drives the four levels by dragging items with Host.drag, and checks wins, losses and rejected
 * drops. It reads each level's private fields through Host.field and the shared state from G. Each
 * test opens the title and resets G's score and round. start then opens a level and waits for the
 * game thread to place its items before any drag.
 */
package com.garritec.itrashcleaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.SoundPool;
import android.view.View;
import com.garritec.itrashcleaning.host.DeviceSurface;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class, qualifiers = Host.SCREEN)
public class GameTest {

	private ActivityController<Main> title;
	private ActivityController<? extends Activity> game;

	@Before
	public void openTitle() {
		title = Host.title();
		G.score = 0;
		G.round = 1;
	}

	@After
	public void endScreens() {
		// leavingALevelEndsItsGameThreadWithoutKillingIt ends its levels itself, so a level
		// already destroyed is not ended a second time.
		if (!game.get().isDestroyed())
			Host.end(game);
		Host.end(title);
	}

	@Test
	public void level1IsWonBySortingAll17() throws Exception {
		// Arguments: the level's screen, the number G.level must then hold, its items, how many
		// are garbage, and its seconds; level 1 has 17 items, 11 of them garbage, and 60 seconds.
		sortAll(Game1.class, 1, 17, 11, 60);
	}

	@Test
	public void level2IsWonBySortingAll17() throws Exception {
		sortAll(Game2.class, 2, 17, 7, 50);
	}

	@Test
	public void level3IsWonBySortingAll13() throws Exception {
		sortAll(Game3.class, 3, 13, 3, 40);
	}

	@Test
	public void level4IsWonBySortingAll13() throws Exception {
		sortAll(Game4.class, 4, 13, 7, 30);
	}

	@Test
	public void aDropOffItsOwnBasketSendsTheItemBack() throws Exception {
		List<?> things = start(Game2.class);
		Object item = alone(things);
		// A copy, so the home position stays fixed whatever the drag does to the item's rect.
		Rect home = new Rect(Host.<Rect>field(item, "rect"));
		Rect wrongBasket = basket(item, false);
		View surface = game.get().findViewById(R.id.SVGame);

		Host.drag(surface, home.centerX(), home.centerY(), wrongBasket.centerX(), wrongBasket.centerY());
		assertBack(item, home);
		// The point (240, 60) of the 480x320 base screen, scaled to this one; a drop there must
		// also send the item back and score nothing.
		Host.drag(surface, home.centerX(), home.centerY(), G.getX(240), G.getY(60));
		assertBack(item, home);
		assertEquals(0, G.score);
		assertEquals(0, G.hits);
	}

	@Test
	public void aLevelLeftToRunOutOfTimeIsLost() throws Exception {
		// Round 7 would leave level 1 no time; it keeps its floor of 299 frames, about 10 s.
		G.round = 7;
		start(Game1.class);
		Intent over = Host.started(game.get(), 20000);
		assertEquals(Over.class.getName(), over.getComponent().getClassName());
		assertEquals(1, G.level);
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void leavingALevelEndsItsGameThreadWithoutKillingIt() throws Exception {
		Class<?>[] levels = { Game1.class, Game2.class, Game3.class, Game4.class };
		for (Class<?> level : levels) {
			start(level.asSubclass(Activity.class));
			Thread thread = Host.field(game.get(), "gameThread");
			Throwable[] thrown = new Throwable[1];
			// Records any throwable that ends the thread, so an exception thrown while the level
			// shuts down fails the test.
			thread.setUncaughtExceptionHandler((dead, throwable) -> thrown[0] = throwable);
			Host.end(game);
			assertNull(level.getName(), thrown[0]);
			assertFalse(level.getName(), thread.isAlive());
		}
	}

	/**
	 * Polls every 20 ms, at most 100 times (about 2 s), for the last item's rect, then goes on
	 * even if it is still null; an empty list fails on get(-1).
	 */
	private List<?> start(Class<? extends Activity> level) throws Exception {
		game = Host.open(level);
		List<?> things = Host.field(game.get(), "thing");
		// Items take their places on the game thread's first frame.
		for (int wait = 0; Host.field(things.get(things.size() - 1), "rect") == null && wait < 100; wait++)
			Thread.sleep(20);
		return things;
	}

	private void sortAll(Class<? extends Activity> level, int number, int items, int garbage, int seconds)
			throws Exception {
		List<?> things = start(level);
		// time counts frames at 30 a second; integer division reads any count from 1770 to 1799 as
		// 59 for level 1's 60 seconds.
		assertEquals(seconds - 1, Host.<Integer>field(game.get(), "time") / 30);
		int garbageItems = 0;
		for (Object item : things)
			if (Host.<Boolean>field(item, "garbage"))
				garbageItems++;
		assertEquals(garbage, garbageItems);
		View surface = game.get().findViewById(R.id.SVGame);
		for (Object item : things) {
			if (Host.<Boolean>field(item, "done"))
				continue; // lifted and sorted together with an item above it
			// basket(item, true) gives the basket the item belongs in: rectDrop1 for garbage,
			// rectDrop2 for the rest.
			Rect at = Host.field(item, "rect"), to = basket(item, true);
			Host.drag(surface, at.centerX(), at.centerY(), to.centerX(), to.centerY());
			assertTrue(Host.<Boolean>field(item, "done"));
			// Each correct drop adds 10 points, so after 3 hits the score is 30.
			assertEquals(G.hits * 10, G.score);
		}
		assertEquals(items, G.hits);
		SoundPool sounds = Host.field(game.get(), "snd");
		assertEquals(items, shadowOf(sounds).getResourcePlaybacks(R.raw.oksound).size());
		// With 0 ms the check runs once without waiting, so the next screen must not open the
		// moment the last item lands.
		assertNull(Host.started(game.get(), 0));
		Intent next = Host.started(game.get(), 5000);
		assertNotNull(next);
		assertEquals(Next.class.getName(), next.getComponent().getClassName());
		assertEquals(number, G.level);
	}

	private Rect basket(Object item, boolean own) throws Exception {
		boolean garbage = Host.field(item, "garbage");
		return Host.field(game.get(), garbage == own ? "rectDrop1" : "rectDrop2");
	}

	/** An item whose middle lies under no other item, so a press lifts it alone. */
	private static Object alone(List<?> things) throws Exception {
		// continue search moves to the next candidate as soon as another item's rect holds this
		// one's centre.
		search: for (Object item : things) {
			Rect rect = Host.field(item, "rect");
			for (Object other : things)
				if (other != item && Host.<Rect>field(other, "rect").contains(rect.centerX(), rect.centerY()))
					continue search;
			return item;
		}
		throw new AssertionError("every item lies under another");
	}

	private static void assertBack(Object item, Rect home) throws Exception {
		assertFalse(Host.<Boolean>field(item, "done"));
		assertFalse(Host.<Boolean>field(item, "let"));
		assertEquals(home.centerX(), (int) Host.<Integer>field(item, "x"));
		assertEquals(home.centerY(), (int) Host.<Integer>field(item, "y"));
	}
}
