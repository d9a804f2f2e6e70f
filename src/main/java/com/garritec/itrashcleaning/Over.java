/*
 * Shows the level-lost screen. It picks the level backdrop from G.level, lays out the lose images,
 * a replay button and an ad banner, and on release of the button takes points off the score and
 * restarts the same level's game. It shares G.sdBackground with the other screens, loading it in
 * onResume when needed and pausing it in onPause.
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

public class Over extends Activity{
	private ImageView ImageLose;
	private ImageView ImageText;
	private ImageView ImageReplay;	
	private ImageButton ButtonReplay;
	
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
    	// G.sdBackground comes from Main, or from here when the process was restarted on this
    	// screen; this also starts it on first show.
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
        setContentView(R.layout.over);
        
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
	    
	    ImageLose = (ImageView)findViewById(R.id.imageLose);
	    ImageLose.setLayoutParams(G.setParams(200, 180, 140, 50));
	    
	    ImageText = (ImageView)findViewById(R.id.imageText);
	    ImageText.setLayoutParams(G.setParams(180, 60, 150, 144));
	    
	    ImageReplay = (ImageView)findViewById(R.id.imageReplay);
	    ImageReplay.setLayoutParams(G.setParams(100, 40, 190, 220));	   
	    
	    ButtonReplay = (ImageButton)findViewById(R.id.buttonReplay);
	    ButtonReplay.setLayoutParams(G.setParams(86, 25, 197, 227));
	    // The listener sits on the button but swaps the drawable of the separate ImageReplay image
	    // to show the pressed and released states.
	    ButtonReplay.setOnTouchListener(new OnTouchListener(){			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {					
					ImageReplay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_norm));
			    	
			    	// This subtracts 10 points for each hit counted in G.hits, before the replay.
			    	// With a score of 150 and G.hits at 3, the score becomes 120. The score can go
			    	// below zero.
			    	G.score -= (G.hits*10);
			    	
			    	// Each level reopens its own Game class rather than advancing, and G.round is
			    	// left unchanged. For a level outside 1 to 4 nothing starts and this screen
			    	// stays open.
			    	switch(G.level){
					case 1:
						startActivity(new Intent(Over.this, Game1.class));
						Over.this.finish();
						break;
					case 2:
						startActivity(new Intent(Over.this, Game2.class));
						Over.this.finish();
						break;
					case 3:
						startActivity(new Intent(Over.this, Game3.class));
						Over.this.finish();
						break;
					case 4:
						startActivity(new Intent(Over.this, Game4.class));
						Over.this.finish();
						break;
					}
				} else {
					ImageReplay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_down));
				}
	            return true;					
			}
	    });
        
        adView = new AdView(this, AdSize.BANNER, "publisherid");
        layout = (RelativeLayout)findViewById(R.id.layout);
        
        // The banner placement matches the start screen: on a 960x640 screen the arguments are
        // 160, 25, 160 and 220.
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
