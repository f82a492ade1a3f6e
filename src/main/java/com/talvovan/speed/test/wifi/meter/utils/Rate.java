/*
 * Offers the rating dialog only when a network is connected; without one, or on any error, it
 * finishes the calling screen, so Show needs an Activity as its context.
 */
package com.talvovan.speed.test.wifi.meter.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talvovan.speed.test.wifi.meter.R;

public class Rate {
	  public static void Show(Context context, int i, View v){
	        try {
	    if( isConnectionAvailable(context)){
	        RateApp ratedialog = new RateApp(context,i,v);
	        Window window = ratedialog.getWindow();
	        WindowManager.LayoutParams wlp = window.getAttributes();
	        // The dialog's animation style is set on the window's layout parameters before the
	        // dialog is shown.
	        wlp.windowAnimations = R.style.DialogTheme;
	        ratedialog.show();
	    }else{
	        ((Activity) context).finish();
	    }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	((Activity) context).finish();
	        }
	    }
	/**
	 * Returns false when there is no connectivity service or no active network, and true only when
	 * the active network is connected and available.
	 */
	public static boolean isConnectionAvailable(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isStatus = false;
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null
					&& activeNetworkInfo.isConnected()
					&& activeNetworkInfo.isConnectedOrConnecting()
					&& activeNetworkInfo.isAvailable()) {
				isStatus = true;
			} else {
				isStatus = false;
			}
		}
		return isStatus;
	}
}
