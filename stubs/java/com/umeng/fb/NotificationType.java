/*
 * Stand-in for the Umeng feedback SDK enum com.umeng.fb.NotificationType, which is not served by
 * Maven Central. Written for this project from its caller (StatUtils); it is not the vendor's code.
 */
package com.umeng.fb;

/** How a new developer reply to the user's feedback is announced. */
public enum NotificationType {
	AlertDialog
}
