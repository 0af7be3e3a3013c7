/*
 * Decides at app start whether to look for a newer build, and if so hands the work to a delayed
 * background check. onCreate stores the caller's settings and then checks two timestamps kept in
 * shared preferences: the first run and the last scheduled check. It also requires a Wi-Fi
 * connection. If all of these pass, it builds a TalraTorService, publishes it in
 * TalraTorCenterActivity.Updater and schedules UpdateTask on the Timer five seconds later.
 * UpdateTask checks the network again on the timer thread, asks the service whether a newer
 * version exists and, if so, opens TalraTorCenterActivity to ask the user.
 */
package com.talrator.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public final class AutoUpdate {
	/**
	 * Set by UpdateTask just before it opens the prompt, so a later run does not open a second
	 * one; this code only ever sets it to true.
	 */
	public static boolean Upgrading    = false;
	private Context       context      = null;
	private int           resourceId   = 0;
	/**
	 * Selects both the extra logging and the short test intervals in onCreate, which counts
	 * minutes instead of days.
	 */
	private boolean       logEnabled   = false;

	private String        vendorId       = "TalraTor";
	private String        productId      = "Game";
	private String        apkName        = "Test.apk";
	/**
	 * Passed to TalraTorService as the running version; an update is offered only when the
	 * server's version is strictly greater.
	 */
	private float         minVersion     = 0.99f;
	
	public AutoUpdate() {	
		logEnabled = false;
	}
	
	public AutoUpdate(boolean debug) {	
		logEnabled = debug;
	}
	
	// Look for active internet connection
	public final boolean isFastInternetConnection() {		
		// Returns true only for a connected Wi-Fi network, roaming or not; no network, or any
		// non-Wi-Fi network, gives false. Needs context, so onCreate must run first.
		ConnectivityManager cm  = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo         ani = cm.getActiveNetworkInfo();
		
		if (ani == null || !ani.isConnected()) {
            Log.e("<TalraTor>", "Network is not available.");
           
            return false;
		}
		// Wifi counts as a fast connection
		if (ani.getType() == ConnectivityManager.TYPE_WIFI) {
			if (logEnabled) {
				Log.e("<TalraTor>", "Wifi detected.");
			}
			return true;
		}
		
		// Any other network, roaming or not, is not used for updating
		if (ani.isRoaming()) {
			if (logEnabled) {
				Log.e("<TalraTor>", "Roaming detected.");
			}
			return false;
		}
		return false;
	}
		
	/**
	 * Runs once on the Timer thread, which keeps the network check and the blocking HTTP request
	 * in isUpdateAvailable off the caller's thread. setService must be called before it runs, or
	 * the service call meets a null.
	 */
	final class UpdateTask extends TimerTask  {	
		private TalraTorService service = null;
	
		public final void setService(TalraTorService svr) {
			this.service = svr;
		}
		
		@Override
		public final void run() {	
			if (logEnabled) {
				Log.e("<TalraTor>", "Enter GameService.");
			}
			
			// Look for active internet connection
			boolean            bIsNetworkAvailable = false;
			ConnectivityManager cm  = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo         ani = cm.getActiveNetworkInfo();
			
			if (ani == null || !ani.isConnected()) {
				if (logEnabled) {
					Log.e("<TalraTor>", "Network is not available.");
				}
			}
			else
			{
				// Never update while roaming, otherwise only over Wifi
				if (ani.isRoaming()) {
					bIsNetworkAvailable = false;
					if (logEnabled) {
						Log.e("<TalraTor>", "Roaming detected.");
					}
				}
				else if (ani.getType() == ConnectivityManager.TYPE_WIFI) {
					if (logEnabled) {
						Log.e("<TalraTor>", "Wifi detected.");
					}
					bIsNetworkAvailable = true;
				}
			}
			// Unlike isFastInternetConnection, roaming is tested before Wi-Fi here, so a roaming
			// Wi-Fi connection also stops the task.
			if (bIsNetworkAvailable == false) {
				return;
			}
					
			// 检测是否有新版本
			if (Upgrading || (!service.isUpdateAvailable())) {
				return;
			}
			// Set before startActivity, so it stays set even when starting the activity throws.
			Upgrading = true;
			
			// 跳转到活动提示是否更新
			Intent intent = new Intent(context, TalraTorCenterActivity.class); 
			// Needed because context may be an application or service context rather than an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Sent as text; TalraTorCenterActivity parses it back with Integer.valueOf and uses it
			// as its layout.
			intent.putExtra("VIEWRESID", Integer.toString(resourceId));
			Log.i("<TalraTor>", "Ready to perform game service.");
			try {
				context.startActivity(intent);
				if (logEnabled) {
					Log.e("<TalraTor>", "User dialog started.");
				}
			}
			catch (Exception e) {
				if (logEnabled) {
					Log.e("<TalraTor>", e.getMessage());
				}
			}				

		}
	}
	
	/**
	 * One Timer per instance; once onRelease cancels it, it accepts no new tasks.
	 */
	private Timer         timer      = new Timer();
	private UpdateTask    updateTask = new UpdateTask();
	private SharedPreferences preferences = null;
	
	// Initialization
	public final boolean onCreate(Context curContext, int UpgradeViewResId, String VendorID, String ProductID, String APKName, float fVer) {
		// Returns true when the check is skipped (first run, too soon, or no Wi-Fi), and false
		// both for invalid arguments and when the check was scheduled.
		context    = curContext;	
		resourceId = UpgradeViewResId;
		vendorId   = VendorID;
		productId  = ProductID;
		apkName    = APKName;
		minVersion = fVer;

		
		if ((resourceId == 0) || (context == null)) {
			if (logEnabled) {
				Log.e("<TalraTor>", "<AutoUpdate.onCreate> invalid null parameters.");
			}
			return false;
		}
		long curTimeMillis = System.currentTimeMillis();
		
		//检测安装时间, 计算时间差，决定是否升级
		preferences = context.getSharedPreferences(utils.TalraTorConfigFile, Context.MODE_PRIVATE);
		// FTR holds the first-run time in milliseconds as a string; -1 means it was never written,
		// so the very first call only records the time.
		Long firstRunTime = Long.valueOf(preferences.getString("FTR","-1"));
		if (firstRunTime == -1) {
			if (logEnabled) {
				Log.e("TalraTor", "First time run, no upate");
			}
			preferences = context.getSharedPreferences(utils.TalraTorConfigFile, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("FTR",Long.toString(curTimeMillis));
	        editor.commit();
	        
		  return true;
		}
		if (logEnabled) {
			Log.e("TalraTor", "compare time");
		}
		Long t = curTimeMillis-firstRunTime.longValue();
		long s = t / 1000;
		long m = s / 60;
		long h = m / 60;
		 
		// With logging enabled the whole minutes are compared, otherwise the whole hours
		if (logEnabled) {
			if (m < 1) {
				Log.e("TalraTor", "Time difference too close, no upate "+Long.toString(m));
			    return true;
			}
		}
		else {
			// 180*12 is 2160 hours, i.e. 90 days after the first run. Example: at 89 days h is
			// 2136, so the method returns without checking.
			if (h < 180*12) {
				if (logEnabled) {
					Log.e("TalraTor", "Time difference too close, no upate "+Long.toString(m % 60));
				}
				return true;
			}
		}
		// 检测上次更新时间
		Long previousTime = Long.valueOf(preferences.getString("Previous","-1"));
		// Previous is written each time a check is scheduled, so while it is still -1 this spacing
		// test is skipped.
		if (previousTime > 0) {
			if (logEnabled) {
				Log.i("TalraTor", "Check time difference between last update");
			}
			t = curTimeMillis - previousTime;
			s = t / 1000;
			m = s / 60;
			if (logEnabled) {
				if (m < 2) {
					Log.e("TalraTor", "Time difference from last update too close, no upate"+Long.toString(m));
				    return true;
				}
			}
			else {
				// 10080 minutes is 7 days between scheduled checks; in debug mode the gap is 2
				// minutes.
				if (m < 10080) {
					Log.e("TalraTor", "Time difference from last update too close, no upate"+Long.toString(m));
					return true;
				}
			}
			if (logEnabled) {
				Log.e("TalraTor", "Ok to update!");
			}
		}
		else {
			if (logEnabled) {
				Log.e("TalraTor", "First time ok to update!");
			}
		}
		// 首先检测当前网络是否可用
		if (!isFastInternetConnection()) {
			return true;
		}
		
		// 本次进行检查更新
		TalraTorCenterActivity.Updater  = new TalraTorService(context, "http://updates.example/",
				                             productId, 
				                             vendorId,
				                             this.apkName,
				                             this.minVersion,
				                             resourceId);
		// productId and vendorId fill TalraTorService's app and client slots in that order,
		// forming its paths as IGApps/product/vendor/. The same object is shared through the
		// static Updater and is read by the task when it runs 5000 ms later.
		updateTask.setService(TalraTorCenterActivity.Updater);
		timer.schedule(updateTask, 1000*5);
		
		//存入最近更新时间
		preferences = context.getSharedPreferences(utils.TalraTorConfigFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored when the check is scheduled, not when an update is installed, so the 7-day
        // spacing counts from this call.
        editor.putString("Previous",Long.toString(System.currentTimeMillis()));
        editor.commit();
	    return false;
	}
	
	// onRelease release resources.
	public final void onRelease() {
		TalraTorCenterActivity.Updater = null;
		// Cancelling drops an UpdateTask that is still pending, and the Timer cannot be used
		// again, so this instance cannot schedule another check.
		timer.cancel();
	}	
}
