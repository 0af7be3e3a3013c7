/*
 * Sends one GET request to the activation URL with vendor, product and channel ids, then records
 * the outcome as the Activated flag in the shared preferences file. utils.Activate starts it only
 * while that flag is 0.
 */
package com.talrator.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TalraTorActivateTask extends AsyncTask<String,Void,Void>
{
	private Context context = null;
	private String query = null;
	private String baseUrl = null;
	
	TalraTorActivateTask(Context ctx, String url, String vendorID, String productID, String channelID) {
		context = ctx;
		baseUrl = url;
        // The query is fixed at construction; doInBackground ignores its arguments and requests
        // baseUrl followed by this query.
        query = "?vid="+vendorID+"&pid="+productID+"&cid="+channelID;
	}
	
	
	protected HttpURLConnection establishConnection(String strURL) {
		// Stays null on any failure, such as a malformed URL or a refused connection, so callers
		// test for null instead of catching.
		HttpURLConnection urlConnection = null;
		
		try {
            URL url = new URL(strURL);  
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            
            Log.e("<TalraTor>", "connect to URL="+strURL);
		}
		catch (Exception e) {
    		Log.e("<TalraTor>", "TalraTorActivateTask:Failed to establish connection: "+e.getMessage());
		}		
	
        return urlConnection;		
	}
	
	
	@Override
	protected Void doInBackground(String... strings) {
        String urlString = baseUrl + query;  
        HttpURLConnection urlConnection = null;
        
        SharedPreferences settings = context.getSharedPreferences(utils.TalraTorConfigFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        urlConnection = establishConnection(urlString);
        if (urlConnection == null) {
        	// No connection, the game stays not activated
        	editor.putInt("Activated",0);
        	editor.commit();
        	return null;
        }
        
	    try {
	        // Reading the status line is the only success test: any reply that can be read sets
	        // Activated to 1, whatever its status code, while an IOException sets it to 0.
	        String responseMessage = urlConnection.getResponseMessage();
	        Log.e("TalraTor", "return="+responseMessage);
        	editor.putInt("Activated",1);
	    } catch (IOException e) {
	        e.printStackTrace();
        	editor.putInt("Activated",0);
	    }
	    
        // commit writes synchronously, which is acceptable because this runs on the AsyncTask
        // background thread.
        editor.commit();
        urlConnection.disconnect(); 		

		return null;
	}
	

}
