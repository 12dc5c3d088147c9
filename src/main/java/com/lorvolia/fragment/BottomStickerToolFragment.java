/*
 * Shows the locally installed sticker plugins in a ViewPager, one page per group, with buttons to
 * close the panel, open the sticker store and pick a group from a popup. Each instance registers a
 * broadcast receiver for the plugin refresh action. The receiver posts to a static handler, whose
 * message rebuilds the adapter from PluginDataCenter. setStoreOpen may arrive before the view
 * exists, so the wanted group title is kept and applied when onCreateView builds the pager.
 */
package com.lorvolia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.data.adapter.StickerContentAdapter;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.views.CategoryPopupWindow;

import java.util.ArrayList;

public class BottomStickerToolFragment extends Fragment implements OnClickListener{
	private View mainView;
	private StickerContentAdapter adapter;
	private ViewPager viewPager;
	private Button btnClose;
	private Button btnMore;
	private Button btnCategory;
	private String currentGroupName;
	private StickerActivity activity;
	/**
	 * Static, so it holds the handler of whichever instance ran onActivityCreated last, and every
	 * receiver posts to that one. It is built without a looper argument, so messages are handled
	 * on the thread that ran onActivityCreated.
	 */
	public static Handler handler;
	/**
	 * This instance's receiver, registered once while the fragment lives, even when its view is
	 * made again from the back stack; null before and after.
	 */
	private PluginChangeBroadcastReceiver pluginChangeRceiver;

	/**
	 * Set by setStoreOpen and cleared once onCreateView has applied title, so the jump happens
	 * once per store opening.
	 */
	private boolean isFromStore;

	private String title;

	private boolean isNeedRefreshAdapter = false;

	private static final String TAG = BottomStickerToolFragment.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.bottom_stickers_opened, container, false);
		btnClose = (Button)mainView.findViewById(R.id.btn_close);
		btnMore= (Button)mainView.findViewById(R.id.btn_more);
		btnCategory = (Button)mainView.findViewById(R.id.btn_category);
		viewPager = (ViewPager)mainView.findViewById(R.id.viewPager);
		final ArrayList<PluginTO> data = PluginDataCenter.getInstance().getLocalData(PluginEnum.STICKER);
		adapter = new StickerContentAdapter(data,(StickerActivity)getActivity());
		// Taken from the first page until onPageSelected reports another; the category popup
		// receives it as the current group.
		currentGroupName = adapter.getGroupNameByPosistion(0);
		// With a single group the button is hidden. A freshly inflated view needs no VISIBLE
		// branch, unlike refreshAdapter, which reuses the same button.
		if(adapter.getGroupNames().size() == 1) {	
			btnCategory.setVisibility(View.INVISIBLE);
		}
		isNeedRefreshAdapter = false;
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new  OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				currentGroupName = adapter.getGroupNameByPosistion(position);
				btnCategory.setText(currentGroupName);
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		btnClose.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnCategory.setOnClickListener(this);
		// Applies a title that setStoreOpen stored while btnCategory was still null.
		if(isFromStore){
			setNewSticker(title);
			isFromStore = false;
		}
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (StickerActivity)getActivity();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				refreshAdapter();
			}
			
		};
		// Only broadcasts with this action reach the receiver, and each one leads to one
		// refreshAdapter call.
		IntentFilter intentFilter = new IntentFilter("com.lorvolia.plugin.library.refresh");
		if(pluginChangeRceiver == null){
			pluginChangeRceiver = new PluginChangeBroadcastReceiver();
			activity.registerReceiver(pluginChangeRceiver, intentFilter);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(isNeedRefreshAdapter){
			handler.sendMessage(Message.obtain());
			isNeedRefreshAdapter = true;
		}
		// Runs on every resume, so the new-plugin label reflects changes made while another
		// screen, such as the store, was in front.
		setNewPluginTextVisiblity(PluginEnum.STICKER);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// A failed unregister is printed rather than thrown out of onDestroy. The field is cleared
		// so a later attach of this same instance registers again.
		if(pluginChangeRceiver != null){
			try{
				activity.unregisterReceiver(pluginChangeRceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pluginChangeRceiver = null;
		}
		super.onDestroy();
	}
	private void setNewSticker(String title){
		// Does nothing until onCreateView has found btnCategory, or while detached; isFromStore
		// covers the early case.
		if(btnCategory == null || getActivity()==null){
			return ;
		}
		btnCategory.setText(title);
		int position = adapter.getPositionByGroupName(title);
		viewPager.setCurrentItem(position);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			LOG.dev(TAG, "btn_more");
			StatUtils.onClickMoreStickerBtn(getActivity());
			Intent intent = new Intent(getActivity(),StoreActivity.class);
			// The store is told which plugin type to show through the plugin_extras extra.
			intent.putExtra("plugin_extras", PluginEnum.STICKER.toString());
			getActivity().startActivity(intent);
			break;
		case R.id.btn_category:
			StatUtils.onClickStickerPopBtn(getActivity());
			CategoryPopupWindow.showWindow(getActivity(), btnCategory,adapter,viewPager,currentGroupName);
			break;
		case R.id.btn_close:
			StatUtils.onClickCloseStickerBtn(getActivity());
			// Relies on the activity field set in onActivityCreated.
			activity.PopBack();
			activity.ShowTitleAndSatusBar();
			break;
		default:
			break;
		}
	}
	
	private void setNewPluginTextVisiblity(PluginEnum type) {
		View newPlugin = mainView.findViewById(R.id.tv_new_plugin);
		if(PluginDataCenter.getInstance().hasNew(type)){
			newPlugin.setVisibility(View.VISIBLE);
		} else {
			newPlugin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a new adapter from fresh local data instead of updating the old one. Both button
	 * visibilities are set because the same btnCategory is reused, and currentGroupName goes back
	 * to the first group.
	 */
	private void refreshAdapter() {
		final ArrayList<PluginTO> data = PluginDataCenter.getInstance().getLocalData(PluginEnum.STICKER);
		adapter = new StickerContentAdapter(data,(StickerActivity)getActivity());
		currentGroupName = adapter.getGroupNameByPosistion(0);
		if(adapter.getGroupNames().size() == 1) {	
			btnCategory.setVisibility(View.INVISIBLE);
		} else {
			btnCategory.setVisibility(View.VISIBLE);
		}
		viewPager.setAdapter(adapter);
	}
	/**
	 * Applies the group at once if the view exists, and otherwise keeps it for onCreateView.
	 */
	public void setStoreOpen(String title) {
		isFromStore = true;
		this.title = title;
		setNewSticker(title);
	}
	
	public  class PluginChangeBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only posts a message. The rebuild runs in the static handler, so it reaches the
			// instance that created that handler last.
			handler.sendMessage(Message.obtain());
		}
	}
}
