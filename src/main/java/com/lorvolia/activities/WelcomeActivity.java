/*
 * Shows the splash screen and then opens LauncherActivity. The layout is placed about a third of
 * the way down, a text animation plays, and a delayed message 0 to the animFace handler starts the
 * frame-animated face one second later and runs the statistics setup. When the face animation
 * ends, message 1 opens the launcher 100 ms later with a fade and finishes the splash. Both steps
 * travel through the same handler, and onDestroy clears its queue.
 */
package com.lorvolia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvolia.ActivityController;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.lorvolia.views.CustomAnimDrawable;

public class WelcomeActivity extends Activity {
	public static final String TAG = WelcomeActivity.class.getSimpleName();
	
	private ImageView loadingface;
	/**
	 * Drives both splash steps by message code: 0 starts the face animation, 1 opens the launcher.
	 */
	Handler animFace = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0){
				loadingface.setBackgroundResource(R.drawable.loading_face);
				// The loading_face drawable must be an AnimationDrawable for this cast to succeed.
				AnimationDrawable animationDrawable=(AnimationDrawable)  loadingface.getBackground();  
				// Wrapping the drawable lets FrameAnimationListener learn when the last frame
				// ends, which triggers the launcher step.
				CustomAnimDrawable cAnimationDrawable= new CustomAnimDrawable(animationDrawable);  
				cAnimationDrawable.setAnimationListener(new FrameAnimationListener());  
				cAnimationDrawable.start();  
				
				//init after the face start animation
				init();
			}else if(msg.what == 1){
				Intent intent = new Intent(WelcomeActivity.this,LauncherActivity.class);  
		    	startActivity(intent);
		    	// The launcher fades in while the splash holds still under it.
		    	overridePendingTransition(R.anim.fade_in, R.anim.hold);
		    	finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		showWelcomeView();
		ActivityController.add(this);
	}
	
	private void showWelcomeView() {
		//init welcome view position
		RelativeLayout welcomeLayout = (RelativeLayout) findViewById(R.id.welcome_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) welcomeLayout.getLayoutParams();
		// Uses integer arithmetic: a 1920 px display gives 1920*34 = 65280, and 65280/100 = 652
		// px, with the fraction dropped.
		layoutParams.topMargin = Util.getDisplayHeight(this)*34/100;
		welcomeLayout.setLayoutParams(layoutParams);
		//play loading text animation
		ImageView loading_text = (ImageView)findViewById(R.id.loading_text);
		loading_text.setImageResource(R.drawable.loading_text);
		loading_text.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_text_anim));
		//play loading face animation
		loadingface = (ImageView)findViewById(R.id.loading_p);
        Message msg = new Message();
        msg.what = 0;
        animFace.sendMessageDelayed(msg, 1000);
	}
	
	@Override
	protected void onResume() {
		StatUtils.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatUtils.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		ActivityController.remove(this);
		// A splash left before its delayed steps ran neither animates nor opens the launcher.
		animFace.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Sets up error reporting, online configuration, crash catching (passing the debug flag) and
	 * feedback through StatUtils.
	 */
	private void init(){
		StatUtils.onError(this);
		StatUtils.updateOnlineConfig(this);
		StatUtils.startCatch(getApplicationContext(), LOG.isDebugMode());
		StatUtils.initFeedback(this);
	}
	
	//animation listener
    class FrameAnimationListener implements CustomAnimDrawable.AnimationDrawableListener {

		@Override
		public void onAnimationStart(AnimationDrawable animation) {
		}

		@Override
		public void onAnimationEnd(AnimationDrawable animation) {
			Message msg = new Message();
	        msg.what = 1;
	        // A short pause after the last frame before the launcher is opened, unless the splash
	        // was left during the animation.
	        if (!isDestroyed()) {
	        	animFace.sendMessageDelayed(msg, 100);
	        }
		}
    	
    }
}
