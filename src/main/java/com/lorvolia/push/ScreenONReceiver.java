/*
 * On each broadcast, decides whether a notification push may be shown, then asks PluginDataCenter
 * to load push data and reply through a handler. When the data center reports notification ads,
 * the handler posts its stored notification entry via PushUtil.handleNotifiCationClick. Debug mode
 * skips all timing checks. The static handler field is replaced on each broadcast that passes.
 */
package com.lorvolia.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvolia.MyApp;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PushEntity;
import com.lorvolia.utils.LOG;

@SuppressLint("HandlerLeak")
public class ScreenONReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
    LOG.dev(TAG, "screen on,action:" + intent.getAction());
    if (!LOG.isDebugMode()) {
      long installTime = MyApp.get().getInstallTime();

      // The first broadcast records the install time, but the local value stays 0, so that
      // broadcast returns below.
      if (installTime == 0) {
        MyApp.get().setInstallTime();
      }

      long lastPushTime = MyApp.get().getLastPushTime();
      long pushIntervalTime = 2 * 60 * 60 * 1000;
      long firtPushIntervalTime = 24 * 60 * 60 * 1000;
      // Pushes wait 24 hours after install and 2 hours after the last push; e.g. installed 30
      // hours ago with the last push 90 minutes ago still returns.
      if (installTime == 0 || System.currentTimeMillis() - installTime < firtPushIntervalTime
          || System.currentTimeMillis() - lastPushTime < pushIntervalTime) {
        LOG.dev(TAG, "time def");
        return;
      }
    }

    handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        PushEntity pushEntity = PluginDataCenter.getInstance().getPushEntityNotication();
        if (PluginDataCenter.getInstance().hasNotificationAds()) {
          PushUtil.handleNotifiCationClick(context, pushEntity);
        }
      }

    };
    PluginDataCenter.getInstance().initPushDate(true, handler, "notification");

  }

  public static Handler handler;
  private static final String TAG = ScreenONReceiver.class.getSimpleName();

}
