/*
 * All flags live in one private preferences file: one boolean for the pro plan, one boolean per
 * product under "paid_" plus its name, and one price string per product under "price_" plus its
 * name. Every write uses commit, so the value is on disk when the call returns.
 */
package com.lorvolia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorvolia.activities.R;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;

/**
 * The purchase state. Only IabUtil writes the flags, after billing has confirmed a purchase or
 * found one in the inventory; nothing is paid until then. A product's flag is kept under the name
 * the purchase wrote it with: the SKU of a plan, the packageName of a plugin.
 */
public class ActivateUtil {

	private static final String SP_NAME = "activate";
	private static final String KEY_PRO = "pro_paid";
	private static final String PREFIX_PAID = "paid_";
	private static final String PREFIX_PRICE = "price_";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isProPaid(Context context) {
		// Defaults to false, so a fresh install is not pro.
		return sp(context).getBoolean(KEY_PRO, false);
	}

	public static void setProPaid(Context context) {
		sp(context).edit().putBoolean(KEY_PRO, true).commit();
	}

	public static boolean isProductPaid(Context context, String sku) {
		// A null name is never paid and needs no lookup.
		if (sku == null) {
			return false;
		}
		return sp(context).getBoolean(PREFIX_PAID + sku, false);
	}

	/**
	 * A plugin is paid when IabUtil recorded its purchase, which it does under the plugin's
	 * packageName.
	 */
	public static boolean isProductPaid(Context context, PluginTO plugin) {
		if (plugin == null) {
			return false;
		}
		// Looks up "paid_" plus the packageName, the same key that setProductPaid writes when it
		// is given that packageName.
		return isProductPaid(context, plugin.packageName);
	}

	public static void setProductPaid(Context context, String sku, boolean paid) {
		// Passing false clears a purchase; a null sku is stored under "paid_null".
		sp(context).edit().putBoolean(PREFIX_PAID + sku, paid).commit();
	}

	/**
	 * The store's price text for the SKU.
	 */
	public static void setProductPrice(Context context, String sku, String price) {
		sp(context).edit().putString(PREFIX_PRICE + sku, price).commit();
	}

	/**
	 * Asks the user to upgrade; OK opens the store on its upgrade page.
	 */
	public static void showUpgradeDialog(final Context context, int messageRes) {
		new AlertDialog.Builder(context).setMessage(messageRes)
				.setPositiveButton(R.string.dialog_goto_upgrade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context, StoreActivity.class);
						intent.putExtra(TextCutieConstants.PLUGIN_EXTRAS, PluginEnum.UPGRADE.toString());
						// Starting an activity from a context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
					}
				}).setNegativeButton(R.string.dialog_cancle_upgrade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
