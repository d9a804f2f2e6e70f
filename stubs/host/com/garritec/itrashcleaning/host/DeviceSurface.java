/*
 * The host's stand-in for a device's surface. Robolectric's SurfaceView gives no canvas; this
 * shadow's holder draws on a Bitmap the size of the view, tells its callbacks that the surface
 * exists once the view is attached to its window (posted, as a device creates the surface after
 * the attach) and that it is gone when the view is detached.
 */
package com.garritec.itrashcleaning.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();
	private boolean created;

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!view.isAttachedToWindow() || created)
				return;
			created = true;
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
				callback.surfaceCreated(holder);
		});
	}

	@Implementation
	protected void onDetachedFromWindow() {
		if (!created)
			return;
		created = false;
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceDestroyed(holder);
	}

	private class Holder extends FakeSurfaceHolder {
		private Bitmap frame;

		@Override
		public synchronized Canvas lockCanvas() {
			int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
			if (frame == null || frame.getWidth() != width || frame.getHeight() != height)
				frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(frame);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}
	}
}
