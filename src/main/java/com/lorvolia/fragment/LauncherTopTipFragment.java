/*
 * Shows the launcher's top strip: a rotating series of text tips or, when a push banner is
 * available, an image or text banner that opens the push target on tap. The tips cycle through a
 * chain. A delayed handler message starts the exit animation, whose end advances the index and
 * starts the enter animation, whose end schedules the next message 20 seconds later. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reloads the banner each time the
 * ready broadcast arrives. On the first arrival only, it may show a download popup for the pushed
 * plugin, capped per package by a stored counter.
 */
package com.lorvolia.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolia.activities.R;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.to.PushEntity;
import com.lorvolia.push.PushUtil;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.views.ThemeDetailsPopupWindowMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class LauncherTopTipFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = LauncherTopTipFragment.class.getSimpleName();
	private View mainView;
	private TextView tvTip;
	private ImageView imageBanner;
	/**
	 * Holds this fragment so the anonymous image-loading callback can attach it as the strip's
	 * click listener.
	 */
	private View.OnClickListener clickListener;
	private String[] tips;
	/**
	 * Position of the tip currently shown; it starts at 0 and wraps back to 0 after the last
	 * entry.
	 */
	private int index;
	private BannerPushReadyBroadcastReceiver bannerReadyReceiver;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tips = StatUtils.getMainTips(getActivity());
		
		IntentFilter filter = new IntentFilter("com.lorvolia.banner.ready");
		bannerReadyReceiver = new BannerPushReadyBroadcastReceiver();
		// Registered on the activity, so it keeps receiving while the fragment is stopped, until
		// onDestroy unregisters it.
		getActivity().registerReceiver(bannerReadyReceiver, filter);
		

	}
	

	@Override
	public void onDestroy() {
		// Stops the tip animation and drops any pending rotation message so the chain does not
		// call back into a destroyed fragment.
		tvTip.setAnimation(null);
		handler.removeMessages(0);
		if(bannerReadyReceiver!=null){
			try {
				// Wrapped because unregisterReceiver throws IllegalArgumentException if the
				// receiver is not registered.
				getActivity().unregisterReceiver(bannerReadyReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	private void setTextAnimExit() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_slide_right_exit);
		DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
		anim.setInterpolator(decelerateInterpolator);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// With three tips, index 2 becomes 3, which equals the length, so it resets to 0
				// and tips[0] is shown next.
				index++;
				if(index == tips.length) {
					index = 0;
				}
				tvTip.setText(tips[index].toString().trim());
				setTextAnimEnter();
			}
		});
		tvTip.startAnimation(anim);
	}
	
	private void setTextAnimEnter() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_slide_right_enter);
		DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
		anim.setInterpolator(decelerateInterpolator);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The next exit starts 20 seconds (20*1000 ms) after the new tip has fully
				// entered. What 0 is the only message used, which is why removing messages of 0
				// elsewhere stops the cycle.
				handler.sendEmptyMessageDelayed(0, 20*1000);
			}
		});
		tvTip.startAnimation(anim);
	}
	
	/**
	 * Every message starts the exit animation regardless of its what; the handler is bound to the
	 * Looper of the thread that constructs the fragment.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setTextAnimExit();
			super.handleMessage(msg);
		}
	} ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no container supplies layout params for the root.
		mainView = inflater.inflate(R.layout.top_text_tip, null);
		tvTip = (TextView) mainView.findViewById(R.id.tvTip);
		imageBanner = (ImageView) mainView.findViewById(R.id.imageBanner);
		clickListener = LauncherTopTipFragment.this;
		
		try {
			// The font asset path comes from a string resource; a missing or unreadable asset is
			// only logged, and the default typeface stays.
			tvTip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.skin_font_tip)));
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The initial text comes from the plugin library's resources, not this module's R.
		tvTip.setText(com.lorvolia.plugin.library.R.string.tips_1);
		
		// Runs on every view creation, so each new view gets either a banner or a scheduled tip
		// rotation.
		setBannerInfo();
		
		return mainView;
	}
	
	public void setTipText(int resId) {
		if (tvTip!=null) {
			tvTip.setText(resId);
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the pushEntity last loaded by setBannerInfo.
		PushUtil.handleBannerClick(getActivity(), pushEntity);
	}
	
	private PushEntity pushEntity;
	private void setBannerInfo(){
		pushEntity = PluginDataCenter.getInstance().getPushEntityBanner();
		LOG.dev("zsw", "getPushEntityBanner"+pushEntity);
		// The image banner is checked first. It is loaded at a 480x75 target size and, once
		// loaded, hides the tip text, stops the rotation and makes the whole strip clickable.
		if(PluginDataCenter.getInstance().hasImageBannerMessage()){
			ImageSize imageSize = new ImageSize(480, 75);
			ImageLoader.getInstance().loadImage(pushEntity.preview, imageSize, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					LOG.dev(TAG, "loaded push Image:"+loadedImage);
					imageBanner.setImageBitmap(loadedImage);
					mainView.setOnClickListener(clickListener);
					handler.removeMessages(0);
					tvTip.setVisibility(View.INVISIBLE);
				}
			});
			
		}else if(PluginDataCenter.getInstance().hasTextBannerMessage()){
			// A text banner replaces the tip and stops the rotation, but the text view stays
			// visible.
			tvTip.setText(pushEntity.message);
			mainView.setOnClickListener(this);
			handler.removeMessages(0);
		} else {
			//set time out
			handler.sendEmptyMessageDelayed(0, 20*1000);
		}
	}
	
	/**
	 * Limits openPulsPop to the first banner-ready broadcast this fragment instance receives.
	 */
	private boolean isFirst =true;
	public void openPulsPop() {
		Log.i("zsw", "to open pop");

 		if(pushEntity == null)
 		{
 			Log.i("zsw", "pushEntity is null");
 			return;
 		}
		// A popup is considered only for pushes with action ACTIVITY that open a plugin in the
		// store activity, and only when that plugin is known and not yet installed.
		if (pushEntity.pushActionType.equals(PushEntity.PushActionType.ACTIVITY)
				&& pushEntity.isOpenPluginInStoreActivity()) {
			PluginTO plus = PluginDataCenter.getInstance().getPluginByPackageName(pushEntity.getPackageName());
			if (plus!=null) {
				
					Log.i("zsw", ""+plus.packageid);

				Activity mActivity = getActivity();
				if (plus != null && !PluginDataCenter.getInstance().checkInstall(plus)) {
					PluginEnum pluginEnum = PluginEnum.valueOf(plus.type
							.toString());
					try {
						String packageId = pushEntity.packageId;
						// The counter is keyed by packageId in the ad_count_file preferences. The
						// popup shows while the count is below 100, so a stored 99 shows the popup
						// and becomes 100, after which it never shows for that package.
						SharedPreferences sp = getActivity().getSharedPreferences("ad_count_file", Context.MODE_PRIVATE);
						Log.i("zsw", "pop plus count:"+sp.getInt(packageId, 0));
						if (sp.getInt(packageId, 0) < 100) {
							Log.i("zsw", "show download pop in launch");

							// Anchored to the activity's main view. If showing raises
							// BadTokenException, the catch below runs before the counter is
							// incremented.
							ThemeDetailsPopupWindowMain.showWindow(mActivity,
									mActivity.findViewById(R.id.main), plus,
									pluginEnum);

							SharedPreferences.Editor editor = sp.edit();
							editor.putInt(packageId, sp.getInt(packageId, 0) + 1);
							// commit writes synchronously, so the new count is stored before the
							// stat call.
							editor.commit();
							StatUtils.PluginPopSuccessOnLanuch(mActivity,
									plus.getName());
						}

					} catch (WindowManager.BadTokenException e) {
						LOG.dev(TAG, e.toString());
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public class BannerPushReadyBroadcastReceiver extends BroadcastReceiver{

		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The banner is refreshed on every broadcast, so a newer banner replaces the current
			// one.
			setBannerInfo();
			if(isFirst){
				openPulsPop();
				isFirst = false;
			}

			LOG.dev(LauncherTopTipFragment.TAG, "banner ready receiver");
		}
		
	}

}
