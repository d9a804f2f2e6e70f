/*
 * Runs one timed level of a drag-and-sort game on a SurfaceView: seventeen items are shuffled into
 * fixed spots, and the player drags each one into one of two baskets. onCreate loads images,
 * builds the items and sets the frame budget, while onResume rebuilds the layout, surface
 * callbacks, drawing thread and banner each time the activity returns. GameThread redraws about 30
 * times a second while holding the surface holder's lock, and the touch listener takes the same
 * lock, so a drag never changes an item halfway through a frame. A correct drop marks the item
 * done, adds 10 to G.score and counts a hit. When the frames run out or all 17 items are sorted, a
 * 30-frame pause follows, then the Next or Over activity starts.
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

public class Game1 extends Activity
{
	private SurfaceView SVGame;
    private SurfaceHolder SVGameHolder;
    /**
     * rect1 and rect2 are where sorted items are redrawn inside each basket, and rectDrop1 and
     * rectDrop2 are the basket bounds tested on release.
     */
    private Rect rect1,rect2,rectDrop1,rectDrop2;
    private Drawable imStatus,imDae,imLevel,imLevelTxt,imLevelNum,imScore;
    private Bitmap []imNumbers;
    private Drawable imBasket10,imBasket11,imBasket20,imBasket21;
    /**
     * Holds item ids 0 to 16 in shuffled order, which decides which item sits at each home spot.
     */
    private List<Byte> ran=new ArrayList<Byte>();
    private List<Thing> thing=new ArrayList<Thing>();
    /**
     * After updateScore, digitsScore holds five digit values from 0 to 9. digitsTime holds raw
     * ASCII digit characters.
     */
    private byte []digitsScore,digitsTime;
    /**
     * time counts frames left in the level, and sdOK is the SoundPool id of the success sound.
     */
    private int time,sdOK;
    private boolean over;
    /**
     * Counts frames left after the level ends, before the next activity opens.
     */
    private byte toEnd;
    private Lady lady;
    /**
     * rr and itR are used only by the touch listener, always inside the lock on SVGameHolder.
     */
    private Thing rr;
    private SoundPool snd;
    private Iterator<Thing> itR;
    private View.OnTouchListener touchGame;
    private AdView adView;
    
    @Override
	public void onPause()
	{
		super.onPause();
		if(G.sdBackground.isPlaying())
        	G.sdBackground.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilds the view tree on every resume, so the SurfaceView, holder and ad layout below
		// are all new objects.
		setContentView(R.layout.game);
		G.loadBackground(this);
		if(!G.sdBackground.isPlaying())
			G.sdBackground.start();
        // A new thread is made each time because a Thread object can be started only once, and the
        // old one was joined when its surface was destroyed.
        gameThread=null;gameThread = new GameThread();
        SVGame = null;SVGame = (SurfaceView) findViewById(R.id.SVGame);
        SVGame.setLayoutParams(G.setParams(480, 320, 0, 0)); 
        SVGameHolder = null;SVGameHolder = SVGame.getHolder();
        SVGameHolder.addCallback(new SurfaceHolder.Callback()
    	{
        	public void surfaceDestroyed(SurfaceHolder holder) 
    		{
    			// Clears the run flag, then joins until the thread has really ended, retrying
    			// after each interrupt, so no frame draws onto a surface that is gone.
    			boolean retry = true;
    			gameThread.setRunning(false);
    			gameThread.interrupt();
    			while (retry) 
    			{
    				try 
    				{
    					gameThread.join();
    					retry = false;
    				} catch (InterruptedException e) {}
    			}
    		}
    		public void surfaceCreated(SurfaceHolder holder) 
    		{
    			// The touch listener is attached only here, so touches arrive only after drawing
    			// has begun.
    			gameThread.setRunning(true);
    			gameThread.start();
    			SVGame.setOnTouchListener(touchGame);
    		}
    		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    	});
	    // Destroys the banner from the previous resume before making a new one.
	    if(adView!=null) adView.destroy();
	    adView = new AdView(this, AdSize.BANNER, "publisherid");
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout);
	    // The banner takes 320 by 50 divided by G.scaleX and G.scaleY, placed at offset 0, 26.
	    adView.setLayoutParams(G.setParams((int)(320f/G.scaleX), (int)(50f/G.scaleY), 0,26));
	    layout.addView(adView);
	    adView.loadAd(new AdRequest());
	}
    
    public void onDestroy()
    {
    	adView.destroy();
        super.onDestroy();
        snd.release();
    }

	/**
	 * Rounding makes both bounds reachable: with inf 0 and sup 2 it returns 0, 1 or 2, and each
	 * end is half as likely as the middle.
	 */
	public int getRandom(double inf,double sup)
	{
		return (int)Math.round((sup-inf)*Math.random()+inf);
	}
	
	/**
	 * Turns G.score into five digit values padded on the left with zeros, for the score display in
	 * gameLoop.
	 */
	public void updateScore()
	{
		byte []aux=new byte[5];
		digitsScore=String.valueOf(G.score).getBytes();
		for(int i=0;i<5-digitsScore.length;i++)
			aux[i]=0;
		for(int i=5-digitsScore.length,k=0;i<5;i++,k++)
			aux[i]=(byte)(digitsScore[k]-48);
		digitsScore=new byte[5];
		for(int i=0;i<5;i++)
			digitsScore[i]=aux[i];
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Plays at most two sounds at once on the music stream.
        snd=new SoundPool(2,AudioManager.STREAM_MUSIC,0);
        sdOK=snd.load(getApplicationContext(), R.raw.oksound, 1);
		// Every bound is given in 480 by 320 layout units and passed through G.getX and G.getY.
		imLevel=getResources().getDrawable(R.drawable.level1);imLevel.setBounds(new Rect(0, 0, G.getX(480f), G.getY(320f)));
		imStatus=getResources().getDrawable(R.drawable.status);imStatus.setBounds(new Rect(0, 0, G.getX(290f), G.getY(26f)));
		imLevelTxt=getResources().getDrawable(R.drawable.level_txt);imLevelTxt.setBounds(new Rect(G.getX(13f), G.getY(6f), G.getX(58f), G.getY(20f)));
		imLevelNum=getResources().getDrawable(R.drawable.level_num_1);imLevelNum.setBounds(new Rect(G.getX(62f), G.getY(6f), G.getX(73f), G.getY(20f)));
		imNumbers=new Bitmap[10];
		imNumbers[0]=BitmapFactory.decodeResource(getResources(),R.drawable.num_0);
        imNumbers[1]=BitmapFactory.decodeResource(getResources(),R.drawable.num_1);
        imNumbers[2]=BitmapFactory.decodeResource(getResources(),R.drawable.num_2);
        imNumbers[3]=BitmapFactory.decodeResource(getResources(),R.drawable.num_3);
        imNumbers[4]=BitmapFactory.decodeResource(getResources(),R.drawable.num_4);
        imNumbers[5]=BitmapFactory.decodeResource(getResources(),R.drawable.num_5);
        imNumbers[6]=BitmapFactory.decodeResource(getResources(),R.drawable.num_6);
        imNumbers[7]=BitmapFactory.decodeResource(getResources(),R.drawable.num_7);
        imNumbers[8]=BitmapFactory.decodeResource(getResources(),R.drawable.num_8);
        imNumbers[9]=BitmapFactory.decodeResource(getResources(),R.drawable.num_9);
		imDae=getResources().getDrawable(R.drawable.num_dae);imDae.setBounds(new Rect(G.getX(122f), G.getY(8f), G.getX(128f), G.getY(18f)));
		imScore=getResources().getDrawable(R.drawable.score);imScore.setBounds(new Rect(G.getX(177f), G.getY(6f), G.getX(219f), G.getY(20f)));
		imBasket10=getResources().getDrawable(R.drawable.flith101);imBasket10.setBounds(new Rect(G.getX(40f), G.getY(244f), G.getX(68f), G.getY(280f)));
		imBasket11=getResources().getDrawable(R.drawable.flith102);imBasket11.setBounds(new Rect(G.getX(40f), G.getY(244f), G.getX(68f), G.getY(280f)));
		imBasket20=getResources().getDrawable(R.drawable.stuff101);imBasket20.setBounds(new Rect(G.getX(170f), G.getY(270f), G.getX(201f), G.getY(304f)));
		imBasket21=getResources().getDrawable(R.drawable.stuff102);imBasket21.setBounds(new Rect(G.getX(170f), G.getY(270f), G.getX(201f), G.getY(304f)));
		
		// On press, every unsorted item whose last drawn rect holds the finger is picked up, so
		// overlapping items can be picked up together. On move, the picked items follow the
		// finger. On release, the result depends on the finger position, not on the items'
		// positions.
		touchGame= new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				synchronized (SVGameHolder)
				{
					int x=(int)event.getX();
					int y=(int)event.getY();				
					itR=thing.iterator();
					if (event.getAction()==MotionEvent.ACTION_DOWN)
					{
						while(itR.hasNext())
						{							
							rr=itR.next();
							if(rr.getRect().contains(x, y)&&!rr.getDone()) rr.setLet(true);
						}
						return true;
					}
					else if (event.getAction()!=MotionEvent.ACTION_UP)
					{
						while(itR.hasNext())
						{							
							rr=itR.next();
							if(rr.getLet()) rr.setXY(x, y); 
						}
						return true;
					}
					// On release, a picked garbage item over basket 1, or a picked non-garbage
					// item over basket 2, is sorted. Every other item goes back home and is
					// dropped, including sorted ones, which is harmless because draw places those
					// in their basket rect anyway.
					while(itR.hasNext())
					{
						rr=itR.next();
						if(rr.getLet()&&rectDrop1.contains(x, y)&&rr.isGarbage()&&!rr.getDone()) 
						{
							rr.setDone();
							continue;
						}
						if(rr.getLet()&&rectDrop2.contains(x, y)&&!rr.isGarbage()&&!rr.getDone())						
						{
							rr.setDone();
							continue;
						}	
						rr.reset();
					}
					return true;
				}
			}
		};
		// Frames allowed for the level. For round 1 this is 60*30-1 = 1799, which shows 59 seconds
		// on the first frame. From round 6 on, the value falls to 299 or below and is clamped to
		// 299, about 10 seconds.
		time=(70-G.round*10)*30-1;
		if(time<299) time=299;
		updateScore();
		byte i;
		for(i=0;i<17;i++)
			ran.add(new Byte(i));
		Collections.shuffle(ran);
		lady=new Lady();
		// Home spot i gets the shuffled id ran.get(i). Ids below 11 become garbage and the rest do
		// not.
		for(i=0;i<17;i++)
		{
			thing.add(new Thing(ran.get(i), i));		
		}
		
		// Sorted items are drawn in these rects, which lie just inside the upper part of each
		// basket's bounds.
		rect1=new Rect(G.getX(41f), G.getY(244f), G.getX(67f), G.getY(264f));
		rect2=new Rect(G.getX(171f), G.getY(270f), G.getX(200f), G.getY(290f));
		rectDrop1=imBasket10.getBounds();
		rectDrop2=imBasket20.getBounds();
		// Hits must start at zero, because gameLoop ends the level early only when G.hits reaches
		// exactly 17.
		G.hits=0;
		over=false;
	}
	
	/**
	 * An animated character of 17 frames, all sharing one set of bounds.
	 */
	class Lady
	{
		private Drawable []im=new Drawable[17];
		private byte index,c;
		
		public Lady()
		{
			im[0]=getResources().getDrawable(R.drawable.character_01);
			im[1]=getResources().getDrawable(R.drawable.character_02);
			im[2]=getResources().getDrawable(R.drawable.character_03);
			im[3]=getResources().getDrawable(R.drawable.character_04);
			im[4]=getResources().getDrawable(R.drawable.character_05);
			im[5]=getResources().getDrawable(R.drawable.character_06);
			im[6]=getResources().getDrawable(R.drawable.character_07);
			im[7]=getResources().getDrawable(R.drawable.character_08);
			im[8]=getResources().getDrawable(R.drawable.character_09);
			im[9]=getResources().getDrawable(R.drawable.character_10);
			im[10]=getResources().getDrawable(R.drawable.character_11);
			im[11]=getResources().getDrawable(R.drawable.character_12);
			im[12]=getResources().getDrawable(R.drawable.character_13);
			im[13]=getResources().getDrawable(R.drawable.character_14);
			im[14]=getResources().getDrawable(R.drawable.character_15);
			im[15]=getResources().getDrawable(R.drawable.character_16);
			im[16]=getResources().getDrawable(R.drawable.character_17);
			for(byte i=0;i<17;i++)
				im[i].setBounds(G.getX(376f), G.getY(174f), G.getX(452f), G.getY(299f));
			index=c=0;
		}
		
		/**
		 * Each frame image stays up for 3 draws, so a full cycle takes 51 draws, about 1.7 seconds
		 * at 30 FPS, before index wraps to 0.
		 */
		public void draw(Canvas cv)
		{
			im[index].draw(cv);
			if((++c)==3)
			{
				c=0;
				if((++index)==17) index=0;
			}
		}		
	}

	class Thing 
	{
	 
	   /**
	    * semiW and semiH are half the item's size, x0 and y0 are its home centre, and x and y are
	    * its current centre. let means the item is being dragged, and done means it is sorted.
	    */
	   private Drawable im; 
	   private Rect rect;
	   private int x,y,x0,y0,semiW,semiH;
	   private boolean done=false,let=false; 
	   private boolean garbage;
	   
	   public boolean getLet()
	   {
		   return let;
	   }
	   
	   public boolean getDone()
	   {
		   return done;
	   }
	   
	   public Rect getRect()
	   {
		   return rect;
	   }
	   
	   public boolean isGarbage()
	   {
		   return garbage;
	   }
	   
	   public void setLet(boolean let)
	   {
		   this.let=let;
	   }
	   
	   public void setXY(int x,int y)
	   {
		   this.x=x;
		   this.y=y;
	   }
	   
	   /**
	    * Marking an item sorted also adds 10 points, refreshes the score digits, counts a hit and
	    * plays the success sound. The touch listener calls this only on items that are not yet
	    * done, so each item can score just once.
	    */
	   public void setDone()
	   {
		   done=true;
		   G.score+=10;
		   updateScore();
		   G.hits++;
		   snd.play(sdOK, 1, 1, 0, 0, 1);
	   }
	   
	   /**
	    * Puts the item back at its home spot and drops it, without changing done.
	    */
	   public void reset()
	   {
		   x=x0;
		   y=y0;
		   let=false;
	   }
	
	   /**
	    * id picks the image and half-size, and pos picks the home spot. Both must be between 0 and
	    * 16, or im stays null and the home spot stays at 0,0.
	    */
	   public Thing(byte id,byte pos)
	   {
		 if(id<11) garbage=true; else garbage=false;
		 switch(id)
		 {
			case 0: semiW=G.getX(24f);semiH=G.getY(12f);im=getResources().getDrawable(R.drawable.flith103);break;
			case 1: semiW=G.getX(25f);semiH=G.getY(16f);im=getResources().getDrawable(R.drawable.flith104);break;
			case 2: semiW=G.getX(19f);semiH=G.getY(10f);im=getResources().getDrawable(R.drawable.flith105);break;
			case 3: semiW=G.getX(24f);semiH=G.getY(15f);im=getResources().getDrawable(R.drawable.flith106);break;
			case 4: semiW=G.getX(14f);semiH=G.getY(12f);im=getResources().getDrawable(R.drawable.flith107);break;
			case 5: semiW=G.getX(13f);semiH=G.getY(8f);im=getResources().getDrawable(R.drawable.flith108);break;
			case 6: semiW=G.getX(9f);semiH=G.getY(18f);im=getResources().getDrawable(R.drawable.flith109);break;
			case 7: semiW=G.getX(15f);semiH=G.getY(7f);im=getResources().getDrawable(R.drawable.flith110);break;
			case 8: semiW=G.getX(15f);semiH=G.getY(5f);im=getResources().getDrawable(R.drawable.flith111);break;
			case 9: semiW=G.getX(13f);semiH=G.getY(11f);im=getResources().getDrawable(R.drawable.flith112);break;
			case 10: semiW=G.getX(21f);semiH=G.getY(12f);im=getResources().getDrawable(R.drawable.flith113);break;
			case 11: semiW=G.getX(21f);semiH=G.getY(12f);im=getResources().getDrawable(R.drawable.stuff103);break;
			case 12: semiW=G.getX(15f);semiH=G.getY(8f);im=getResources().getDrawable(R.drawable.stuff104);break;
			case 13: semiW=G.getX(14f);semiH=G.getY(15f);im=getResources().getDrawable(R.drawable.stuff105);break;
			case 14: semiW=G.getX(17f);semiH=G.getY(17f);im=getResources().getDrawable(R.drawable.stuff106);break;
			case 15: semiW=G.getX(25f);semiH=G.getY(16f);im=getResources().getDrawable(R.drawable.stuff107);break;
			case 16: semiW=G.getX(7f);semiH=G.getY(17f);im=getResources().getDrawable(R.drawable.stuff108);break;
		 }
		 switch(pos)
		 {
			case 0: x0=G.getX(32f);y0=G.getY(214f);break;
			case 1: x0=G.getX(89f);y0=G.getY(213f);break;
			case 2: x0=G.getX(89f);y0=G.getY(298f);break;
			case 3: x0=G.getX(145f);y0=G.getY(201f);break;
			case 4: x0=G.getX(140f);y0=G.getY(251f);break;
			case 5: x0=G.getX(140f);y0=G.getY(292f);break;
			case 6: x0=G.getX(208f);y0=G.getY(114f);break;
			case 7: x0=G.getX(218f);y0=G.getY(160f);break;
			case 8: x0=G.getX(236f);y0=G.getY(275f);break;
			case 9: x0=G.getX(269f);y0=G.getY(114f);break;
			case 10: x0=G.getX(272f);y0=G.getY(160f);break;
			case 11: x0=G.getX(288f);y0=G.getY(298f);break;
			case 12: x0=G.getX(326f);y0=G.getY(160f);break;
			case 13: x0=G.getX(341f);y0=G.getY(264f);break;
			case 14: x0=G.getX(357f);y0=G.getY(301f);break;
			case 15: x0=G.getX(457f);y0=G.getY(250f);break;
			case 16: x0=G.getX(455f);y0=G.getY(302f);break;
		 }
		 x=x0;y=y0;
	   }
	   
	   public void draw(Canvas cv)
	   {
		   // A sorted item is drawn in its basket rect and keeps its last rect. Because the touch
		   // listener skips done items, that stale rect is never tested again.
		   if(done)
		   {
			   if(garbage) im.setBounds(rect1); else im.setBounds(rect2);
			   im.draw(cv);
		   }
		   else if(!let)
		   {
			   // rect is rebuilt on each draw, and the touch listener uses it for hit tests, so
			   // picking up matches what was last drawn.
			   rect=new Rect(x-semiW, y-semiH, x+semiW, y+semiH);
			   im.setBounds(rect);
			   im.draw(cv);
		   }
		   else
		   {
			   // A held item is drawn 1.5 times larger. With semiW 24, it spans 72 units instead
			   // of 48.
			   rect=new Rect(x-(int)(semiW*1.5), y-(int)(semiH*1.5), x+(int)(semiW*1.5),y+(int)(semiH*1.5));
			   im.setBounds(rect);
			   im.draw(cv); 
		   }
	   }
	}
	   
	GameThread gameThread; 
		 
	class GameThread extends Thread 
	{
	    /**
	     * Target frame rate. At 30 it also turns time into whole seconds in gameLoop.
	     */
	    static final long FPS = 30;
	    private boolean running = false;
	    private Canvas cv;
	    private Iterator<Thing> itT;
	    private Thing tt;
	 
	    public void setRunning(boolean run) 
	    {
	      running = run;
	    }
	    
	    public void run() 
	    {
		// Integer division gives a 33 ms frame budget.
		long ticksPS = 1000 / FPS;
		long startTime;
	      	while (running) 
	      	{
	      		cv = null;
	      		startTime = System.currentTimeMillis();
	      		try 
	      		{
	      			cv = SVGameHolder.lockCanvas();	      			 
	      			// Holds the same lock as the touch listener, so item state does not change
	      			// during a frame.
	      			synchronized (SVGameHolder) 
	      			{
	      				gameLoop();
	      			}
	      		} 
	      		finally 
	      		{
	      			if (cv != null) 
	      			{
	      				SVGame.getHolder().unlockCanvasAndPost(cv);	      				
	      			}
	      		}
	            // Sleeps for whatever is left of the 33 ms budget. A frame that took longer starts
	            // the next one right away.
	            long sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
	            if (sleepTime > 0)
	            {
	               try 
	               {
	                  sleep(sleepTime);
	               } catch (InterruptedException e) {}
	            }
	      	}
	    }
	    
	    public void gameLoop() 
		{
	    	// Drawing order sets the layers: background and status bar first, then the character,
	    	// the basket backs, the items, and the basket fronts last, so items appear inside the
	    	// baskets.
	    	imLevel.draw(cv);
	    	imStatus.draw(cv);
	    	imLevelTxt.draw(cv);
	    	imLevelNum.draw(cv);
	    	// These two fixed zeros are drawn left of the separator on every frame.
	    	cv.drawBitmap(imNumbers[0],null,new Rect(G.getX(92f), G.getY(6f), G.getX(103f), G.getY(20f)), null);
            cv.drawBitmap(imNumbers[0],null,new Rect(G.getX(106f), G.getY(6f), G.getX(117f), G.getY(20f)), null);
            imDae.draw(cv);
            // Whole seconds left. For 1799 frames that is 59, and a one-digit value such as 5 gets
            // a leading zero drawn in front.
            digitsTime=String.valueOf(time/FPS).getBytes();
            if(digitsTime.length==1)
            {
            	cv.drawBitmap(imNumbers[0],null,new Rect(G.getX(133f), G.getY(6f), G.getX(144f), G.getY(20f)), null);
            	cv.drawBitmap(imNumbers[digitsTime[0]-48],null,new Rect(G.getX(147f), G.getY(6f), G.getX(158f), G.getY(20f)), null);
            }
            else
            {
            	cv.drawBitmap(imNumbers[digitsTime[0]-48],null,new Rect(G.getX(133f), G.getY(6f), G.getX(144f), G.getY(20f)), null);
            	cv.drawBitmap(imNumbers[digitsTime[1]-48],null,new Rect(G.getX(147f), G.getY(6f), G.getX(158f), G.getY(20f)), null);
            }
            imScore.draw(cv);
            // Score digits are already values from 0 to 9, so they index imNumbers directly, each
            // placed 11 units apart starting at 223.
            for(byte i=0;i<digitsScore.length;i++)
            	cv.drawBitmap(imNumbers[digitsScore[i]],null,new Rect(G.getX(11*i+223f), G.getY(6f), G.getX(11*i+234f), G.getY(20f)), null);
	    	lady.draw(cv);
	    	imBasket10.draw(cv);
	    	imBasket20.draw(cv);
	    	itT=thing.iterator();
	    	while(itT.hasNext())
			{		
	    		tt=itT.next();
	    		tt.draw(cv);
			}
	    	imBasket11.draw(cv);
	    	imBasket21.draw(cv);
	    	if(!over)
	    	{
	    		// time drops by one per frame only until the level ends. It ends when time reaches
	    		// 0 or when all 17 items are sorted.
	    		if(--time==0||G.hits==17)
	    		{
	    			over=true;
	    			// Waits 30 frames, about one second, so the final drop shows before the
	    			// activity changes.
	    			toEnd=30;
	    		}
	    	}
	    	else
	    	{
	    		if((--toEnd)==0)
	    		{
	    			// Sets G.level to 1 before leaving, whatever the result.
	    			G.level=1;
	    			// Only a full 17 hits leads to Next. A timeout with fewer hits leads to Over.
	    			if(G.hits==17)
	    			{
	    				startActivity(new Intent(Game1.this,Next.class));
	    				finish();
	    			}	    			
	    			else
	    			{	    				
	    				startActivity(new Intent(Game1.this,Over.class));
	    				finish();
	    			}
	    		}
	    	}
		}
	}  
}
