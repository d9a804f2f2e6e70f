/*
 * Runs one timed round in which seventeen shuffled items start on fixed spots and the player drags
 * each into the drop area that matches its kind, while a background thread redraws the scene about
 * 30 times a second. onCreate builds the drawables, sound and item list; each onResume builds a
 * new surface view and GameThread, surfaceCreated starts the thread and attaches the touch
 * listener, and surfaceDestroyed stops and joins the thread. The render loop and the touch
 * listener both lock on the surface holder, so item state never changes in the middle of a frame.
 * Score, hit count, round and level live in G, and the round ends after a short delay by opening
 * Next or Over.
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

public class Game2 extends Activity {
	
	/**
	 * Frame loop: locks the canvas, draws and advances the round under the holder lock, posts the
	 * canvas, then sleeps for what remains of the frame budget.
	 */
	class GameThread extends Thread {
		/** Desired frames per second. */
	    static final long FPS = 30;
	    /**
	     * Canvas for the current frame; gameLoop reads it, so it is valid only between lockCanvas
	     * and unlockCanvasAndPost.
	     */
	    private Canvas cv;      
	    /**
	     * Checked once per iteration, so clearing it ends the loop after the frame in progress.
	     */
	    private boolean running = false;       
		private Thing tt;
		private Iterator<Thing> itT;       
	    	        
	    public void setRunning(boolean run) {
	        running = run;
	    }
	    
	    @Override
	    public void run() {
	        // Integer division gives 1000 / 30 = 33 ms per frame, not 33.3.
	        long ticksPS = 1000 / FPS;
	        long startTime;
	        long sleepTime;
	    	
	        while (running) {
	        	// Cleared each iteration so the finally block posts only a canvas that was locked
	        	// in this iteration.
	        	cv = null;
	        	startTime = System.currentTimeMillis();
	        	try {
	        		cv = SVGameHolder.lockCanvas();
	                // Same lock the touch listener takes, so drag updates and drawing take turns.
	                synchronized (SVGameHolder) {
	                    	gameLoop();
	                }
	            }
	            finally {
	                if (cv != null) {
	                	SVGame.getHolder().unlockCanvasAndPost(cv);
	                }
	            }
	        	
	            // If a frame took 10 ms the thread sleeps 23 ms; if it took 40 ms the result is
	            // negative, no sleep happens and the loop does not try to catch up.
	            sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
	        	try {
	        		if (sleepTime > 0)
	        			sleep(sleepTime);
	            }
	        	catch (InterruptedException e) {}
	        }
	    }
	    
	    /**
	     * Draw order sets layering: background and status bar, level, timer and score, the
	     * character, the first basket layers, the items, and then the second basket layers, which
	     * paint over items in the basket areas. Afterwards it advances the timer or the
	     * end-of-round countdown.
	     */
	    public void gameLoop() {
			/**Level Number*/
			imLevel.draw(cv);
			imStatus.draw(cv);
			imLevelTxt.draw(cv);
			imLevelNum.draw(cv);
			// Draws a fixed pair of zero digits in this slot; they do not change.
			cv.drawBitmap(imNumbers[0], null, new Rect(G.getX(92), G.getY(6),
					G.getX(103), G.getY(20)), null);
			cv.drawBitmap(imNumbers[0], null, new Rect(G.getX(106), G.getY(6),
					G.getX(117), G.getY(20)), null);
			imDae.draw(cv);
			// time counts frames, so dividing by FPS gives whole seconds; getBytes yields ASCII
			// codes, and subtracting 48 turns each into an index into imNumbers. Example: time 299
			// gives 9, the string "9", byte 57, and index 9.
			digitsTime = String.valueOf(time / FPS).getBytes();
			// A single-digit second count gets a leading zero, so 9 shows as 09.
			if (digitsTime.length == 1) {
				cv.drawBitmap(imNumbers[0], null, new Rect(G.getX(133), G.getY(6),
						G.getX(144), G.getY(20)), null);
				cv.drawBitmap(imNumbers[digitsTime[0] - 48], null, new Rect(G.getX(147), G.getY(6),
						G.getX(158), G.getY(20)), null);
			}
			else {
				cv.drawBitmap(imNumbers[digitsTime[0] - 48], null, new Rect(G.getX(133), G.getY(6),
						G.getX(144), G.getY(20)), null);
				cv.drawBitmap(imNumbers[digitsTime[1] - 48], null, new Rect(G.getX(147), G.getY(6),
						G.getX(158), G.getY(20)), null);
			}
			
			/**Score*/
			imScore.draw(cv);
			// digitsScore holds five digit values 0 to 9 from updateScore; each digit is placed 11
			// units to the right of the previous one, starting at 223.
			for (byte i=0; i<digitsScore.length; i++)
				cv.drawBitmap(imNumbers[digitsScore[i]], null, new Rect(G.getX(223 + i * 11), G.getY(6),
						G.getX(234 + i * 11), G.getY(20)), null);
			
			/**Items*/
			lady.draw(cv);		
			imBasket10.draw(cv);
			imBasket20.draw(cv);
			// The list is walked while the holder lock is held, so the touch listener cannot move
			// an item during the walk.
			itT = thing.iterator();
			while (itT.hasNext()) {
				tt = itT.next();
				tt.draw(cv);
			}		
			imBasket11.draw(cv);
			imBasket21.draw(cv);
			
			if (over == false) {
				// Pre-decrement: starting from 299, the round lasts 299 frames, about 10 s. It
				// also ends as soon as all 17 items have been placed.
				if (--time == 0 || G.hits == 17) {
					over = true;
					// The scene keeps drawing for 30 more frames, about one second, before leaving
					// the screen.
					toEnd = 30;
				}
			}
			else {
				if (--toEnd == 0) {
					G.level = 2;
					// Seventeen hits means every item was placed, so Next opens; running out of
					// time opens Over.
					if (G.hits == 17) {
						startActivity(new Intent(Game2.this, Next.class));
						Game2.this.finish();
					}
					else {
						startActivity(new Intent(Game2.this, Over.class));
						Game2.this.finish();
					}
				}
			}
	    }
	}
	
	/**
	 * Animated character that cycles through 17 frames, advancing one frame every 3 draw calls, so
	 * a full cycle takes 51 frames, about 1.7 s at 30 FPS.
	 */
	class Lady {
		private Drawable[] im;
		private byte index;
		private byte c;

		public Lady() {
			im = new Drawable[17];
			im[0] = getResources().getDrawable(R.drawable.character_01);
			im[1] = getResources().getDrawable(R.drawable.character_02);
			im[2] = getResources().getDrawable(R.drawable.character_03);
			im[3] = getResources().getDrawable(R.drawable.character_04);
			im[4] = getResources().getDrawable(R.drawable.character_05);
			im[5] = getResources().getDrawable(R.drawable.character_06);
			im[6] = getResources().getDrawable(R.drawable.character_07);
			im[7] = getResources().getDrawable(R.drawable.character_08);
			im[8] = getResources().getDrawable(R.drawable.character_09);
			im[9] = getResources().getDrawable(R.drawable.character_10);
			im[10] = getResources().getDrawable(R.drawable.character_11);
			im[11] = getResources().getDrawable(R.drawable.character_12);
			im[12] = getResources().getDrawable(R.drawable.character_13);
			im[13] = getResources().getDrawable(R.drawable.character_14);
			im[14] = getResources().getDrawable(R.drawable.character_15);
			im[15] = getResources().getDrawable(R.drawable.character_16);
			im[16] = getResources().getDrawable(R.drawable.character_17);
			
			// All frames share the same bounds, so the animation stays in place.
			for (byte i = 0; i < 17; i++) {
				im[i].setBounds(G.getX(33), G.getY(167), G.getX(109), G.getY(292));
			}
			
			index = 0;
			c = 0;
		}
		
		public void draw(Canvas cv) {
			im[index].draw(cv);
			if (++c == 3) {
				c = 0;
				if (++index == 17) {
					index = 0;
				}
			}
		}
	}
	
	/**
	 * Draggable item with three states: resting at its home spot, held (drawn 1.5 times larger at
	 * the touch point), or done (drawn in its basket's fixed rectangle and excluded from further
	 * pickup). id picks the image and half-size; pos picks the home centre.
	 */
	class Thing {
		private boolean done;
		private boolean let;
		private boolean garbage;
		private Drawable im;
		/**
		 * Current centre, which follows the finger while the item is held; x0 and y0 are the home
		 * centre restored by reset.
		 */
		private int x , y;
		private int x0 , y0;
		/**
		 * Half-extents, so the bounds are the centre plus or minus these values.
		 */
		private int semiW;
		private int semiH;
		/**
		 * Assigned only in draw, so hit tests use the bounds from the latest frame, including the
		 * enlarged size while the item is held.
		 */
		private Rect rect;
		
		public Thing(byte id, byte pos) {
			this.done = false;
			this.let = false;
			
			// Ids 0 to 6 belong in drop area 1 and ids 7 to 16 belong in drop area 2.
			if (id < 7)
				garbage = true;
			else
				garbage = false;
			
			switch (id) {
				case 0:
					// Example: id 0 spans 25 each side horizontally and 15 vertically, giving a 50
					// by 30 box before G scaling.
					semiW = G.getX(25);
					semiH = G.getY(15);
					im = getResources().getDrawable(R.drawable.flith203);
					break;
				case 1:
					semiW = G.getX(6);
					semiH = G.getY(9);
					im = getResources().getDrawable(R.drawable.flith204);
					break;
				case 2:
					semiW = G.getX(7);
					semiH = G.getY(9);
					im = getResources().getDrawable(R.drawable.flith205);
					break;
				case 3:
					semiW = G.getX(16);
					semiH = G.getY(16);
					im = getResources().getDrawable(R.drawable.flith206);
					break;
				case 4:
					semiW = G.getX(15);
					semiH = G.getY(13);
					im = getResources().getDrawable(R.drawable.flith207);
					break;
				case 5:
					semiW = G.getX(10);
					semiH = G.getY(10);
					im = getResources().getDrawable(R.drawable.flith208);
					break;
				case 6:
					semiW = G.getX(10);
					semiH = G.getY(5);
					im = getResources().getDrawable(R.drawable.flith209);
					break;
				case 7:
					semiW = G.getX(14);
					semiH = G.getY(17);
					im = getResources().getDrawable(R.drawable.stuff202);
					break;
				case 8:
					semiW = G.getX(26);
					semiH = G.getY(17);
					im = getResources().getDrawable(R.drawable.stuff203);
					break;
				case 9:
					semiW = G.getX(12);
					semiH = G.getY(11);
					im = getResources().getDrawable(R.drawable.stuff204);
					break;
				case 10:
					semiW = G.getX(13);
					semiH = G.getY(9);
					im = getResources().getDrawable(R.drawable.stuff205);
					break;
				case 11:
					semiW = G.getX(17);
					semiH = G.getY(13);
					im = getResources().getDrawable(R.drawable.stuff206);
					break;
				case 12:
					semiW = G.getX(8);
					semiH = G.getY(8);
					im = getResources().getDrawable(R.drawable.stuff207);
					break;
				case 13:
					semiW = G.getX(12);
					semiH = G.getY(12);
					im = getResources().getDrawable(R.drawable.stuff208);
					break;
				case 14:
					semiW = G.getX(13);
					semiH = G.getY(8);
					im = getResources().getDrawable(R.drawable.stuff209);
					break;
				case 15:
					semiW = G.getX(20);
					semiH = G.getY(11);
					im = getResources().getDrawable(R.drawable.stuff210);
					break;
				case 16:
					semiW = G.getX(26);
					semiH = G.getY(17);
					im = getResources().getDrawable(R.drawable.stuff211);
					break;
			}
			
			// onCreate passes each list index 0 to 16 as pos, so every spot is used exactly once.
			switch (pos) {
				case 0:
					x0 = G.getX(73);
					y0 = G.getY(131);
					break;
				case 1:
					x0 = G.getX(25);
					y0 = G.getY(266);
					break;
				case 2:
					x0 = G.getX(24);
					y0 = G.getY(301);
					break;
				case 3:
					x0 = G.getX(145);
					y0 = G.getY(223);
					break;
				case 4:
					x0 = G.getX(124);
					y0 = G.getY(261);
					break;
				case 5:
					x0 = G.getX(126);
					y0 = G.getY(300);
					break;
				case 6:
					x0 = G.getX(204);
					y0 = G.getY(225);
					break;
				case 7:
					x0 = G.getX(186);
					y0 = G.getY(264);
					break;
				case 8:
					x0 = G.getX(206);
					y0 = G.getY(302);
					break;
				case 9:
					x0 = G.getX(267);
					y0 = G.getY(230);
					break;
				case 10:
					x0 = G.getX(308);
					y0 = G.getY(300);
					break;
				case 11:
					x0 = G.getX(336);
					y0 = G.getY(258);
					break;
				case 12:
					x0 = G.getX(357);
					y0 = G.getY(191);
					break;
				case 13:
					x0 = G.getX(398);
					y0 = G.getY(248);
					break;
				case 14:
					x0 = G.getX(372);
					y0 = G.getY(302);
					break;
				case 15:
					x0 = G.getX(453);
					y0 = G.getY(252);
					break;
				case 16:
					x0 = G.getX(450);
					y0 = G.getY(90);
					break;
			}
			this.x = x0;
			this.y = y0;			
		}
		
		public boolean getLet() {
			return let;
		}
		
		public boolean getDone() {
			return done;
		}
		
		public Rect getRect() {
			return rect;
		}
		
		public boolean isGarbage() {
			return garbage;
		}
		
		public void setLet(boolean let) {
			this.let = let;
		}
		
		public void setXY(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Credits 10 points, refreshes the score digits, counts a hit toward the 17 that end the
		 * round, and plays the confirm sound. The touch handler calls it only for items that are
		 * not done, so each item scores once.
		 */
		public void setDone() {
			this.done = true;
			G.score += 10;
			updateScore();
			G.hits++;
			snd.play(sdOK, 1, 1, 0, 0, 1);
		}
		
		/**
		 * Sends the item back to its home spot and drops the hold.
		 */
		public void reset() {
			x = x0;
			y = y0;
			let = false;
		}
		
		public void draw(Canvas cv) {
			// A done item ignores x and y and is drawn in rect1 or rect2, depending on its kind.
			if (done) {
				if (garbage)
					im.setBounds(rect1);
				else
					im.setBounds(rect2);
				im.draw(cv);
			}
			else
				if (!let) {
					rect = new Rect(x - semiW, y - semiH, x + semiW, y + semiH);
					im.setBounds(rect);
					im.draw(cv);
				}
				else {
					// Example: semiW 10 gives (int) 15 each side, so a held item is drawn 30 wide
					// instead of 20.
					rect = new Rect(x - (int)(semiW * 1.5), y - (int)(semiH * 1.5), x + (int)(semiW * 1.5), y + (int)(semiH * 1.5));
					im.setBounds(rect);
					im.draw(cv);
				}
		}
	}
	
	/**Surface View*/
	private SurfaceView SVGame;
	private SurfaceHolder SVGameHolder;
	private GameThread gameThread;
	
	/**Items*/
	private List<Byte> ran = new ArrayList<Byte>();
    private Lady lady;
    /**
     * Read by the render thread and changed by the touch listener, always under the holder lock;
     * holds 17 items after onCreate.
     */
    private List<Thing> thing = new ArrayList<Thing>();
	/**
	 * Scratch fields used only by the touch listener.
	 */
	private Thing rr;
	private Iterator<Thing> itR;
	    
	/**Drop Areas*/
	private Rect rectDrop1;
	private Rect rectDrop2;

    /**Background Image*/
    private Drawable imLevel;
    private Drawable imDae;
    
    /**Level Number and Text*/
    private Drawable imLevelNum;
    private Drawable imLevelTxt;
    
    /**Left Timer*/
    private Bitmap[] imNumbers;
	/**
	 * Remaining round time in frames, not seconds.
	 */
	private int time;
    private byte[] digitsTime;
    
    /**Score*/
    private Drawable imScore;
    private byte[] digitsScore;
    /**
     * Turns G.score into exactly five digit values, padding on the left with zeros. Example: 130
     * gives the string "130" and the digits [0,0,1,3,0].
     */
    public void updateScore() {
    	byte[] aux = new byte[5];
    	digitsScore = String.valueOf(G.score).getBytes();
    	byte i;
    	// The number of leading zeros is 5 minus the number of score digits.
    	for (i=0; i<(5-digitsScore.length); i++)
    		aux[i] = 0;
    	// i continues from where the padding stopped, while k walks the score string from its
    	// start; subtracting 48 converts each ASCII digit to its value.
    	for (byte k=0; i<5; i++, k++)
    		aux[i] = (byte) (digitsScore[k] - 48);
    	digitsScore = new byte[5];
    	for (i=0; i<5; i++)
    		digitsScore[i] = aux[i];
    }
    
    private Drawable imStatus;
    
    private Drawable imBasket10;
    private Drawable imBasket11;
    private Drawable imBasket20;
    private Drawable imBasket21;
    
    private View.OnTouchListener touchGame;
    
    /**ADs*/
    private AdView adView;
    
    /**Sounds*/
    private SoundPool snd;
    /**
     * Sound id returned by load; setDone plays it.
     */
    private int sdOK;
    
    /**End of round*/
    private boolean over;
    /**
     * Frames left before leaving the screen once the round is over.
     */
    private byte toEnd;
    
    /**Object Area*/
    private Rect rect1, rect2;
    
	@Override
	public void onPause() {
		super.onPause();
		// Background music is shared through G, so it is only paused here, not released.
		if (G.sdBackground.isPlaying())
			G.sdBackground.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The layout, surface view and GameThread are rebuilt on every resume, because a Thread
		// can be started only once.
		setContentView(R.layout.game);
		G.loadBackground(this);
		if (!G.sdBackground.isPlaying())
			G.sdBackground.start();
		gameThread = null;
		gameThread = new GameThread();
		SVGame = null;
		SVGame = (SurfaceView) findViewById(R.id.SVGame);
		SVGame.setLayoutParams(G.setParams(480, 320, 0, 0));
		SVGameHolder = null;
		SVGameHolder = SVGame.getHolder();
		SVGameHolder.addCallback(new SurfaceHolder.Callback() {
			
			public void surfaceDestroyed(SurfaceHolder holder) {
				boolean retry = true;
				// The flag ends the loop, and interrupt wakes the thread from its frame sleep.
				// join is retried until it succeeds, so drawing has stopped before the surface
				// goes away.
				gameThread.setRunning(false);
				gameThread.interrupt();
				
				while (retry) {
					try {
						gameThread.join();
						retry = false;
					} 
					catch (InterruptedException e) {
					}
				}
			}
			
			public void surfaceCreated(SurfaceHolder holder) {
				gameThread.setRunning(true);
				// The thread and touch input start only once the surface exists.
				gameThread.start();
				SVGame.setOnTouchListener(touchGame);								
			}
			
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {			
			}
		});		
		// onResume runs repeatedly, so the previous ad view is destroyed before a new one is
		// added.
		if (adView != null) adView.destroy();
		adView = new AdView(this, AdSize.BANNER, "publisherid");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		adView.setLayoutParams(G.setParams((int)(320.0F/G.scaleX), (int)(50.0F/G.scaleY), 0, 26));
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public void onDestroy() {
		// Releases the ad view and the sound pool that onCreate created.
		adView.destroy();
		super.onDestroy();
		snd.release();
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Allows up to 2 simultaneous streams; load returns an id right away.
        snd = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    	sdOK = snd.load(getApplicationContext(), R.raw.oksound, 1);
    	
        imLevel = getResources().getDrawable(R.drawable.level2);
        imLevel.setBounds(new Rect(0, 0, G.getX(480), G.getY(320)));
        
        imStatus = getResources().getDrawable(R.drawable.status);
        imStatus.setBounds(new Rect(0, 0, G.getX(290), G.getY(26)));
        
        imLevelTxt = getResources().getDrawable(R.drawable.level_txt);
        imLevelTxt.setBounds(new Rect(G.getX(13), G.getY(6), G.getX(58), G.getY(20)));
        
        imLevelNum = getResources().getDrawable(R.drawable.level_num_2);
        imLevelNum.setBounds(new Rect(G.getX(62), G.getY(6), G.getX(73), G.getY(20)));
            
        // Indexed by digit value, so the timer and score code can use a digit directly as the
        // index.
        imNumbers = new Bitmap[10];
        imNumbers[0] = BitmapFactory.decodeResource(getResources(), R.drawable.num_0);
        imNumbers[1] = BitmapFactory.decodeResource(getResources(), R.drawable.num_1);
        imNumbers[2] = BitmapFactory.decodeResource(getResources(), R.drawable.num_2);
        imNumbers[3] = BitmapFactory.decodeResource(getResources(), R.drawable.num_3);
        imNumbers[4] = BitmapFactory.decodeResource(getResources(), R.drawable.num_4);
        imNumbers[5] = BitmapFactory.decodeResource(getResources(), R.drawable.num_5);
        imNumbers[6] = BitmapFactory.decodeResource(getResources(), R.drawable.num_6);
        imNumbers[7] = BitmapFactory.decodeResource(getResources(), R.drawable.num_7);
        imNumbers[8] = BitmapFactory.decodeResource(getResources(), R.drawable.num_8);
        imNumbers[9] = BitmapFactory.decodeResource(getResources(), R.drawable.num_9);
        
        imDae = getResources().getDrawable(R.drawable.num_dae);
        imDae.setBounds(new Rect(G.getX(122), G.getY(8), G.getX(128), G.getY(18)));
        
        imScore = getResources().getDrawable(R.drawable.score);
        imScore.setBounds(new Rect(G.getX(177), G.getY(6), G.getX(219), G.getY(20)));
        
        // Each basket has two drawables with identical bounds; one is drawn before the items and
        // one after.
        imBasket10 = getResources().getDrawable(R.drawable.flith201);
        imBasket10.setBounds(new Rect(G.getX(406), G.getY(275), G.getX(434), G.getY(315)));
        imBasket11 = getResources().getDrawable(R.drawable.flith202);
        imBasket11.setBounds(new Rect(G.getX(406), G.getY(275), G.getX(434), G.getY(315)));
        imBasket20 = getResources().getDrawable(R.drawable.stuff200);
        imBasket20.setBounds(new Rect(G.getX(237), G.getY(270), G.getX(270), G.getY(303)));
        imBasket21 = getResources().getDrawable(R.drawable.stuff201);
        imBasket21.setBounds(new Rect(G.getX(237), G.getY(270), G.getX(270), G.getY(303)));
                
        touchGame = new View.OnTouchListener() {			 
        	// Runs on the UI thread. DOWN picks up every item that is not done and whose last
        	// drawn bounds contain the point, so overlapping items lift together. Other actions
        	// move held items to the point. UP places a held item if the point lies in the
        	// matching drop area; otherwise it sends the item home.
        	public boolean onTouch(View v, MotionEvent event) {
        		synchronized (SVGameHolder) {
        			int x = (int) event.getX();
        			int y = (int) event.getY();			
        			itR = thing.iterator();
        			switch(event.getAction()) {      			
        				case MotionEvent.ACTION_DOWN:
        					while (itR.hasNext()) {
        						rr = itR.next();
        						if (rr.getRect().contains(x, y) && rr.getDone() == false)
        							rr.setLet(true);
        					}
        					break;
        				// default is listed before ACTION_UP, but Java matches cases by value, so
        				// UP still reaches its own branch; this branch covers moves and any other
        				// action.
        				default:
        					while (itR.hasNext()) {
        						rr = itR.next();
        						if (rr.getLet())
        							rr.setXY(x, y);
        					}
        					break;
        				case MotionEvent.ACTION_UP:
        					while (itR.hasNext()) {
        						rr = itR.next();
        						if (rr.getLet()) {
            						// The drop test uses the lift-off point, not the item's
            						// bounds.
            						if (rectDrop1.contains(x, y) && rr.isGarbage() && rr.getDone() == false)
            							rr.setDone();
            						else
            							if (rectDrop2.contains(x, y) && rr.isGarbage() == false && rr.getDone() == false)
            								rr.setDone();
            							else
            								rr.reset();        							
        						}
        						else
        							rr.reset();
        					}
        					break;       					       					
        			}
        			// Returning true consumes the gesture, so the listener keeps receiving the
        			// move and up events that follow DOWN.
        			return true;
        		}
	        }
        };
        
        /**Initialize Game Status*/
        time = (60 - G.round * 10) * 30 - 1;
        if (time < 299)
        	time = 299;
        updateScore();
        for (byte i=0; i<17; i++)
        	ran.add(new Byte(i));
        // The shuffle pairs each of the 17 images with a random home spot.
        Collections.shuffle(ran);
        
        /**New Status*/
        lady = new Lady();
        // Item i gets spot i and the shuffled id at i, so each image and each spot is used once.
        for (byte i=0; i<17; i++)
        	thing.add(new Thing(ran.get(i).byteValue(), i));
        // Resting rectangles for placed items, drawn inside drop area 1 and drop area 2.
        rect1 = new Rect(G.getX(407), G.getY(275), G.getX(433), G.getY(295));
    	rect2 = new Rect(G.getX(238), G.getY(270), G.getX(269), G.getY(290));
        // The drop areas match the bounds of the first drawable of each basket.
        rectDrop1 = imBasket10.getBounds();
        rectDrop2 = imBasket20.getBounds();
        // Hits are counted per round; the render loop ends the round when the count reaches 17.
        G.hits = 0;
        over = false;
	}
	
	/**
	 * Rounds a uniform value from [inf, sup), so both end values get half the weight of the values
	 * between them. Example: inf 0 and sup 2 give 0 for [0, 0.5), 1 for [0.5, 1.5), and 2 for
	 * [1.5, 2).
	 */
	public int getRandom(double inf, double sup) {
		return (int) Math.round((sup - inf) * Math.random() + inf);
	}
}
