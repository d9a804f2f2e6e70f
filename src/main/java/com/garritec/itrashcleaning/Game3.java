/*
 * Runs one timed round of a drag-and-drop sorting game on a SurfaceView. Thirteen items, three of
 * them garbage, start at shuffled spots, and the player drags each one into the basket that
 * matches its kind. A GameThread redraws the screen and advances the clock about 30 times a
 * second. The touch listener picks up, moves and drops items, and both lock on SVGameHolder so
 * they never work on the item list at the same time. Each correct drop adds score and a hit. Once
 * time runs out or all thirteen items are placed, a 30-frame pause leads to Next or Over.
 */
package com.garritec.itrashcleaning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Game3 extends Activity {

	/**
	 * Ids 0 to 12 in shuffled order; entry i decides which item starts at spot i.
	 */
	private final List<Byte> ran = new ArrayList<Byte>();
	/**
	 * The thirteen items, read by the draw thread and the touch listener only under the
	 * SVGameHolder lock.
	 */
	private final List<Thing> thing = new ArrayList<Thing>();

	private AdView adView;

	/**
	 * Iterator and current item used only inside the touch listener.
	 */
	private Iterator<Thing> itR;
	private Thing rr;

	private OnTouchListener touchGame;

	private GameThread gameThread;
	private SurfaceView SVGame;
	private SurfaceHolder SVGameHolder;

	private Lady lady;

	/**
	 * Frames left after the round ends before the next activity opens.
	 */
	private byte toEnd;
	/**
	 * Set once the end condition is met, so the clock stops counting and toEnd counts down
	 * instead.
	 */
	private boolean over;

	private Drawable imLevel, imStatus, imLevelTxt, imLevelNum,

	imScore, imDae,

	imBasket10, imBasket20, imBasket11, imBasket21;

	private SoundPool snd;
	private int sdOK;

	private Bitmap[] imNumbers;
	/**
	 * rectDrop1 and rectDrop2 are the drop zones for garbage and for other items; rect1 and rect2
	 * are where placed items are drawn.
	 */
	private Rect rectDrop1, rectDrop2, rect1, rect2;

	// game state variables
	private int time;
	/**
	 * digitsTime holds the ASCII digits of the seconds left and is rebuilt every frame;
	 * digitsScore holds five digit values from 0 to 9, built by updateScore.
	 */
	private byte[] digitsTime;
	private byte[] digitsScore;

	@Override
	public void onPause() {
		super.onPause();
		if (G.sdBackground.isPlaying()) {
			G.sdBackground.pause();
		}
	}

	/**
	 * Rebuilds the view, the thread and the ad banner each time the activity comes to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();

		setContentView(R.layout.game);

		G.loadBackground(this);
		if (!G.sdBackground.isPlaying()) {
			G.sdBackground.start();
		}

		// A Java Thread can be started only once, so each resume needs a fresh GameThread for the
		// surface that will be created.
		gameThread = null;
		gameThread = new GameThread();

		SVGame = null;
		SVGame = (SurfaceView) findViewById(R.id.SVGame);
		SVGame.setLayoutParams(G.setParams(480, 320, 0, 0));
		SVGameHolder = null;
		SVGameHolder = SVGame.getHolder();
		SVGameHolder.addCallback(new SurfaceHolder.Callback() {

					// Stops the loop and blocks until the thread has ended, so it never draws on a
					// surface that is gone; interrupt wakes it from sleep, and join is retried if
					// this thread is interrupted.
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) { // app
																			// interrupted
						boolean retry = true;
						gameThread.setRunning(false);
						gameThread.interrupt();
						while (retry) {
							try {
								gameThread.join(); // return when thread is dead
								retry = false;
							} catch (InterruptedException e) {
								// keep waiting till thread is dead
							}
						}
					}

					// Drawing and touch handling start only once the surface exists, so lockCanvas
					// has a surface to lock.
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						gameThread.setRunning(true);
						gameThread.start();
						SVGame.setOnTouchListener(touchGame);
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder,
							int format, int width, int height) {
					}
				});

		// Releases the banner from an earlier resume before a new one is added.
		if (adView != null) adView.destroy();
		adView = new AdView(this, AdSize.BANNER, "publisherid");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		adView.setLayoutParams(G.setParams((int) (320 / G.scaleX),
				(int) (50 / G.scaleY), 0, 26));
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
		snd.release();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// screen has no title & keep alive
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// sound effect
		snd = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		sdOK = snd.load(getApplicationContext(), R.raw.oksound, 1);

		// graphics
		imLevel = getResources().getDrawable(R.drawable.level3);
		imLevel.setBounds(new Rect(0, 0, G.getX(480), G
				.getY(320)));

		imStatus = getResources().getDrawable(R.drawable.status);
		imStatus.setBounds(new Rect(0, 0, G.getX(290), G
				.getY(26)));

		imLevelTxt = getResources().getDrawable(R.drawable.level_txt);
		imLevelTxt.setBounds(new Rect(G.getX(13), G.getY(6),
				G.getX(58), G.getY(20)));

		imLevelNum = getResources().getDrawable(R.drawable.level_num_3);
		imLevelNum.setBounds(new Rect(G.getX(62), G.getY(6),
				G.getX(73), G.getY(20)));

		// Digit images indexed by digit value, used for both the clock and the score.
		imNumbers = new Bitmap[10];
		imNumbers[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_0);
		imNumbers[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_1);
		imNumbers[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_2);
		imNumbers[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_3);
		imNumbers[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_4);
		imNumbers[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_5);
		imNumbers[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_6);
		imNumbers[7] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_7);
		imNumbers[8] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_8);
		imNumbers[9] = BitmapFactory.decodeResource(getResources(),
				R.drawable.num_9);

		imDae = getResources().getDrawable(R.drawable.num_dae);
		imDae.setBounds(new Rect(G.getX(122), G.getY(8),
				G.getX(128), G.getY(18)));

		imScore = getResources().getDrawable(R.drawable.score);
		imScore.setBounds(new Rect(G.getX(177), G.getY(6),
				G.getX(219), G.getY(20)));

		// Each basket has two images with the same bounds; gameLoop draws one before the items and
		// one after, so placed items are layered between them.
		imBasket10 = getResources().getDrawable(R.drawable.flith300);
		imBasket10.setBounds(new Rect(G.getX(360), G.getY(258),
				G.getX(386), G.getY(298)));

		imBasket11 = getResources().getDrawable(R.drawable.flith301);
		imBasket11.setBounds(new Rect(G.getX(360), G.getY(258),
				G.getX(386), G.getY(298)));

		imBasket20 = getResources().getDrawable(R.drawable.stuff301);
		imBasket20.setBounds(new Rect(G.getX(236), G.getY(276),
				G.getX(267), G.getY(310)));

		imBasket21 = getResources().getDrawable(R.drawable.stuff302);
		imBasket21.setBounds(new Rect(G.getX(236), G.getY(276),
				G.getX(267), G.getY(310)));

		// listeners
		touchGame = new OnTouchListener() {
			// On press, marks every unplaced item whose last drawn rect contains the touch as
			// held. On release, a held item over the basket matching its kind is placed, and every
			// other item goes home and is let go. Any other action moves held items to the touch
			// point.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				synchronized (SVGameHolder) {
					final int x = (int) event.getX(), y = (int) event.getY();

					itR = thing.iterator();
					if (event.getAction() == MotionEvent.ACTION_DOWN) { // pick
																		// up

						while (itR.hasNext()) {
							rr = itR.next(); // get
							if (rr.getRect().contains(x, y) && !rr.getDone()) {
								rr.setLet(true);
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						while (itR.hasNext()) {
							rr = itR.next(); // get
							if (rr.getLet() && rectDrop1.contains(x, y) && // drop
									rr.isGarbage() && !rr.getDone()) {
								rr.setDone();
							} else if (rr.getLet() && rectDrop2.contains(x, y)
									&& !rr.isGarbage() && !rr.getDone()) {
								rr.setDone();
							} else {
								// Also runs for items that are not held and for placed ones; a
								// placed item is drawn in its basket whatever its x and y are.
								rr.reset();
							}
						}
					} else { // follow up
						while (itR.hasNext()) {
							rr = itR.next();
							if (rr.getLet()) {
								rr.setXY(x, y);
							}
						}
					}
				}
				return true;
			}
		};

		// game state
		time = (50 - 10 * G.round) * 30 - 1; // x seconds of fps
		// minimum time
		if (time < 299) {
			time = 299;
		}

		// Fills digitsScore before the first frame reads it.
		updateScore();

		// Because item ran.get(i) goes to spot i, each round mixes which item sits where.
		byte i;
		for (i = 0; i < 13; ++i) {
			ran.add(Byte.valueOf(i));
		}
		Collections.shuffle(ran);

		lady = new Lady();

		for (i = 0; i < 13; ++i) {
			thing.add(new Thing(ran.get(i).byteValue(), i));
		}

		rect1 = new Rect(G.getX(361), G.getY(258), G
				.getX(385), G.getY(278));
		rect2 = new Rect(G.getX(237), G.getY(276), G
				.getX(266), G.getY(296));

		rectDrop1 = imBasket10.getBounds();
		rectDrop2 = imBasket20.getBounds();

		// Counts placed items this round; 13 means every item is placed.
		G.hits = 0;

		over = false;

	}

	/**
	 * Rounds a uniform double in [inf, sup] to an int: with inf 0 and sup 2 it returns 0, 1 or 2,
	 * and each end is half as likely as the middle.
	 */
	public int getRandom(final double inf, final double sup) {
		return (int) Math.round((sup - inf) * Math.random() + inf);
	}

	/**
	 * Turns G.score into five digits with leading zeros: score 120 gives the bytes '1','2','0',
	 * subtracting 48 (the code of '0') gives 1,2,0, and aux becomes 0,0,1,2,0.
	 */
	public void updateScore() {
		final byte[] aux = new byte[5];
		byte i;
		byte k;
		digitsScore = String.valueOf(G.score).getBytes();
		for (i = 0; i < 5 - digitsScore.length; ++i) {
			aux[i] = 0;
		}
		for (i = (byte) (5 - digitsScore.length), k = 0; i < 5; ++i, ++k) {
			aux[i] = (byte) (digitsScore[k] - 48);
		}
		digitsScore = new byte[5];
		for (i = 0; i < 5; ++i) {
			digitsScore[i] = aux[i];
		}
	}

	/**
	 * Each pass locks the canvas, runs gameLoop under the holder lock, posts the canvas, then
	 * sleeps for the rest of the frame.
	 */
	class GameThread extends Thread {
		private Canvas cv;
		private Iterator<Thing> itT;
		private Thing tt;

		// fps
		private final static long FPS = 30;
		// flag to hold game state
		private boolean running = false;

		public void setRunning(final boolean run) {
			running = run;
		}

		@Override
		public void run() {
			// 1000 / 30 is 33 in long division, so each frame has a 33 ms budget.
			final long ticksPS = 1000 / FPS;
			// beginning of main loop
			while (running) {
				cv = null; // clean canvas
				final long startTime = System.currentTimeMillis();

				try {
					cv = SVGameHolder.lockCanvas(); // get canvas

					synchronized (SVGameHolder) {
						gameLoop();
					}

				} finally { // in case of exception, unlock always anyway
					// Unlocking in finally releases the canvas even if gameLoop throws.
					if (cv != null) {
						SVGame.getHolder().unlockCanvasAndPost(cv);
					}
				}

				// calculate available time to sleep
				final long sleepTime = ticksPS
						- (System.currentTimeMillis() - startTime);
				// A frame that ran over budget starts the next one at once, without sleeping.
				if (sleepTime > 0) {
					try {
						sleep(sleepTime);
					} catch (InterruptedException e) {
						// if sleep interrupted
					}
				}
			}
		}

		/**
		 * Runs once per loop pass, so time and toEnd count frames rather than milliseconds.
		 */
		public void gameLoop() {
			//
			// draw
			//

			// background
			imLevel.draw(cv);
			imStatus.draw(cv);
			imLevelTxt.draw(cv);
			imLevelNum.draw(cv);
			// Draws the digit zero twice at fixed spots.
			cv.drawBitmap(imNumbers[0], null, new Rect(G.getX(92),
					G.getY(6), G.getX(103),
					G.getY(20)), null);
			cv.drawBitmap(imNumbers[0], null, new Rect(G.getX(106),
					G.getY(6), G.getX(117),
					G.getY(20)), null);
			imDae.draw(cv);
			// Seconds are time / 30 rounded down: 299 frames gives "9", drawn as 0 then 9 by the
			// one-digit branch, and 1199 frames gives 39.
			digitsTime = String.valueOf(time / FPS).getBytes();
			if (digitsTime.length == 1) {
				cv.drawBitmap(imNumbers[0], null, new Rect(G.getX(133),
						G.getY(6), G.getX(144),
						G.getY(20)), null);
				cv.drawBitmap(imNumbers[digitsTime[0] - 48], null, new Rect(
						G.getX(147), G.getY(6), G
								.getX(158), G.getY(20)), null);
			} else {
				cv.drawBitmap(imNumbers[digitsTime[0] - 48], null, new Rect(
						G.getX(133), G.getY(6), G
								.getX(144), G.getY(20)), null);
				cv.drawBitmap(imNumbers[digitsTime[1] - 48], null, new Rect(
						G.getX(147), G.getY(6), G
								.getX(158), G.getY(20)), null);
			}
			imScore.draw(cv);
			// Five score digits, 11 design units apart, starting at x 223.
			for (byte i = 0; i < digitsScore.length; ++i) {
				cv.drawBitmap(imNumbers[digitsScore[i]], null, new Rect(
						G.getX(223 + i * 11), G.getY(6),
						G.getX(234 + i * 11), G.getY(20)), null);
			}
			// sprites
			lady.draw(cv);
			// Back basket images are drawn before the items and front images after them.
			imBasket10.draw(cv);
			imBasket20.draw(cv);
			itT = thing.iterator();
			while (itT.hasNext()) {
				tt = itT.next();
				tt.draw(cv);
			}
			imBasket11.draw(cv);
			imBasket21.draw(cv);

			// end game: time is up or every thing is in its basket
			if (!over) {
				// time drops by one each frame; because a drop is counted only for an item not yet
				// done, 13 hits means all items are in baskets.
				if (--time == 0 || G.hits == 13) {
					over = true;
					toEnd = 30;
				}
			} else {
				// After 30 more frames, about 1 s, opens Next if every item was placed and Over
				// otherwise; finish removes this activity.
				if (--toEnd == 0) {
					G.level = 3;
					if (G.hits == 13) {
						startActivity(new Intent(Game3.this, Next.class));
						finish();
					} else { // didn't put all garbage in
						startActivity(new Intent(Game3.this, Over.class));
						finish();
					}
				}
			}
		}
	}

	/**
	 * Animated character that cycles nine images at one fixed spot.
	 */
	class Lady {
		private final Drawable[] im = new Drawable[9];
		private byte index, c;

		public Lady() {
			im[0] = getResources().getDrawable(R.drawable.character03_01);
			im[1] = getResources().getDrawable(R.drawable.character03_02);
			im[2] = getResources().getDrawable(R.drawable.character03_03);
			im[3] = getResources().getDrawable(R.drawable.character03_04);
			im[4] = getResources().getDrawable(R.drawable.character03_05);
			im[5] = getResources().getDrawable(R.drawable.character03_06);
			im[6] = getResources().getDrawable(R.drawable.character03_07);
			im[7] = getResources().getDrawable(R.drawable.character03_08);
			im[8] = getResources().getDrawable(R.drawable.character03_09);
			for (byte i = 0; i < 9; ++i) {
				im[i].setBounds(G.getX(37), G.getY(167),
						G.getX(123), G.getY(305));
			}
			index = 0;
			c = 0;
		}

		public void draw(final Canvas cv) {
			im[index].draw(cv);
			++c;
			// Each image is held for three draws, so the nine images cycle every 27 draws, about
			// 0.9 s at 30 fps.
			if (c == 3) {
				c = 0;
				++index;
				if (index == 9) {
					index = 0;
				}
			}
		}
	}

	/**
	 * One draggable item: id chooses its image, half-size and kind, and pos chooses its home
	 * center. x and y are the current center, and semiW and semiH are the half width and half
	 * height in screen pixels.
	 */
	class Thing {
		private int x, y, x0, y0, semiW, semiH;
		private Drawable im;
		private boolean done = false, let = false, garbage;
		private Rect rect;

		public Thing(final byte id, final byte pos) {

			// Ids 0, 1 and 2 are garbage, so three of the thirteen items belong in rectDrop1.
			if (id < 3) { // it is garbage
				garbage = true;
			} else {
				garbage = false;
			}

			switch (id) {
			case 0:
				semiW = G.getX(20);
				semiH = G.getY(21);
				im = getResources().getDrawable(R.drawable.flith302);
				break;
			case 1:
				semiW = G.getX(15);
				semiH = G.getY(12);
				im = getResources().getDrawable(R.drawable.flith303);
				break;
			case 2:
				semiW = G.getX(12);
				semiH = G.getY(20);
				im = getResources().getDrawable(R.drawable.flith304);
				break;
			case 3:
				semiW = G.getX(25);
				semiH = G.getY(14);
				im = getResources().getDrawable(R.drawable.stuff303);
				break;
			case 4:
				semiW = G.getX(25);
				semiH = G.getY(16);
				im = getResources().getDrawable(R.drawable.stuff304);
				break;
			case 5:
				semiW = G.getX(28);
				semiH = G.getY(17);
				im = getResources().getDrawable(R.drawable.stuff305);
				break;
			case 6:
				semiW = G.getX(30);
				semiH = G.getY(18);
				im = getResources().getDrawable(R.drawable.stuff306);
				break;
			case 7:
				semiW = G.getX(17);
				semiH = G.getY(7);
				im = getResources().getDrawable(R.drawable.stuff307);
				break;
			case 8:
				semiW = G.getX(5);
				semiH = G.getY(11);
				im = getResources().getDrawable(R.drawable.stuff308);
				break;
			case 9:
				semiW = G.getX(26);
				semiH = G.getY(30);
				im = getResources().getDrawable(R.drawable.stuff309);
				break;
			case 10:
				semiW = G.getX(22);
				semiH = G.getY(15);
				im = getResources().getDrawable(R.drawable.stuff310);
				break;
			case 11:
				semiW = G.getX(14);
				semiH = G.getY(12);
				im = getResources().getDrawable(R.drawable.stuff311);
				break;
			case 12:
				semiW = G.getX(11);
				semiH = G.getY(6);
				im = getResources().getDrawable(R.drawable.stuff312);
				break;
			default:
				break;
			}

			// Spots 10 to 12 form a higher row at y 118; the rest lie lower in the scene.
			switch (pos) {
			case 0:
				x0 = G.getX(38);
				y0 = G.getY(216);
				break;
			case 1:
				x0 = G.getX(29);
				y0 = G.getY(288);
				break;
			case 2:
				x0 = G.getX(156);
				y0 = G.getY(204);
				break;
			case 3:
				x0 = G.getX(162);
				y0 = G.getY(288);
				break;
			case 4:
				x0 = G.getX(225);
				y0 = G.getY(234);
				break;
			case 5:
				x0 = G.getX(287);
				y0 = G.getY(206);
				break;
			case 6:
				x0 = G.getX(313);
				y0 = G.getY(288);
				break;
			case 7:
				x0 = G.getX(373);
				y0 = G.getY(216);
				break;
			case 8:
				x0 = G.getX(443);
				y0 = G.getY(221);
				break;
			case 9:
				x0 = G.getX(448);
				y0 = G.getY(288);
				break;
			case 10:
				x0 = G.getX(153);
				y0 = G.getY(118);
				break;
			case 11:
				x0 = G.getX(216);
				y0 = G.getY(118);
				break;
			case 12:
				x0 = G.getX(279);
				y0 = G.getY(118);
				break;
			default:
				break;
			}

			// Every item starts at its home spot.
			x = x0;
			y = y0;

		}

		public boolean getLet() {
			return let;
		}

		public boolean getDone() {
			return done;
		}

		/**
		 * Set by draw, so touch hit tests use the size the item last had on screen.
		 */
		public Rect getRect() {
			return rect;
		}

		public boolean isGarbage() {
			return garbage;
		}

		public void setLet(final boolean let) {
			this.let = let;
		}

		public void setXY(final int x, final int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * Runs at most once per item, since the drop checks !done first; it adds 10 points,
		 * refreshes the digits, counts a hit and plays the sound.
		 */
		public void setDone() {
			done = true;
			G.score += 10;
			updateScore();
			++G.hits;
			snd.play(sdOK, 1, 1, 0, 0, 1);
		}

		public void reset() {
			x = x0;
			y = y0;
			let = false;
		}

		/**
		 * A placed item is drawn in its basket rect, a loose item at its normal size around x,y,
		 * and a held item 1.5 times larger: semiW 20 gives 30 on each side, 60 wide.
		 */
		public void draw(final Canvas cv) {
			if (done) {
				if (garbage) {
					im.setBounds(rect1);
				} else {
					im.setBounds(rect2);
				}
				im.draw(cv);
			} else if (!let) {
				rect = new Rect(x - semiW, y - semiH, x + semiW, y + semiH);
				im.setBounds(rect);
				im.draw(cv);
			} else {
				rect = new Rect(x - (int) (semiW * 1.5), y
						- (int) (semiH * 1.5), x + (int) (semiW * 1.5), y
						+ (int) (semiH * 1.5));
				im.setBounds(rect);
				im.draw(cv);
			}

		}
	}

}
