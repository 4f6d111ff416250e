/*
 * Reports device and app facts through static methods, several of which read system services from
 * the shared Lansavio.mContext, so that context must be non-null before they run. getUDID takes
 * its own context and picks an identifier through a fallback chain, persisting a generated one
 * through PBPrefs. An empty carrier name becomes null, and a failed package lookup becomes a
 * default version, so neither case throws.
 */
package com.lansavio.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lansavio.push.utils.PBPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

class DeviceInfo
{
	/**
	 * IDs in this list are treated like a missing ANDROID_ID by getUDID.
	 */
	private static List<String> invalidAndroidUDID;
	static {
			invalidAndroidUDID=new ArrayList<String>();
			invalidAndroidUDID.add("9774d56d682e549c"); //known invalid Android ID
	}
	static String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	static String getDevice()
	{
		return Build.MODEL;
	}
	
	static String getResolution()
	{
		WindowManager wm = (WindowManager)Lansavio.mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display =  wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm );
		// Height comes first: a display 1920 tall and 1080 wide gives "1920x1080".
		return String.valueOf(dm.heightPixels)+'x'+String.valueOf(dm.widthPixels);
	}
	
	static String getCarrier()
	{
		TelephonyManager tm=(TelephonyManager) Lansavio.mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    String carrierName=tm.getNetworkOperatorName();
	    // An empty operator name is reported as null; any other value passes through unchanged.
	    return "".equals(carrierName)? null:carrierName;
	}
	
	static String getMCC()
	{
		  TelephonyManager tm=(TelephonyManager) Lansavio.mContext.getSystemService(Context.TELEPHONY_SERVICE);
		  return tm.getNetworkCountryIso();
	}
  
	static String getLocale()
	{
		Locale locale = Locale.getDefault();
		return locale.getLanguage()+"_"+locale.getCountry();
	}
  
	static int getTz()
	{
		TimeZone timezone = TimeZone.getDefault();
		// Raw offset in milliseconds, ignoring daylight saving: UTC+2 gives 7200000.
		return timezone.getRawOffset();
	}
  
	@SuppressLint("WorldWriteableFiles")
	static String getUDID(Context ctx){
        String stored_udid=null;
        String udid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fall back to the device id, then to a generated and stored UUID
        if (udid == null || invalidAndroidUDID.contains(udid)){
	        try{
	                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	                // getDeviceId can throw, for example a SecurityException without phone-state
	                // permission; the catch leaves stored_udid null so the next fallback runs.
	                stored_udid = tm.getDeviceId();
	        }
	        catch(RuntimeException ignored)
	        {
	        	
	        }
	        if(stored_udid==null)
	        {
	              stored_udid=PBPrefs.getGeneratedUDID(ctx);
	              if(stored_udid==null)
	              {
	            	  // The new random UUID is saved, so later calls find it through
	            	  // getGeneratedUDID instead of generating another.
	            	  stored_udid=UUID.randomUUID().toString();
	            	  PBPrefs.setGeneratedUDID(ctx, stored_udid);
	              }
	        }
        }
        else
              stored_udid=udid;
  
        return stored_udid;
	}
	
	static String getAppVersion(){
  	  // Returned when the app's own package cannot be looked up.
  	  String versionName = "1.0";
  	  try {
  	    PackageInfo pInfo = Lansavio.mContext.getPackageManager().getPackageInfo(Lansavio.mContext.getPackageName(), 0);
  	    versionName = pInfo.versionName;
  	  } catch (PackageManager.NameNotFoundException e) {
  	  }
  	  return versionName;
	}
	
}
