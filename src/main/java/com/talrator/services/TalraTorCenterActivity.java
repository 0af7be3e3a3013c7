/*
 * Shows the update prompt. If the user accepts, it runs the static Updater's download and install
 * on one worker thread, while a second thread copies the Updater's byte counters into a progress
 * bar. Apart from those volatile counters, DownloadingState is the only signal passed between the
 * two threads. Stopping the activity cancels the Updater, and the download loop checks for this
 * after each chunk.
 */
package com.talrator.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ProgressBar;

public class TalraTorCenterActivity extends Activity  {
    private int layoutResId = 0;
    // 0: waiting, 1: downloading, 2: download thread finished
    public static volatile int DownloadingState = 0;
    

	//
	// 更新过程
	//
    final class ProgressThread extends Thread {
    	private TalraTorCenterActivity activity = null;
    	
    	ProgressThread() {
    		super();
    		activity = TalraTorCenterActivity.this;
    	}
    	
		@Override
		public final void run() {
			// Busy-waits until the total size is known or the install thread reports that it
			// finished, then follows DownloadedUpgradedBytes up to the total. Example: if the
			// connection fails, the total stays 0 and the state becomes 2, so the wait ends and
			// the progress loop does not run.
			ProgressBar bar = (ProgressBar)activity.findViewById(R.id.progressbar); 
			do {
				while ((Updater.TotalBytesNeedToBeDownloaded == 0) && (DownloadingState < 2)) {					
				}
				DownloadingState = 0;
					
				bar.setMax(Updater.TotalBytesNeedToBeDownloaded);		
				while (Updater.DownloadedUpgradedBytes < Updater.TotalBytesNeedToBeDownloaded) {
					bar.setProgress(Updater.DownloadedUpgradedBytes);	
					if (Updater.isCancelled()) {
						Log.e("<TalraTor>", "Download incompleted.");
						return;
					}
				}
				break;
			} while(Updater.isCancelled() == false);
		}
	}
	
    final class InstallThread extends Thread {
    	private TalraTorCenterActivity activity = null;
    	
    	InstallThread() {
    		super();
    		activity = TalraTorCenterActivity.this;
    	}

		@Override
		public final void run() {
			// Tells ProgressThread that the download has begun; setting 2 afterwards ends its wait
			// even if no size was ever set.
			DownloadingState = 1;
			if(TalraTorCenterActivity.Updater.downloadUpgradeApk()) {
				if (!TalraTorCenterActivity.Updater.isCancelled()) {
					// update, then install
					TalraTorCenterActivity.Updater.installNewApk();
				}
			}
			DownloadingState = 2;
			// Closes the prompt whether the download succeeded, failed or was cancelled.
			this.activity.finish();
		}
	}
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		Log.e("<TalraTor>", "Enter GameService.");
		super.onCreate(savedInstanceState); 
    	
    	Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String resid = extras.getString("VIEWRESID");
            // VIEWRESID arrives as a string from AutoUpdate.UpdateTask and names the layout, which
            // must contain R.id.progressbar for ProgressThread.
            layoutResId = Integer.valueOf(resid);
        }
        setContentView(layoutResId); 
        
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("更新下载");
        alertDialog.setMessage("本游戏已有新版本，是否要下载？");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "是", 
        		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	DownloadingState = 0;
		    	new InstallThread().start();
		    	new ProgressThread().start();
		    } }); 	

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "否", 
        		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	DownloadingState = 0;
		    	finish();
		    } });
	
        alertDialog.show();
	}

	@Override
	public void onStop() {
		// Sets the Updater's cancelled flag, which stays set, so any later download through the
		// same Updater stops at its first chunk.
		Updater.cancel(true);
		super.onStop();
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
    public static TalraTorService       Updater  = null;
	
}
