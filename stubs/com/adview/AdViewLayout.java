package com.adview;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view, which no registry serves. Ads are not rebuilt here: this
 * is an empty view that takes the SDK key, shows no ad and calls no network.
 */
public class AdViewLayout extends View
{
	public AdViewLayout(Activity context, String key)
	{
		super(context);
	}
}
