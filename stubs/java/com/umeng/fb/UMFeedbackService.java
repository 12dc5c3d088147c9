/*
 * Stand-in for the Umeng feedback SDK class com.umeng.fb.UMFeedbackService, which is not served by
 * Maven Central. Written for this project from its caller (StatUtils); it is not the vendor's code.
 * There is no Umeng feedback server or screen here: replies never arrive and the SDK screen is not
 * opened; both calls only log.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

	private static final String TAG = "UMFeedbackService";

	private static NotificationType sReplyNotification;

	private UMFeedbackService() {
	}

	/** Remembers how new replies would be announced; with no feedback server none ever come. */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
		sReplyNotification = type;
		Log.d(TAG, "new reply notification: " + type);
	}

	/** The vendor SDK's feedback screen is not part of this build, so nothing opens. */
	public static void openUmengFeedbackSDK(Context context) {
		Log.w(TAG, "Umeng feedback screen not available (stand-in); reply notification " + sReplyNotification);
	}
}
