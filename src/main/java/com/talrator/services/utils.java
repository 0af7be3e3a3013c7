/*
 * Static helpers for the shared preferences file, the manifest channel code, a bundled logo, a
 * one-time activation request, and sharing an image together with text.
 */
package com.talrator.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class utils {
	/**
	 * Name of the shared preferences file that holds AutoUpdate's FTR and Previous times as well
	 * as the Activated flag written by TalraTorActivateTask.
	 */
	final static String TalraTorConfigFile = "TalraTor";
    
	public static String GetChannelID(Context c) {
    	int     excode = 0;
    	PackageManager pkgMgr = null;
    	PackageInfo pi = null;
    	
    	try {
			pkgMgr = c.getPackageManager();
			pi = pkgMgr.getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA);		
			// Any failure, including a missing meta-data bundle, leaves excode at 0, so the method
			// returns the text 0 rather than throwing.
			excode = pi.applicationInfo.metaData.getInt("excode");
    	}
    	catch (Exception err) {
    		
    	}
    	
    	return Integer.toString(excode);
	}
	
	public static  Bitmap GetLogoBitmap(Context c) {
		Bitmap     logoBmp    = null;		

        BitmapFactory.Options opts = new BitmapFactory.Options();
        /* Set some options like PurgeAble and Dither */
        opts.inDither     = false;
        opts.inPurgeable  = true;
        opts.inInputShareable = true;
		
		try {
			InputStream logo = c.getAssets().open("my_transparent.png");
			logoBmp = BitmapFactory.decodeStream(logo, null, opts);
			logo.close();
		} catch (IOException e) {
	        e.printStackTrace();
		}
		// Null when the asset cannot be opened, so callers must handle a null bitmap.
		return logoBmp;
	}
	
	
	public static void Activate(Context ctx, String vid, String pid) { 
	    int activated = 0;
	    SharedPreferences settings = ctx.getSharedPreferences(TalraTorConfigFile, Context.MODE_PRIVATE);
	    activated = settings.getInt("Activated", 0);
	    // Activated is 0 both before the first attempt and after a failed one, so every call
	    // retries until a request succeeds. The request runs asynchronously, so the flag has not
	    // changed yet when this method returns.
	    if (0 == activated) {
	    	Log.e("TalraTor", "Activate the game.\n");
	    	String c = utils.GetChannelID(ctx);
	    	
	        TalraTorActivateTask activateTask = new TalraTorActivateTask(ctx, "http://activation.example/activation/", vid, pid,c);  
	        activateTask.execute("activate"); 	
	    }
	}	
	
	
	
	public static void SharePictureAndText(Context context_, String Picname, String ContentTxt, Bitmap shareBitmap) {
		Intent intent= new Intent(Intent.ACTION_SEND);
		// A null name defaults to share.png; the file goes into the public Pictures folder and
		// replaces any file with the same name.
		if (Picname == null) {
			Picname = "share.png";
		}
		
		File imgPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Picname);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imgPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Returns without sharing if the file cannot be created; a failed compress below also
			// returns early.
			return;
		}
		boolean isSuccess = shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		if (!isSuccess) {
			Log.e("TalraTor", "<SharePictureAndText> Compress bitmap failed!");
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		 
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Uri uri = Uri.parse("file://"+imgPath.getAbsolutePath());
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, ContentTxt);
		/*原生界面*/
		context_.startActivity(Intent.createChooser(intent, ""));
	}
	
	
}
