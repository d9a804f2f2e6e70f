/*
 * Shows the level-won screen. It picks the level backdrop from G.level and lays out the win
 * images, a next button and an ad banner. Releasing the button opens the game for the following
 * level. It shares G.sdBackground with the other screens, loading it in onResume if needed and
 * pausing it in onPause.
 */
package com.garritec.itrashcleaning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Next extends Activity{
	private ImageView ImageWin;
	private ImageView ImageText;
	private ImageView ImageNext;	
	private ImageButton ButtonNext;
	
    private AdView adView;
    
    @Override
    public void onPause(){
    	super.onPause();
    	// The isPlaying check keeps pause off a track that is not running; onResume starts it
    	// again.
    	if(G.sdBackground.isPlaying())
    		G.sdBackground.pause();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// G.sdBackground is set by Main, or here when the process was restarted on this screen.
    	// onResume also runs right after onCreate, so the music starts on first show too.
    	G.loadBackground(this);
    	G.sdBackground.start();
    }
    
    @Override
    public void onDestroy(){
    	adView.destroy();
    	super.onDestroy();
    }
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.next);
        
        RelativeLayout layout =(RelativeLayout)findViewById(R.id.layout);
	    // Levels 2 to 4 get their own backdrop. Level 1 and any other value keep whatever
	    // background the layout already has.
	    switch(G.level){
	    case 2:
	    	layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.level2));
	    	break;
	    case 3:
	    	layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.level3));
	    	break;
	    case 4:
	    	layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.level4));
	    	break;
	    default:
	    	break;	    
	    }
	    
	    ImageWin = (ImageView)findViewById(R.id.imageWin);
	    ImageWin.setLayoutParams(G.setParams(200, 180, 140, 50));
	    
	    ImageText = (ImageView)findViewById(R.id.imageText);
	    ImageText.setLayoutParams(G.setParams(180, 60, 150, 144));
	    
	    ImageNext = (ImageView)findViewById(R.id.imageNext);
	    ImageNext.setLayoutParams(G.setParams(100, 40, 190, 220));	   
	    
	    ButtonNext = (ImageButton)findViewById(R.id.buttonNext);
	    ButtonNext.setLayoutParams(G.setParams(86, 25, 197, 227));
	    // The listener sits on the button but swaps the drawable of the separate ImageNext image
	    // to show the pressed and released states.
	    ButtonNext.setOnTouchListener(new OnTouchListener(){			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {					
					ImageNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_norm));
			    	
			    	// Levels 1 to 3 advance to the next Game class. Level 4 wraps back to Game1
			    	// and adds one to G.round, so each round spans four levels. For a level
			    	// outside 1 to 4 nothing starts and this screen stays open.
			    	switch(G.level){
					case 1:
						startActivity(new Intent(Next.this, Game2.class));
						Next.this.finish();
						break;
					case 2:
						startActivity(new Intent(Next.this, Game3.class));
						Next.this.finish();
						break;
					case 3:
						startActivity(new Intent(Next.this, Game4.class));
						Next.this.finish();
						break;
					case 4:
						G.round +=1;
						startActivity(new Intent(Next.this, Game1.class));
						Next.this.finish();
						break;
					}
				} else {
					ImageNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_down));
				}
	            return true;					
			}
	    });
        
        adView = new AdView(this, AdSize.BANNER, "publisherid");
        layout = (RelativeLayout)findViewById(R.id.layout);
        
        // The banner placement matches the start screen: on a 960x640 screen, where both scale
        // factors are 2, the arguments are 160, 25, 160 and 220.
        adView.setLayoutParams(
				G.setParams(
						(int)(320.0f/G.scaleX), 
						(int)(50.0f/G.scaleY), 
						(int)((480.0f-320.0f/G.scaleX)/2.0f), 
						(int)(320.0f-(G.scaleY*50.0f))));		
	    
        layout.addView(adView);
        adView.loadAd(new AdRequest());		
    } 
}
