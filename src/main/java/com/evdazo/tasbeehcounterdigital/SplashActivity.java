/*
 * Shows a splash screen that switches to the counter screen after 2000 ms unless the user leaves
 * or taps first. onCreate and onResume post the switch, onPause and every click remove it, and the
 * start area opens the counter screen at once. Rate, more-apps and like buttons open external
 * pages, and returning from them restarts the timer.
 */
package com.evdazo.tasbeehcounterdigital;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

public class SplashActivity extends Activity implements OnClickListener{
	
	private View touchtoplay;
	private Button rateus_btn,moreApp_btn,fblike_btn;
	private static final int DELAY_TIME=2000;
	private Handler mHandler;
	
	/**
	 * Finishing after starting the counter screen keeps back from returning to the splash.
	 */
	private Runnable changeAct = new Runnable() {
	    public void run() {
	    	Intent intent = new Intent(SplashActivity.this,CounterActivity.class);
	        startActivity(intent);
	        finish();
	    }
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.splashscreen);
		mHandler=new Handler();
		mHandler.postDelayed(changeAct, DELAY_TIME);
		
		touchtoplay=findViewById(R.id.touchtoplay);
		rateus_btn=findViewById(R.id.splash_ratus);
		moreApp_btn=findViewById(R.id.splash_moreapp);
		fblike_btn=findViewById(R.id.splash_fb);
		
		touchtoplay.setOnClickListener(this);
		rateus_btn.setOnClickListener(this);
		moreApp_btn.setOnClickListener(this);
		fblike_btn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Removing before re-posting leaves a single pending switch, even though onCreate has
		// already posted one.
		mHandler.removeCallbacks(changeAct);
		mHandler.postDelayed(changeAct, DELAY_TIME);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the splash, by back, home or a started link, cancels the switch until it resumes.
		mHandler.removeCallbacks(changeAct);
	}


	@Override
	public void onClick(View v) {
		// Any tap cancels the pending switch, so a link opened here cannot be interrupted by it;
		// onResume restarts the timer on return.
		mHandler.removeCallbacks(changeAct);
		if(v==touchtoplay){
			Intent intent = new Intent(this,CounterActivity.class);
	        startActivity(intent);
	        finish();
		}
		else if(v==rateus_btn){
			final Intent rateintent=new Intent(Intent.ACTION_VIEW);
			rateintent.setData(Uri.parse("market://details?id="+getPackageName()));
			try {
				startActivity(rateintent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "No app store found.", Toast.LENGTH_LONG).show();
			}
		}
		else if(v==moreApp_btn){
			String MARKET = "market://search?q=pub:"+"\"ExamplePublisher\"";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(MARKET));
            try {
            	startActivity(i);
            } catch (ActivityNotFoundException e) {
            	Toast.makeText(this, "No app store found.", Toast.LENGTH_LONG).show();
            }
		}
		else if(v==fblike_btn){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepublisher"));
			startActivity(browserIntent);
		}
		
	}
	

}
