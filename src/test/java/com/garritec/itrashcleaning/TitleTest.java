/*
 * Checks that the title's play button starts a fresh game at level 1. It also checks that
 * placements are scaled from the 480x320 base screen to the device's screen, and that a portrait
 * reading is handled as landscape.
 */
package com.garritec.itrashcleaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.garritec.itrashcleaning.host.DeviceSurface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class, qualifiers = Host.SCREEN)
public class TitleTest {

	@Test
	public void playStartsANewGameAtLevelOne() throws Exception {
		// Leftovers of an earlier game, which play must clear.
		G.score = 70;
		G.round = 3;
		ActivityController<Main> title = Host.title();
		assertTrue(G.sdBackground.isPlaying());
		ImageButton play = title.get().findViewById(R.id.buttonPlay);

		Host.touch(play, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(R.drawable.play_btn_down, shadowOf(play.getBackground()).getCreatedFromResId());
		Host.touch(play, MotionEvent.ACTION_UP, 5, 5);

		assertEquals(0, G.score);
		assertEquals(1, G.round);
		assertEquals(Game1.class.getName(), Host.started(title.get(), 0).getComponent().getClassName());
		assertTrue(title.get().isFinishing());
		Host.end(title);
	}

	@Test
	public void placementsAreScaledFromTheBaseScreen() {
		ActivityController<Main> title = Host.title();
		// scaleX is 800/480 and scaleY is 480/320 = 1.5; widths and left margins take scaleX,
		// heights and top margins take scaleY.
		assertEquals(800f / 480f, G.scaleX, 1e-6);
		assertEquals(1.5f, G.scaleY, 1e-6);
		// 117x55 at 181,160 on 480x320; the casts truncate.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
				title.get().findViewById(R.id.buttonPlay).getLayoutParams();
		assertEquals(195, params.width);
		// 55 × 1.5 = 82.5, cut to 82; 181 × 800/480 ≈ 301.7 gives 301.
		assertEquals(82, params.height);
		assertEquals(301, params.leftMargin);
		assertEquals(240, params.topMargin);
		// 101 × 800/480 ≈ 168.3 and 101 × 1.5 = 151.5 both truncate.
		assertEquals(168, G.getX(101));
		assertEquals(151, G.getY(101));
		Host.end(title);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port-mdpi")
	public void aPortraitReadingIsTakenAsLandscape() {
		ActivityController<Main> title = Host.title();
		// The sides of the 480x800 portrait reading are swapped, the longer becoming the width, so
		// scaleY is again 480/320.
		assertEquals(800f, G.width, 0);
		assertEquals(480f, G.height, 0);
		assertEquals(1.5f, G.scaleY, 1e-6);
		Host.end(title);
	}
}
