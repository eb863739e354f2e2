/*
 * Counts launches in the private "apprater" preferences and, once there have been at least five
 * launches and three days have passed since the first, shows a rating dialog on every launch. The
 * dialog keeps appearing until the user picks rate or no, because only those two buttons set the
 * flag that makes later calls return at once.
 */
package com.AldeLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Asks for a rating once the app has been launched often enough over enough days.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) return;

		long launches = prefs.getLong("launch_count", 0) + 1;
		long now = System.currentTimeMillis();
		// The current time is the default, so the first call stores its own time and every later
		// call keeps that first value.
		long firstLaunch = prefs.getLong("date_firstlaunch", now);
		// The count and the first-launch time are committed before the check, so a launch that
		// shows the dialog is still counted.
		prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch).commit();

		// Both conditions must hold. With a first launch on day 0, a fifth launch on day 1 shows
		// nothing, while a sixth launch on day 3 or later shows the dialog.
		if (launches >= LAUNCHES_UNTIL_PROMPT
				&& now >= firstLaunch + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.app_name))
			.setMessage(context.getString(R.string.enjoy) + context.getString(R.string.please))
			.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton(R.string.later, null)
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
