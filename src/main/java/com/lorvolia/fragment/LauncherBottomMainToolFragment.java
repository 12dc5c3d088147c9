/*
 * Hosts the launcher's bottom toolbar of three buttons and decides which font and background the
 * host activity's writing view shows. When the activity is created, it reapplies the font and
 * background stored on the MyApp singleton if their plugin packages are still installed; otherwise
 * it picks random ones from PluginDataCenter. Clicks either switch fragments, open the gallery, or
 * spin the random button and re-randomize when the spin ends. The random pickers write each choice
 * back to MyApp, which keeps the stored state and the view in step. The host must be a
 * LauncherActivity whose CustomWriteView exists by the time onActivityCreated runs.
 */
package com.lorvolia.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvolia.MyApp;
import com.lorvolia.activities.GalleryActivity;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.FontEntity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.views.CustomWriteView;

public class LauncherBottomMainToolFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = LauncherBottomMainToolFragment.class.getSimpleName();
	private Button btnRandom;
	private ImageView btnGallery;
	private ImageView btnCutify;
	/**
	 * Static, so each onCreateView overwrites it with the most recently inflated layout.
	 */
	public static RelativeLayout mainView;
	private CustomWriteView customWriteView;
	private MyApp application;
	private LauncherActivity activity;
	/**
	 * Starts true, is set true in onResume and false in onPause; the random spin checks it when it
	 * ends, so a spin that finishes while the fragment is paused changes nothing.
	 */
	public boolean isNeedRandomBg = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = MyApp.get();
		// The cast throws ClassCastException unless the host is a LauncherActivity.
		activity = (LauncherActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		mainView = (RelativeLayout) inflater.inflate(R.layout.bottom_main_tool, container,false);
		btnCutify = ((ImageView) mainView.findViewById(R.id.btnCutify));
		btnRandom = ((Button) mainView.findViewById(R.id.btnRandom));
		btnGallery = ((ImageView) mainView.findViewById(R.id.btnGallery));
		btnCutify.setOnClickListener(this);
		btnRandom.setOnClickListener(this);
		btnGallery.setOnClickListener(this);
		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null view here skips both branches below, leaving font and background untouched.
		customWriteView = ((LauncherActivity)getActivity()).getCustomWriteView();
		LOG.dev(TAG, "isNeedRandom="+MyApp.get().isNeedRandom());
		// This branch is taken once after MyApp's random flag is set. It restores the saved font
		// and background if their packages are still installed, randomizes either one otherwise,
		// then clears the flag so later recreations fall through to the next branch.
		if(MyApp.get().isNeedRandom() && customWriteView != null) {
			if(MyApp.get().getCurrentFont()!=null && CommentUtils.isPkgInstalled(application, MyApp.get().getCurrentFont().getPackageName())) {
				customWriteView.setTextFontAndTextSize(MyApp.get().getCurrentFont(), MyApp.get().getCurrentTextSize());
			} else {
				setRandomFont();
			}
			if(MyApp.get().getCurrentBg()!=null && CommentUtils.isPkgInstalled(application, MyApp.get().getCurrentBg().getPackageName())) {
				customWriteView.setBackground(application.getCurrentBg());
			}else {
				setRandomBackground();
			}
			MyApp.get().setNeedRandom(false);
		} else if(customWriteView != null && (customWriteView.getStyleTextView().getTypeface() == null || Typeface.DEFAULT.equals(customWriteView.getStyleTextView().getTypeface()))) {
			if(MyApp.get().getCurrentFont()!=null && CommentUtils.isPkgInstalled(application, MyApp.get().getCurrentFont().getPackageName())) {
				customWriteView.setTextFontAndTextSize(MyApp.get().getCurrentFont(), MyApp.get().getCurrentTextSize());
			} else {
				setRandomFont();
			}
			if(MyApp.get().getCurrentBg()!=null && CommentUtils.isPkgInstalled(application, MyApp.get().getCurrentBg().getPackageName())) {
				customWriteView.setBackground(MyApp.get().getCurrentBg());
				customWriteView.getStyleTextView().setTextColor(MyApp.get().getCurrentTextColor());

			}else {
				setRandomBackground();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isNeedRandomBg = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		// Cleared before super.onPause so a spin still running when the fragment pauses is ignored
		// at its end.
		isNeedRandomBg = false;
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCutify:
			StatUtils.onCutifyClick(getActivity());
			activity.hideTitleAndSatusBar();
			activity.switchToCutifyToolFragment();
			break;
		case R.id.btnRandom:{
			StatUtils.onRandomClick(getActivity());
			setRandomPanel();
			break;
		}
		case R.id.btnGallery:
			startActivity(new Intent(getActivity(), GalleryActivity.class));
			StatUtils.onGalleryClick(getActivity());
			break;
		default:
			break;
		}
	}
	
	private void setRandomPanel() {
		// Disabled during the spin so repeated taps cannot stack animations; onAnimationEnd
		// re-enables it whether or not anything was randomized.
		btnRandom.setClickable(false);
		Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.random_rotate);
		DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
		rotateAnimation.setInterpolator(decelerateInterpolator);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				//set random
				if(isNeedRandomBg){
					setRandomFont();
					// The font is always randomized, but the background only when the activity has
					// no user-chosen background.
					if (activity.isSetSelfBg==false) {
						setRandomBackground();
						}
					}
				btnRandom.setClickable(true);
			}
		});
		btnRandom.startAnimation(rotateAnimation);
	}
	
	public void setRandomFont() {
		// Filled lazily so the method also works if called before onCreate has run.
		if(application==null){
			application = MyApp.get();
		}
		// The choice is stored on MyApp before being applied, so a later onActivityCreated can
		// restore it.
		FontEntity fontEntity = (FontEntity) PluginDataCenter.getInstance().random(PluginEnum.FONT);
		application.setCurrentFont(fontEntity);
		customWriteView.setTextFont(fontEntity);
	}
	
	public void setRandomBackground() {
		if(application==null){
			application = MyApp.get();
		}
		ThemeEntity themeEntity = (ThemeEntity) PluginDataCenter.getInstance().random(PluginEnum.THEME);
	
		if (application.getCurrentBg() != null) {
			LOG.dev("zsw", "currentBg:"+application.getCurrentBg().filePath);
		}
		application.setCurrentBg(themeEntity);
		// The text color comes from the newly stored theme's background color, read back through
		// getCurrentBg.
		application.setCurrentTextColor(application.getCurrentBg().getBgColor());
		customWriteView.setBackground(application.getCurrentBg());
		LOG.dev("zsw", "currentBg2:"+application.getCurrentBg().filePath);

	}
}
