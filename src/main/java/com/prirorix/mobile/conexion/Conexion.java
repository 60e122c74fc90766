/*
 * Static checks of device state: whether a wifi or mobile network is connected, and whether the
 * GPS location provider is enabled; both read system services from the given Activity and keep no
 * state.
 */
package com.prirorix.mobile.conexion;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;

public class Conexion extends PhoneStateListener {
	public static boolean hasInternet(Activity pActivity) {
		ConnectivityManager cm = (ConnectivityManager) pActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		boolean wifi = false;
		boolean mobile = false;
		for (NetworkInfo ni : netInfo) {
			// Network types are matched by name, ignoring case; connected networks of any other
			// type do not count.
			if (ni.getTypeName().equalsIgnoreCase("wifi")) {
				if (ni.isConnected()) {
					wifi = true;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("mobile")) {
				if (ni.isConnected()) {
					mobile = true;
				}
			}
		}
		
		return (wifi||mobile);
		
	}
	
	public static boolean hasGPS(Activity pActivity) {
		LocationManager lm=null;
		boolean gps_enabled=false;
		
	      if(lm==null) lm = (LocationManager) pActivity.getSystemService(Context.LOCATION_SERVICE);
	      // If the provider query throws, the exception is swallowed and false is returned.
	      try{
	         gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	      }catch (Exception e){};
		
		
		return gps_enabled;
	}
	
}
