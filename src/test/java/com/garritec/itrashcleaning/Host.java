package com.garritec.itrashcleaning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part in the tests: what a device and its user do around the app. */
final class Host {

	/** A landscape 800x480 screen, so every placement is scaled from 480x320. */
	static final String SCREEN = "w800dp-h480dp-land-mdpi";

	private Host() {
	}

	/** Opens the title screen as the launcher does, with its music known to the player. */
	static ActivityController<Main> title() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		return open(Main.class);
	}

	static <T extends Activity> ActivityController<T> open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup();
	}

	/** Ends an activity as the device would once it is left or finished. */
	static void end(ActivityController<?> screen) {
		screen.pause().stop().destroy();
	}

	/** The screen that the activity opened within the time given, or null. */
	static Intent started(Activity activity, long millis) throws InterruptedException {
		long until = SystemClock.uptimeMillis() + millis;
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) == null
				&& SystemClock.uptimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return intent;
	}

	static void touch(View view, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger pressed at one point, moved to another and lifted there. */
	static void drag(View view, int fromX, int fromY, int toX, int toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
