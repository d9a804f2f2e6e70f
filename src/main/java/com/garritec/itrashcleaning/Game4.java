/*
 * Runs one timed level of a drag-and-sort game in which thirteen items are laid out at fixed spots
 * in a shuffled order, and the player drags each one into one of two baskets according to its
 * kind. onCreate loads the images and builds the items. onResume starts a GameThread once the
 * surface exists, and that thread redraws the whole scene about 30 times a second while counting
 * the timer down. The touch listener and the render loop both lock on SVGameHolder, so item state
 * changes only between frames. A correct drop adds to G.score and G.hits, and when all 13 are
 * placed or time runs out the level ends and Next or Over is started.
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

public class Game4 extends Activity {
	
	/**
	 * Frames still to wait after the level ends before the next activity opens; it is set to 30,
	 * about one second at 30 FPS.
	 */
	private byte toEnd;
	/**
	 * time counts frames, not seconds, and is shown as time/FPS; sdOK is the SoundPool id of the
	 * drop sound.
	 */
	private int time,sdOK;
	/**
	 * digitsTime holds ASCII character bytes, while digitsScore holds five digit values from 0 to
	 * 9 after updateScore.
	 */
	private byte[] digitsTime,digitsScore;
	private Thing rr;
	private Rect rect1,rect2,rectDrop1,rectDrop2;
	private View.OnTouchListener touchGame;
	private Iterator<Thing> itR;
	private Drawable imStatus,imLevelTxt,imLevelNum,imDae,imScore,imBasket10,imBasket11,imBasket20,imBasket21,imLevel;
	private Bitmap[] imNumbers;
	private SurfaceView SVGame;
	private SurfaceHolder SVGameHolder;
	private GameThread gameThread;
	private boolean over;
	/**
	 * Ids 0 to 12 in shuffled order, so ran.get(pos) decides which item sits at fixed position
	 * pos.
	 */
	private List<Byte> ran=new ArrayList<Byte>();
	private Lady lady;
	private List<Thing> thing=new ArrayList<Thing>();
	private SoundPool snd;
	private AdView adView;

	@Override
	public void onPause() {
		super.onPause();
		if (G.sdBackground.isPlaying()) G.sdBackground.pause();	//sound off
	}

	@Override
	public void onResume() { 
		super.onResume();
		setContentView(R.layout.game);															//use game layout
		
		G.loadBackground(this);
		if (!G.sdBackground.isPlaying()) G.sdBackground.start();				//sound on
		
		// A new GameThread is built on every resume because a Thread can be started only once; the
		// previous one was stopped and joined in surfaceDestroyed.
		gameThread=null;
		gameThread=new GameThread();
		SVGame=null;
		SVGame=(SurfaceView) findViewById(R.id.SVGame);		
		SVGame.setLayoutParams(G.setParams(480, 320, 0, 0));
		
		SVGameHolder=null;
		SVGameHolder=SVGame.getHolder();
		SVGameHolder.addCallback(new SurfaceHolder.Callback(){
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Drawing and touch handling begin only once the surface exists, so lockCanvas has
				// a surface to draw on.
				gameThread.setRunning(true);
				gameThread.start();
				SVGame.setOnTouchListener(touchGame);
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				boolean retry=true;	
				gameThread.setRunning(false);
				gameThread.interrupt();
				// The join is retried after each interrupt so the thread has fully stopped drawing
				// before the surface goes away.
				while (retry) {
					try {
						gameThread.join();
						retry=false;
					}
					catch (InterruptedException e) {}
				}
			}
		});
		
		// Each resume re-inflates the layout and adds a fresh banner, so the previous banner is
		// destroyed first.
		if (adView!=null) adView.destroy();
		adView=new AdView(this,AdSize.BANNER,"publisherid"); 							//AdMob
		RelativeLayout layout=(RelativeLayout) findViewById(R.id.layout);
		adView.setLayoutParams(G.setParams((int)(320/G.scaleX), (int)(50/G.scaleY), 0, 26));
		layout.addView(adView);
		adView.loadAd(new AdRequest());      
	}

	@Override
	public void onDestroy() {
		adView.destroy();  																		//AdMob
		super.onDestroy();
		// Frees the sounds loaded into the pool in onCreate.
		snd.release();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);											//remove title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	//set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//keep screen on
		// The pool plays at most two streams at once.
		snd=new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		sdOK=snd.load(getApplicationContext(), R.raw.oksound, 1);
		
		imLevel=getResources().getDrawable(R.drawable.level4);
		imLevel.setBounds(new Rect(0,0,G.getX(480),G.getY(320)));
		
		imStatus=getResources().getDrawable(R.drawable.status);
		imStatus.setBounds(new Rect(0,0,G.getX(290),G.getY(26)));
		imLevelTxt=getResources().getDrawable(R.drawable.level_txt);
		imLevelTxt.setBounds(new Rect(G.getX(13),G.getY(6),G.getX(58),G.getY(20)));
		imLevelNum=getResources().getDrawable(R.drawable.level_num_4);
		imLevelNum.setBounds(new Rect(G.getX(62),G.getY(6),G.getX(73),G.getY(20)));
		
		// The array index equals the digit shown, which gameLoop relies on when it turns
		// characters and score digits into indexes.
		imNumbers=new Bitmap[10];
		imNumbers[0]=BitmapFactory.decodeResource(getResources(), R.drawable.num_0);
		imNumbers[1]=BitmapFactory.decodeResource(getResources(), R.drawable.num_1);
		imNumbers[2]=BitmapFactory.decodeResource(getResources(), R.drawable.num_2);
		imNumbers[3]=BitmapFactory.decodeResource(getResources(), R.drawable.num_3);
		imNumbers[4]=BitmapFactory.decodeResource(getResources(), R.drawable.num_4);
		imNumbers[5]=BitmapFactory.decodeResource(getResources(), R.drawable.num_5);
		imNumbers[6]=BitmapFactory.decodeResource(getResources(), R.drawable.num_6);
		imNumbers[7]=BitmapFactory.decodeResource(getResources(), R.drawable.num_7);
		imNumbers[8]=BitmapFactory.decodeResource(getResources(), R.drawable.num_8);
		imNumbers[9]=BitmapFactory.decodeResource(getResources(), R.drawable.num_9);
		imDae=getResources().getDrawable(R.drawable.num_dae);
		imDae.setBounds(new Rect(G.getX(122),G.getY(8),G.getX(128),G.getY(18)));
		imScore=getResources().getDrawable(R.drawable.score);
		imScore.setBounds(new Rect(G.getX(177),G.getY(6),G.getX(219),G.getY(20)));

		// Each basket has two images with the same bounds: the 10 and 20 images are drawn before
		// the items and the 11 and 21 images after them, so placed items appear inside the
		// baskets.
		imBasket10=getResources().getDrawable(R.drawable.flith400);
		imBasket10.setBounds(new Rect(G.getX(252),G.getY(264),G.getX(278),G.getY(304)));
		imBasket11=getResources().getDrawable(R.drawable.flith401);
		imBasket11.setBounds(new Rect(G.getX(252),G.getY(264),G.getX(278),G.getY(304)));
		imBasket20=getResources().getDrawable(R.drawable.stuff400);
		imBasket20.setBounds(new Rect(G.getX(356),G.getY(280),G.getX(387),G.getY(314)));
		imBasket21=getResources().getDrawable(R.drawable.stuff401);
		imBasket21.setBounds(new Rect(G.getX(356),G.getY(280),G.getX(387),G.getY(314)));
		
		touchGame=new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shares the lock with the render thread so items don't change while a frame is
				// being drawn.
				synchronized(SVGameHolder) {											//synchronized (lock)
					int x=(int) event.getX(),y=(int) event.getY();
					itR=thing.iterator();
					// On touch down, every unplaced item whose last drawn rect contains the point
					// becomes grabbed; overlapping items can be grabbed together.
					if (event.getAction()==MotionEvent.ACTION_DOWN) {
						while (itR.hasNext()) {
							rr=itR.next();
							if ((rr.getRect().contains(x,y))&&(!rr.getDone())) rr.setLet(true);
						}
						return true;
					}
					
					// On release, a grabbed item counts only if it is dropped inside its own
					// basket, with garbage going into rectDrop1 and the rest into rectDrop2. Every
					// other item, grabbed or not, goes back to its start spot and is released.
					if (event.getAction()==MotionEvent.ACTION_UP) {
						while (itR.hasNext()) {
							rr=itR.next();
							if ((rr.getLet())&&(rectDrop1.contains(x,y))&&(rr.isGarbage())&&(!rr.getDone())) rr.setDone();
							else 
								if ((rr.getLet())&&(rectDrop2.contains(x,y))&&(!rr.isGarbage())&&(!rr.getDone())) rr.setDone();
								else rr.reset();
						}
						return true;
					}
					
					// Any other action, such as a move, drags the grabbed items so that they
					// centre on the finger.
					while (itR.hasNext()) {
						rr=itR.next();
						if (rr.getLet()) rr.setXY(x,y);
					}
					return true;
				}
			}		
		};
		
		// Sets the frames of play for the round. G.round 1 gives (40-10)*30-1 = 899 frames, shown
		// as 29 seconds; round 3 or higher falls to the floor of 299 frames, shown as 9.
		time=((40-G.round*10)*30)-1;
		if (time<299) time=299;
		updateScore();
		
		byte i;
		for (i=0;i<13;i++) ran.add(new Byte(i));
		Collections.shuffle(ran);
		
		lady=new Lady();
		
		// The item with id ran.get(i) is placed at start position i.
		for (i=0;i<13;i++) thing.add(new Thing(ran.get(i),i));
		
		// The spots where placed items are drawn, inside the top of each basket.
		rect1=new Rect(G.getX(253),G.getY(264),G.getX(277),G.getY(284));	
		rect2=new Rect(G.getX(357),G.getY(280),G.getX(386),G.getY(300));
		// The whole bounds of each basket image serve as the drop target.
		rectDrop1=imBasket10.getBounds();
		rectDrop2=imBasket20.getBounds();
		
		// Cleared because setDone increments it and gameLoop ends the level when it reaches 13.
		G.hits=0;
		over=false;
	}
	
	class GameThread extends Thread {
		
		private Canvas cv;
		private boolean running=false;
		private Thing tt;
		private Iterator<Thing> itT;
		static final long FPS=30;
		
		public void setRunning(boolean run) {
			running=run;
		}

		@Override
		public void run() {
			// ticksPS is 1000/30 = 33 ms per frame; the loop sleeps whatever is left of it, and if
			// a frame took longer, the next one starts at once.
			long ticksPS=1000/FPS,startTime,sleepTime;
			while (running) {
				cv=null;
				startTime=System.currentTimeMillis();
				try {
					cv=SVGameHolder.lockCanvas();
					synchronized(SVGameHolder) {										//synchronized (lock)
						gameLoop(); 
					}
				}				
				finally {
					// Unlocking in finally posts the canvas even if gameLoop throws.
					if (cv!=null) SVGame.getHolder().unlockCanvasAndPost(cv);
				}
				
				sleepTime=ticksPS-(System.currentTimeMillis()-startTime);
				if (sleepTime>0)
					try {
						sleep(sleepTime);
					}
					catch (InterruptedException e) {}
			}
		}
		
		/**
		 * Draws one frame in layer order (background, status bar, character, basket backs, items,
		 * basket fronts), then advances the timer and the end-of-level countdown. It is called
		 * only while holding the SVGameHolder lock.
		 */
		public void gameLoop() {			
			imLevel.draw(cv);																	//  level image
			imStatus.draw(cv);																	//   status image
			imLevelTxt.draw(cv);																//    level text image
			imLevelNum.draw(cv);																//     level number image
			cv.drawBitmap(imNumbers[0], null, new Rect(G.getX(92),G.getY(6),G.getX(103),G.getY(20)), null);
			cv.drawBitmap(imNumbers[0], null, new Rect(G.getX(106),G.getY(6),G.getX(117),G.getY(20)), null);
			imDae.draw(cv);																		//     "  /  image
			// getBytes gives ASCII characters, and subtracting 48 ('0') gives the image index; one
			// digit gets a leading zero, so 299 frames gives "9", which is drawn as 0 and 9.
			digitsTime=String.valueOf(time/FPS).getBytes();										//     time
			if (digitsTime.length==1) {
				cv.drawBitmap(imNumbers[0], null, new Rect(G.getX(133),G.getY(6),G.getX(144),G.getY(20)), null);
				cv.drawBitmap(imNumbers[digitsTime[0]-48], null, new Rect(G.getX(147),G.getY(6),G.getX(158),G.getY(20)), null);
			}
			else {
				cv.drawBitmap(imNumbers[digitsTime[0]-48], null, new Rect(G.getX(133),G.getY(6),G.getX(144),G.getY(20)), null);
				cv.drawBitmap(imNumbers[digitsTime[1]-48], null, new Rect(G.getX(147),G.getY(6),G.getX(158),G.getY(20)), null);
			}
			imScore.draw(cv);																	//       score image
			// Five digits are drawn 11 units apart starting at x=223, so digit 4 spans 267 to 278.
			for (byte i=0;i<digitsScore.length;i++)												//        score
				cv.drawBitmap(imNumbers[digitsScore[i]], null, new Rect(G.getX(i*11+223),G.getY(6),G.getX(i*11+234),G.getY(20)), null);	
			lady.draw(cv);																		//         lady image
			imBasket10.draw(cv);																//          basket image   
			imBasket20.draw(cv);																//           "    "  image
			itT=thing.iterator();																//            things
			while (itT.hasNext()) {
				tt=itT.next();
				tt.draw(cv);
			}
			imBasket11.draw(cv);																//             basket closing image
			imBasket21.draw(cv);																//              "    "       "     image
			
			// The timer drops by one per frame, and reaching 0 or 13 hits switches to over, which
			// freezes the timer.
			if (!over) {
				time--;
				if ((time==0)||(G.hits==13)) {
					over=true;
					toEnd=30;
				}
			}
			else {
				toEnd--;
				if (toEnd==0) {
					// G.level is set before either activity starts; finish keeps Back from
					// returning to this level.
					G.level=4;
					if (G.hits==13) {
						startActivity(new Intent(Game4.this,Next.class));						//Next activity start
						finish();
					}
					else {
						startActivity(new Intent(Game4.this,Over.class));						//Over activity start
						finish();
					}
				}
			}
		}
	}
	
	/**
	 * Cycles an animated character through nine images, all drawn in the same rectangle.
	 */
	class Lady {
		
		private Drawable[] im;
		private byte index;
		private byte c;
		
		public Lady() {
			im=new Drawable[9];
			im[0]=getResources().getDrawable(R.drawable.character03_01);
			im[1]=getResources().getDrawable(R.drawable.character03_02);
			im[2]=getResources().getDrawable(R.drawable.character03_03);
			im[3]=getResources().getDrawable(R.drawable.character03_04);
			im[4]=getResources().getDrawable(R.drawable.character03_05);
			im[5]=getResources().getDrawable(R.drawable.character03_06);
			im[6]=getResources().getDrawable(R.drawable.character03_07);
			im[7]=getResources().getDrawable(R.drawable.character03_08);
			im[8]=getResources().getDrawable(R.drawable.character03_09);
			for (byte i=0;i<9;i++) 
				im[i].setBounds(G.getX(30),G.getY(163),G.getX(116),G.getY(301));
			index=0;
			c=0;
		}
		
		public void draw(Canvas cv) {
			im[index].draw(cv);
			// The image advances every third draw, so a full cycle takes 27 frames, about 0.9 s at
			// 30 FPS.
			c++;
			if (c==3) {
				c=0;
				index++;
				if (index==9) index=0;
			}
		}
	}
	
	/**
	 * One draggable item: id picks its image, half-size and basket kind, and pos picks its start
	 * spot.
	 */
	class Thing {
		
		private Drawable im;
		private int x,y,x0,y0,semiW,semiH;
		private boolean done,let,garbage;
		private Rect rect;
		
		public Thing(byte id,byte pos) {
			done=false;
			let=false;
			// Ids 0 to 6 belong in the first basket (rectDrop1) and ids 7 to 12 in the second.
			if (id<7) garbage=true;
			else garbage=false;
			switch (id) {
				// semiW and semiH are half the width and height, so the drawn rect reaches that
				// far each way from the centre.
				case 0:semiW=G.getX(22);semiH=G.getY(18);im=getResources().getDrawable(R.drawable.flith402);break;
				case 1:semiW=G.getX(25);semiH=G.getY(16);im=getResources().getDrawable(R.drawable.flith403);break;
				case 2:semiW=G.getX(15);semiH=G.getY(12);im=getResources().getDrawable(R.drawable.flith404);break;
				case 3:semiW=G.getX(13);semiH=G.getY(8);im=getResources().getDrawable(R.drawable.flith405);break;
				case 4:semiW=G.getX(14);semiH=G.getY(14);im=getResources().getDrawable(R.drawable.flith406);break;
				case 5:semiW=G.getX(14);semiH=G.getY(12);im=getResources().getDrawable(R.drawable.flith407);break;
				case 6:semiW=G.getX(11);semiH=G.getY(11);im=getResources().getDrawable(R.drawable.flith408);break;
				
				case 7:semiW=G.getX(30);semiH=G.getY(20);im=getResources().getDrawable(R.drawable.stuff402);break;
				case 8:semiW=G.getX(20);semiH=G.getY(30);im=getResources().getDrawable(R.drawable.stuff403);break;
				case 9:semiW=G.getX(23);semiH=G.getY(9);im=getResources().getDrawable(R.drawable.stuff404);break;
				case 10:semiW=G.getX(24);semiH=G.getY(28);im=getResources().getDrawable(R.drawable.stuff405);break;
				case 11:semiW=G.getX(26);semiH=G.getY(12);im=getResources().getDrawable(R.drawable.stuff406);break;
				case 12:semiW=G.getX(15);semiH=G.getY(20);im=getResources().getDrawable(R.drawable.stuff407);break;
			}
			switch (pos) {
				case 0:x0=G.getX(94);y0=G.getY(123);break;
				case 1:x0=G.getX(30);y0=G.getY(249);break;
				case 2:x0=G.getX(142);y0=G.getY(222);break;
				case 3:x0=G.getX(144);y0=G.getY(288);break;
				case 4:x0=G.getX(201);y0=G.getY(130);break;
				case 5:x0=G.getX(214);y0=G.getY(287);break;
				case 6:x0=G.getX(269);y0=G.getY(218);break;
				case 7:x0=G.getX(296);y0=G.getY(128);break;
				case 8:x0=G.getX(332);y0=G.getY(226);break;
				case 9:x0=G.getX(321);y0=G.getY(288);break;
				case 10:x0=G.getX(397);y0=G.getY(220);break;
				case 11:x0=G.getX(445);y0=G.getY(288);break;
				case 12:x0=G.getX(444);y0=G.getY(134);break;
			}
			// Starts at its home spot, and reset returns it there.
			x=x0;y=y0;
		}
		
		public boolean getLet() { return let; }
		
		public boolean getDone() { return done; }
		
		/**
		 * rect is set by draw, so touch tests use the bounds from the last drawn frame.
		 */
		public Rect getRect() { return rect; }
		
		public boolean isGarbage() { return garbage; }
		
		public void setLet(boolean let) { this.let=let; }
		
		public void setXY(int x,int y) {
			this.x=x;
			this.y=y;
		}
		
		/**
		 * Each correct drop adds 10 points, refreshes the score digits, counts a hit and plays the
		 * drop sound.
		 */
		public void setDone() { 
			done=true;
			G.score+=10;
			updateScore();
			G.hits++;
			snd.play(sdOK, 1, 1, 0, 0, 1);
		}
		
		public void reset() {
			x=x0;
			y=y0;
			let=false;
		}
		
		public void draw(Canvas cv) {
			// Placed items are stretched into their basket rect, and grabbed items are drawn 1.5
			// times larger, so semiW 20 gives a half-width of 30.
			if (done) {
				if (garbage) im.setBounds(rect1);
				else im.setBounds(rect2);
				im.draw(cv);
			}
			else
				if (!let) {
					rect=new Rect(x-semiW,y-semiH,x+semiW,y+semiH);
					im.setBounds(rect);
					im.draw(cv);
				}
				else {
					rect=new Rect(x-(int)(semiW*1.5),y-(int)(semiH*1.5),x+(int)(semiW*1.5),y+(int)(semiH*1.5));
					im.setBounds(rect);
					im.draw(cv);
				}
		}
	}
	
	/**
	 * Rounds a uniform value from inf to sup. With 0 and 2, 0 comes from [0,0.5) and 2 from
	 * [1.5,2), so the end values come up half as often as 1.
	 */
	public int getRandom(double inf, double sup) {
		
		return ((int) Math.round((sup-inf)*Math.random()+inf));
	}
	
	public void updateScore() {																	//splits score number and save it to the array
		
		byte[] aux=new byte[5];
		digitsScore=String.valueOf(G.score).getBytes();
		int i,k;

		for (i=0;i<(5-digitsScore.length);i++) aux[i]=0;
		// Right-aligns the digits: a score of 120 gives '1','2','0', and aux becomes 0,0,1,2,0,
		// drawn as 00120.
		for (i=(5-digitsScore.length),k=0;i<5;i++,k++) aux[i]=(byte)(digitsScore[k]-48);
		digitsScore=new byte[5];
		for (i=0;i<5;i++) digitsScore[i]=aux[i];
	}
}
