/*
 * Shows a banner for one time-limited plugin held in limitePluginTO: either a countdown, or three
 * preview images once the countdown has reached zero. onCreateView reconciles the plugin's
 * remaining seconds with a per-title value kept in MyApp and picks which layer to show. Under an
 * hour it starts a one-second handler chain that decrements beforeLimitTime, saves it under the
 * same title and switches to the previews at zero. onDestroy removes pending ticks, and taps on
 * either layer or the button open StoreActivity.
 */
package com.lorvolia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.to.PluginEntity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.utils.StatUtils;

import java.util.List;

/**
 * Silences lint's leak warning for the anonymous Handler below, which keeps this fragment's views
 * and state while delayed messages are pending.
 */
@SuppressLint("HandlerLeak")
public class LauncherTopPluginAdsFragment extends Fragment implements View.OnClickListener{
	TextView pluginName  ;
	RelativeLayout goDownLayerLayout ;
	RelativeLayout countDownLayerLayout ;
	TextView txtTimeDay ;
	TextView txtTimeHour ;
	TextView txtTimeUnitDay ;
	TextView txtTimeUnitHour ;
	
	ImageView preViewImage1 ;
	ImageView preViewImage2 ;
	ImageView preViewImage3 ;
	
	PluginTO limitePluginTO ;
	/**
	 * Remaining seconds, -1 until onCreateView reads the plugin. Values under 3600 are shown as
	 * minutes and seconds and tick down; larger ones are shown as days and hours without ticking.
	 */
	long beforeLimitTime = -1 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		handler.removeMessages(0);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
    @Override
    public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.top_plugin_ads, null);
        countDownLayerLayout = (RelativeLayout)view.findViewById(R.id.countDownLayer) ;
        goDownLayerLayout = (RelativeLayout)view.findViewById(R.id.goDownLayer) ;
        txtTimeDay = (TextView)view.findViewById(R.id.timeDay) ;
        txtTimeHour = (TextView)view.findViewById(R.id.timeHour) ;
        txtTimeUnitDay = (TextView)view.findViewById(R.id.days) ;
        txtTimeUnitHour = (TextView)view.findViewById(R.id.hours) ;
        pluginName = (TextView)view.findViewById(R.id.pluginName)  ;
        preViewImage1 = (ImageView)view.findViewById(R.id.pluginPreview1)  ;
        preViewImage2 = (ImageView)view.findViewById(R.id.pluginPreview2)  ;
        preViewImage3 = (ImageView)view.findViewById(R.id.pluginPreview3)  ;
        
		view.findViewById(R.id.btn_get_it).setOnClickListener(this);
		countDownLayerLayout.setOnClickListener(this);
		goDownLayerLayout.setOnClickListener(this);
        if(limitePluginTO != null){
        	if(limitePluginTO != null){
        		beforeLimitTime = limitePluginTO.getLimiteDuration();
        		pluginName.setText(limitePluginTO.title);
        	}
        	// A duration over an hour clears the saved per-title value to -1, so a later countdown
        	// under an hour starts from the plugin's own value rather than an old saved one.
        	if(beforeLimitTime > 60*60){
        		MyApp.get().setBeforeLimitTime(limitePluginTO.title, -1);
        	}
        	long savedLimitTime = MyApp.get().getBeforeLimitTime(limitePluginTO.title);
        	// Under an hour, a saved value smaller than the fresh duration wins, so the countdown
        	// resumes where the last view left it; otherwise the fresh duration is saved. Exactly
        	// 3600 takes neither branch, so nothing is saved.
        	if(savedLimitTime < beforeLimitTime && savedLimitTime != -1
        			&& beforeLimitTime < 60*60){
        		beforeLimitTime = savedLimitTime;
        	}else if(beforeLimitTime < 60*60){
        		MyApp.get().setBeforeLimitTime(limitePluginTO.title, beforeLimitTime);
        	}
        	if(limitePluginTO != null &&  beforeLimitTime != 0){
        		countDownLayerLayout.setVisibility(View.VISIBLE);
        		goDownLayerLayout.setVisibility(View.INVISIBLE);
        		if(beforeLimitTime < 60*60){
        			// Example: 125 seconds shows "2" Mins and "5" Secs.
        			txtTimeDay.setText(Long.toString(beforeLimitTime/60));
        			txtTimeHour.setText(Long.toString(beforeLimitTime%60));
        			txtTimeUnitDay.setText("Mins");
        			txtTimeUnitHour.setText("Secs");
        			// A tick chain left from an earlier view of this fragment stops; this one
        			// goes on from the saved value.
        			handler.removeMessages(0);
        			handler.sendEmptyMessageDelayed(0, 1000);
        		}else{
        			// Hours are truncated and the unit labels keep their layout text. Example:
        			// 90000 seconds gives 25 hours, shown as "1" and "1"; 3600 gives "0" and "1".
        			int hours = (int)(beforeLimitTime/3600f);
        			txtTimeDay.setText(Integer.toString(hours/24));
        			txtTimeHour.setText(Integer.toString(hours%24));
        		}
        	}else if(beforeLimitTime == 0){
        		countDownLayerLayout.setVisibility(View.INVISIBLE);
        		goDownLayerLayout.setVisibility(View.VISIBLE);
        		List<PluginEntity> fileList = limitePluginTO.getFileList();
        		// Previews are set in order; with fewer than three entries, or a null list, the
        		// exception is caught after whatever previews could be set.
        		try {
        			fileList.get(0).preview(preViewImage1);
        			fileList.get(1).preview(preViewImage2);
        			fileList.get(2).preview(preViewImage3);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
        
        return view;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// This layer opens the store on the theme category rather than the plugin's own type, with
		// a long toast.
		case R.id.countDownLayer :
			Intent intent = new Intent(getActivity(), StoreActivity.class);
			intent.putExtra("plugin_extras", PluginEnum.THEME.toString());
			startActivity(intent);
			Toast.makeText(getActivity(), R.string.limitfreee_tip, Toast.LENGTH_LONG).show();
			StatUtils.onLimitPluginBannerClick(getActivity(), "beforelimit");
			break ;
		// This layer and the button below behave alike: they open the store on the plugin's type
		// with the limited-plugin flag set, and log a "limiting" click.
		case R.id.goDownLayer :
			Intent intent1 = new Intent(getActivity(), StoreActivity.class);
			intent1.putExtra("plugin_extras", limitePluginTO.type.toString());
			intent1.putExtra("isShowLimitedPlugin", true);
			getActivity().startActivity(intent1);
			StatUtils.onLimitPluginBannerClick(getActivity(), "limiting");
			break ;
		case R.id.btn_get_it :
			Intent intent2 = new Intent(getActivity(), StoreActivity.class);
			intent2.putExtra("plugin_extras", limitePluginTO.type.toString());
			intent2.putExtra("isShowLimitedPlugin", true);
			getActivity().startActivity(intent2);
			StatUtils.onLimitPluginBannerClick(getActivity(), "limiting");
			break ;
		}
	}
	
	// 每秒倒计时一次，归零后显示插件预览
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Decrements before display, so the first tick shows one less than onCreateView did.
			// The new value is saved under the title so a recreated view can resume from it.
			super.handleMessage(msg);
			txtTimeDay.setText(Long.toString(--beforeLimitTime / 60));
			txtTimeHour.setText(Long.toString(beforeLimitTime % 60));
			MyApp.get().setBeforeLimitTime(limitePluginTO.title, beforeLimitTime);
			// At zero the chain stops and the previews replace the countdown, as onCreateView does
			// for a plugin already at zero; otherwise the next tick is posted one second later.
			if(beforeLimitTime == 0){
				countDownLayerLayout.setVisibility(View.INVISIBLE);
	            goDownLayerLayout.setVisibility(View.VISIBLE);
	            List<PluginEntity> fileList = limitePluginTO.getFileList();
	            try {
	            	fileList.get(0).preview(preViewImage1);
	            	fileList.get(1).preview(preViewImage2);
	            	fileList.get(2).preview(preViewImage3);
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
			}else{
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
}
