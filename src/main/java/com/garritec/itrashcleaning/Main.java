/*
 * Shows the start screen: it stores the landscape screen size and the scale factors in G, creates
 * the looping background track that the other screens share, and lays out a play button and an ad
 * banner. Releasing the play button resets score and round and replaces this screen with Game1.
 */
package com.garritec.itrashcleaning;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Main extends Activity {
    private ImageButton ButtonPlay;
    private AdView adView;
    
    @Override
    public void onPause(){
    	super.onPause();
    	// Only a running track is paused; onResume starts it again.
    	if(G.sdBackground.isPlaying())
    		G.sdBackground.pause();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// onResume always follows onCreate, so G.sdBackground is already set here and plays from
    	// first show.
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
        setContentView(R.layout.main);
        
     // Setup for screen width and height
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        G.width = dm.widthPixels;
        G.height = dm.heightPixels;
        
        // Swaps the values so that width is always the longer side, even if the metrics come in
        // portrait; a 640x960 reading becomes width 960, height 640.
        if(G.height > G.width) {
       	 G.width = dm.heightPixels;
       	 G.height = dm.widthPixels;       	 
        }
        
        // Scale factors are taken against a 480x320 base: on a 960x640 screen both scaleX and
        // scaleY are 2.
        G.scaleX	= G.width / (float)480;
       	G.scaleY	= G.height / (float)320;
       	
       	// Main creates the shared looping track, releasing the one a former Main made. A screen
       	// shown without Main, after a process restart, creates it through G.loadBackground.
       	if(G.sdBackground != null)
       		G.sdBackground.release();
       	G.sdBackground	= MediaPlayer.create(getApplicationContext(), R.raw.back);
    	G.sdBackground.setLooping(true);
    	G.sdBackground.setVolume(1, 1);
    	
		ButtonPlay = (ImageButton)findViewById(R.id.buttonPlay);
	    ButtonPlay.setLayoutParams(G.setParams(117, 55, 181, 160));
	    
		ButtonPlay.setOnTouchListener(new OnTouchListener(){			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Only the release starts a game. Down and move events show the pressed image, and
				// returning true keeps the rest of the gesture coming to this listener.
				if (arg1.getAction() == MotionEvent.ACTION_UP) {					
					G.score	= 0;
			    	G.round	= 1;
					ButtonPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_btn_norm));
					
					startActivity(new Intent(Main.this, Game1.class));
					
					// Finishing takes the start screen off the back stack, so Back from Game1 does
					// not return here.
					Main.this.finish();
					
				} else {
					ButtonPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_btn_down));
				}
	            return true;					
			}
		});
		
        adView = new AdView(this, AdSize.BANNER, "publisherid");
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout);
        
        // On a 960x640 screen the arguments are 160, 25, 160 and 220: the third is half of what
        // 480 leaves after the first, and the fourth is 320 less 50 times scaleY.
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
