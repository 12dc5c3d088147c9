/*
 * Shows an AdMob banner and, in its place, a tip line that cycles through sticker tips. A handler
 * message starts a slide-out animation. When that ends, the next tip is set and a slide-in starts,
 * and the end of the slide-in queues the next message 20 seconds later, so the tips loop on their
 * own. onReceiveAd and the pro-paid check decide whether the banner or the tip is visible. showTip
 * restarts the loop from a fixed first string.
 */
package com.lorvolia.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolia.activities.R;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.NetworkUtils;
import com.lorvolia.utils.StatUtils;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdView;

public class AdsFragment extends Fragment {
	private static final String TAG = AdsFragment.class.getSimpleName();
	private AdView adView;
	private View mainView;
	private RelativeLayout bannerContainer;
	private Button btnCleanAds;
	private TextView tvTip;
	/**
	 * Position in tips of the shown text. It starts at 0, but the first text shown comes from a
	 * string resource, so the first rotation displays tips[1].
	 */
	private int index;
	private String tips[];
	private View tipView;
	
	/**
	 * Each message runs one exit-then-enter cycle whatever it carries; only what 0 is ever sent or
	 * removed.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			setTextAnimExit();
			super.handleMessage(msg);
		};
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tips = StatUtils.getStickerTips(getActivity());
		for (int i = 0;i < tips.length;i++) {
			LOG.dev(TAG, "test:" + tips[i]);
		}
		
	}

	private void setTextAnimExit() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_slide_right_exit);
		DecelerateInterpolator interp = new DecelerateInterpolator();
		anim.setInterpolator(interp);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Wraps at the end of the array: with three tips, index 2 becomes 3 and is reset
				// to 0.
				index++;
				if(index == tips.length){
					index = 0;
				}
				tvTip.setText(tips[index].toString().trim());
				setTextAnimEnter();
			}
		});
		tvTip.startAnimation(anim);
	}

	private void setTextAnimEnter() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_slide_right_enter);
		DecelerateInterpolator interp = new DecelerateInterpolator();
		anim.setInterpolator(interp);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Re-arms the loop, so the next rotation starts 20 seconds after the new tip has
				// fully slid in.
				handler.sendEmptyMessageDelayed(0, 20000);
			}
		});
		tvTip.startAnimation(anim);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.ads_banner, null);
		tipView = mainView.findViewById(R.id.ll_top_tip);
		// Hidden here and made visible by showTip further down.
		tipView.setVisibility(View.GONE);
		tvTip = (TextView)tipView.findViewById(R.id.tvTip);
		adView = (AdView)mainView.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		// The listener reads bannerContainer and btnCleanAds, which are only assigned further down
		// in this method.
		adView.setAdListener(new AdListener() {

			@Override
			public void onDismissScreen(Ad arg0) {
					
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
				LOG.dev(TAG, "adbmob receive ads failed");
				bannerContainer.setVisibility(View.INVISIBLE);
				btnCleanAds.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLeaveApplication(Ad arg0) {

			}

			@Override
			public void onPresentScreen(Ad arg0) {

			}

			@Override
			public void onReceiveAd(Ad arg0) {
				LOG.dev(TAG, "admob receive ads");
				// Without pro, the banner replaces the tip and the pending rotation is cancelled.
				// With pro, the banner is hidden and the tip shown, but no rotation is queued
				// here.
				if(!ActivateUtil.isProPaid(getActivity())) {
					bannerContainer.setVisibility(View.VISIBLE);
					btnCleanAds.setVisibility(View.INVISIBLE);
					tipView.setVisibility(View.INVISIBLE);
					handler.removeMessages(0);
				}else{
					bannerContainer.setVisibility(View.INVISIBLE);
					tipView.setVisibility(View.VISIBLE);
				}
			}
		});
		btnCleanAds = (Button)mainView.findViewById(R.id.btnCleanAds);
		bannerContainer = (RelativeLayout)mainView.findViewById(R.id.bannerContainer);
		btnCleanAds.setVisibility(View.INVISIBLE);
		
		showTip();
		
		// The click listener is set only for users without pro who are online. Otherwise the
		// banner and button are hidden and the tip is shown.
		if(!ActivateUtil.isProPaid(getActivity())
				&& NetworkUtils.isNetworkConnected(getActivity())) {
			btnCleanAds.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bannerContainer.setVisibility(View.INVISIBLE);
					btnCleanAds.setVisibility(View.INVISIBLE);
					showTip();
				}
			});
		}else {
			bannerContainer.setVisibility(View.INVISIBLE);
			btnCleanAds.setVisibility(View.INVISIBLE);
			showTip();
		}
		if(ActivateUtil.isProPaid(getActivity())) {
			dismissAdView();
		}
		LOG.dev(TAG, "is pro:" + ActivateUtil.isProPaid(getActivity()));
		return mainView;
	}
	
	/**
	 * Uses GONE for the banner, so it takes no space, unlike the INVISIBLE used elsewhere. Before
	 * onCreateView has run, both checks fail and nothing changes.
	 */
	public void dismissAdView() {
		if(adView != null)
			bannerContainer.setVisibility(View.GONE);
		if(btnCleanAds != null)
			btnCleanAds.setVisibility(View.INVISIBLE);
	}
	
	private void showTip() {
		tipView.setVisibility(View.VISIBLE);
		try {
			// The loop always restarts from this fixed resource, not from tips[index]. A failure
			// here is printed and the rotation below is still queued.
			tvTip.setText(com.lorvolia.plugin.library.R.string.tips_sticker_1);
			tvTip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.skin_font_tip)));
		}catch (Exception e) {
			e.printStackTrace();
		}
		// A rotation already queued is dropped, so only one runs.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 20000);
	}
	
	@Override
	public void onDestroy() {
		// Cancels the queued rotation so the handler no longer animates tvTip after the fragment
		// is destroyed.
		tvTip.setAnimation(null);
		handler.removeMessages(0);
		super.onDestroy();
	}
}
