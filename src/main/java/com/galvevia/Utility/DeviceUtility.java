/*
 * Gathers device identifiers and screen metrics and caches them in the "deviceid"
 * SharedPreferences file, so later launches reuse the stored values. getInstance keeps one shared
 * instance, and the constructor runs initialize before any getter can be called. Screen metrics
 * are measured from the passed context's window only when no nonzero height is stored. Device id,
 * ANDROID_ID and first-run time are stored once obtained, while the phone number and SD card CID
 * are read again on each construction.
 */
package com.galvevia.Utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtility {
	/**
	 * Once set, later getInstance calls ignore their context argument, so the first caller's
	 * context is the one kept.
	 */
	private static DeviceUtility utility;
	
	/**
	 * Name of the preferences file that holds every cached value read or written by this class.
	 */
	private final String DEVICE_PREF = "deviceid";
	private String deviceId = null;
	private String secureId = null;
	private String macAddress = null;
	private String sdcardId = null;
	private String phoneNum = null;
	private String installTime = null;
	/**
	 * Zero means a metric could not be read. The 1.0 density default is overwritten on every
	 * initialize path.
	 */
	private int screenHeight = 0;
	private int screenWidth = 0;
	private float screenDensity = 1.0f;
	private int densityDpi = 0;
	private int contentHeight = 0;
	
	private Context context;
	
	/**
	 * Public, so a caller can also build a separate instance that rereads everything, apart from
	 * the shared one.
	 */
	public DeviceUtility(Context context){
		this.context = context;
		initialize(context);
	}
	
	public static DeviceUtility getInstance(Context context){
		if(utility == null)
			utility = new DeviceUtility(context);
		return utility;
	}
	
	/**
	 * Falls back to macAddress when the telephony id is empty, and initialize fills macAddress
	 * only from a stored preference or with "".
	 */
	public String getDeviceId(){
		return TextUtils.isEmpty(deviceId) ? macAddress : deviceId;
	}
	
	public String getSecureId(){
		return secureId;
	}
	
	public String getInstallTime(){
		return installTime;
	}
	
	public String getMacAddress(){
		return macAddress;
	}
	
	public String getPhoneNumber(){
		return phoneNum;
	}
	
	public String getSDCardId(){
		return sdcardId;
	}
	
	/**
	 * Changes only the in-memory values and writes nothing, so a new instance reloads the stored
	 * ones.
	 */
	public void setScreenResolution(int height, int width){
		screenHeight = height;
		screenWidth = width;
	}
	
	public int getScreenHeight(){
		return screenHeight;
	}
	
	public int getScreenWidth(){
		return screenWidth;
	}
	
	public float getScreenDensity(){
		return screenDensity;
	}
	
	public void setScreenDensity(float density){
		this.screenDensity = density;
	}
	
	public int getScreenDensityDpi(){
		return densityDpi;
	}
	
	public void setScreenDensityDpi(int densityDpi){
		this.densityDpi = densityDpi;
	}
	
	@SuppressLint("DefaultLocale")
	public String getScreenResolution(){
		// Height comes first, so a height of 1920 and a width of 1080 give "1920x1080".
		return String.format("%dx%d", screenHeight, screenWidth);
	}
	
	/**
	 * Writes both the preference and the field. getContentHeight reads the preference, so the
	 * value persists and is 0 until first set.
	 */
	public void setContentHeight(int contentHeight){		
		SharedPreferences pref = context.getSharedPreferences(DEVICE_PREF, 0);
		pref.edit().putInt("contentHeight", contentHeight).commit();
		this.contentHeight = contentHeight;
	}
	
	public int getContentHeight(){
		SharedPreferences pref = context.getSharedPreferences(DEVICE_PREF, 0);
		return pref.getInt("contentHeight", 0);
	}
	
	private void initialize(Context context){
		final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
		
		// 获取屏幕信息
		SharedPreferences pref = context.getSharedPreferences(DEVICE_PREF, 0);
		// Measures only when no nonzero height was stored, so an earlier failed attempt is retried
		// on the next construction.
		if(!pref.contains("screenHeight") || pref.getInt("screenHeight", 0) ==  0){
			try{
				// Needs an Activity. Any other Context throws here, and the catch zeroes all four
				// metrics without storing them.
				WindowManager windowManager = ((Activity) context).getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				screenHeight = display.getHeight();
				// Each metric is stored only when nonzero, so a zero reading never becomes the
				// cached answer.
				if(screenHeight != 0){
					pref.edit().putInt("screenHeight", screenHeight).commit();
				}
				screenWidth = display.getWidth();
				if(screenWidth != 0)
					pref.edit().putInt("screenWidth", screenWidth).commit();
				
				DisplayMetrics dMetrics = new DisplayMetrics();
				windowManager.getDefaultDisplay().getMetrics(dMetrics);
				screenDensity = dMetrics.density;
				if(screenDensity != 0){
					pref.edit().putFloat("screenDensity", screenDensity).commit();
				}
				
				densityDpi = dMetrics.densityDpi;
				if(densityDpi != 0){
					pref.edit().putInt("densityDpi", densityDpi).commit();
				}
			}catch(Exception ex){
				screenHeight = 0;
				screenWidth = 0;
				screenDensity = 0f;
				densityDpi = 0;
			}
		}
		else{
			screenHeight = pref.getInt("screenHeight", 0);
			screenWidth = pref.getInt("screenWidth", 0);
			screenDensity = pref.getFloat("screenDensity", 0f);
			densityDpi = pref.getInt("densityDpi", 0);
		}
		
		if(pref.contains("deviceId"))
			deviceId = pref.getString("deviceId", "");
		// An empty stored id counts as absent and is fetched again. An empty result is kept as ""
		// and not stored.
		if(TextUtils.isEmpty(deviceId)){
			deviceId = tm.getDeviceId();
			if(TextUtils.isEmpty(deviceId))
				deviceId = "";
			else
				pref.edit().putString("deviceId", deviceId).commit();
		}
		
		// The phone number is never cached, and null is normalized to "".
		phoneNum = tm.getLine1Number();
		if(phoneNum == null){
			phoneNum = "";
		}
		
		if(pref.contains("secureId"))
			secureId = pref.getString("secureId", "");
		if(TextUtils.isEmpty(secureId)){
			secureId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(TextUtils.isEmpty(secureId)){
				secureId = "";
			}
			else
				pref.edit().putString("secureId", secureId).commit();
		}
		
		if(pref.contains("installTime"))
			installTime = pref.getString("installTime", "");
		// The first-run time in milliseconds is stored once and reused afterwards, so it marks the
		// first launch with this preferences file.
		if(TextUtils.isEmpty(installTime)){
			installTime = String.format("%d", System.currentTimeMillis());
			if(TextUtils.isEmpty(installTime))
				installTime = "";
			else
				pref.edit().putString("installTime", installTime).commit();
		}
		
		if(pref.contains("macAddress"))
			macAddress = pref.getString("macAddress", "");
		if(TextUtils.isEmpty(macAddress)){
			macAddress = "";
		}
		
		// SD card identifier from the MMC block device
		String str = "/sys/block/mmcblk0/device/cid";   
	    char[] buffer = new char[100];   
	    File f = new File(str);   
	    // If the file is absent, sdcardId stays null. Up to 100 characters are read and trimmed,
	    // and a read returning -1 gives "".
	    if(f.exists()){   
	       try {   
	    	   BufferedReader reader = new BufferedReader(new FileReader(f));   
	           int count = reader.read(buffer);   
	           sdcardId = count > 0 ? new String(buffer, 0, count).trim() : "";   
	           reader.close();   
	       } 
	       catch (IOException e) {   
	           e.printStackTrace();   
	           sdcardId = "";   
	       }   
	    }   
	}
}
