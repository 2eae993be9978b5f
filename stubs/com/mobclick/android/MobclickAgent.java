package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics and online-config SDK, which no registry serves. No server is
 * called: the reporting calls do nothing, and the online parameters are read from the app's
 * SharedPreferences file named {@link #PREFS}, where a run puts the values the server would send.
 */
public class MobclickAgent
{
	public static final String PREFS = "mobclick_online_config";

	public static void onError(Context context)
	{
	}

	public static void updateOnlineConfig(Context context)
	{
	}

	public static void update(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void onResume(Context context)
	{
	}

	/** The online parameter kept for key, or "" when none was ever set. */
	public static String getConfigParams(Context context, String key)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
