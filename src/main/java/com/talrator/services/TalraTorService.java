/*
 * Checks a server for a newer build, downloads it to external storage and hands the file to the
 * system installer. isUpdateAvailable reads a small text file whose first line is a version and
 * whose remainder is the file name. downloadUpgradeApk builds its URL from that name, so it must
 * run after a successful check on the same object. The public volatile counters are written by the
 * download and read by TalraTorCenterActivity's progress thread, and isCancelled is polled after
 * each chunk so that AsyncTask.cancel stops a running download. The methods work either through
 * execute or when called directly from another thread.
 */
package com.talrator.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Service检测并下载更新apk
 */

public final class TalraTorService extends AsyncTask<String, Void, Void> {
	private Context   context 	          = null;
	private String    appId           = "horses";
	private String    clientId        = "mtk";
	private String    apkFileName     = "horses.apk";
	private String    upgradeFileName = null;

	private String    baseUrl         = "http://updates.example/";
	private String    updateCheckPath = null;
	private String    downloadPath    = null;


	public float      Version         = 0;
	public volatile int DownloadedUpgradedBytes     = 0; // 记录下载的字节数
	public volatile int TotalBytesNeedToBeDownloaded    = 0;	// 全部下载字节数
	
	public TalraTorService(Context curContext, String baseurl, String app, String client, String apkFile, float curVersion, int resid) {
		context   	    = curContext; 
		baseUrl         = baseurl;		
		appId           = app;
		clientId 	    = client;
		apkFileName     = apkFile;
		Version      	= curVersion;

		// Both paths hang off baseUrl: the check reads update.htm, and the download uses this
		// folder plus the file name read from update.htm.
		updateCheckPath = "IGApps/"+ this.appId +"/"+ this.clientId + "/update.htm";
		downloadPath    = "IGApps/"+ this.appId +"/"+ this.clientId + "/";
	}

	protected final HttpURLConnection establishConnection(String strURL) {
		// Stays null on any exception, which is only logged; a returned connection has already
		// connected.
		HttpURLConnection urlConnection = null;
		
		try {
            URL url = new URL(strURL);  
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
		}
		catch (Exception e) {
    		Log.e("<TalraTor>", "TalraTorService:Failed to establish connection: "+e.getMessage());
		}		
	
        return urlConnection;		
	}
		
	// 检查文件列表是否存在新版本，进而判断是否有更新
	public final boolean isUpdateAvailable() {		 
		boolean bret   = false;
		String url     = this.baseUrl + this.updateCheckPath; 
		HttpURLConnection urlConnection = establishConnection(url);
				
		Log.e("<TalraTor>", "GameService: check upgrade");
		if (urlConnection != null) {
		    try {			    		    	
		    	// Only the bytes from a single read of at most 1024 are used, so the whole reply
		    	// is expected to arrive in that first chunk.
		    	InputStream in = urlConnection.getInputStream();		   
				byte[]  data   = new byte[1024];
				int     len    = in.read(data);
				if (len > 0) {
					try {
						String szLine = new String(data, 0, len);
						// Expects a version, a line break, then the file name. Example: for
						// 1.2\r\nGame.apk, idx is 4, the version is 1.2 because idx-1 drops the
						// \r, and the name is Game.apk. Without a newline, idx is -1, the name
						// becomes the whole text and the version substring throws; that exception
						// is caught and the method reports no update.
						int idx       = szLine.indexOf('\n');	
				
						// 获得文件名
						upgradeFileName  = szLine.substring(idx+1);

						// 获得新版本
						float   newVer   = Float.parseFloat(szLine.substring(0,idx-1));
						
						// Strictly greater, so an equal server version is not offered.
						if (this.Version < newVer) {
							// 存在新版本								
							Log.e("<TalraTor>", "GameService: Upgrade is available with new version");
							bret = true;
						}
						else {
							Log.e("<TalraTor>", "GameService: Already latest version. No need to update.");
						}
					}
					catch (Exception e) {
						Log.e("<TalraTor>", "GameService: Failed to convert version number! "+ e.getMessage());
					}						
				}
				in.close();	    		
        	}
		    catch (Exception e) {
        		Log.e("<TalraTor>", "GameService: Failed to retrieve input stream! "+url);
			}
		    urlConnection.disconnect();   
		}
		
		return bret;
	}
	
	public final boolean downloadUpgradeApk() {		 
		boolean bret   = false;
		// upgradeFileName is set only by isUpdateAvailable; before that, string concatenation
		// inserts the text null.
		String url     = this.baseUrl + this.downloadPath + this.upgradeFileName; 
		HttpURLConnection urlConnection = establishConnection(url);
		
		Log.e("<TalraTor>", "GameService: Download...");
		if (urlConnection != null) {
		    try {
		        InputStream in = urlConnection.getInputStream();   
				// getContentLength is -1 when the server sends no length; the progress thread then
				// sees a nonzero total and stops waiting.
				TotalBytesNeedToBeDownloaded = urlConnection.getContentLength();
		       
		        // Saved under external storage in download/ with the fixed apkFileName, replacing
		        // any earlier file of that name; installNewApk opens the same path.
		        String localPath = Environment.getExternalStorageDirectory()+ "/download/";
				File dirs = new File(localPath);//如果文件夹不存在，则创建
				if(!dirs.exists()){
					dirs.mkdir();
				}
				
				FileOutputStream out = null;
				try {
		        	File    file = new File(dirs, apkFileName);
		        	out = new FileOutputStream(file);
		        	
			        int bytesRead = 0;
			        boolean bCheckHeader = true;
			        boolean bEncodedFile = false;
			        byte  []data = new byte[1024];   
			        byte[] key = new byte[4];
			        int index = 0;
			        int pos = 0;
			        int offset = 0;
			        DownloadedUpgradedBytes = 0;
			        while((bytesRead=in.read(data))!=-1) {  
			           if (isCancelled()) {
							Log.e("<TalraTor>", "User cancelled download.");
							out.close();
							in.close();
							urlConnection.disconnect();
							return false;
						}
			           
			           offset = 0;
			           // When a chunk starts with the four header bytes, the next four are the
			           // key, and the rest of the stream is XORed with those key bytes in turn.
			           // Example: a 1024-byte first chunk leaves 1016 payload bytes once the 8
			           // header bytes are dropped.
			           if ((bCheckHeader) && (data[0] == 'I') && (data[1] == 'G') && (data[2] == 'E') && (data[3] == 'P')) {
			        	   Log.e("GameService", "Encoded package.");
			        	   // 如果头4个字节是IGEP, 则随后4个字节为密钥, 后续全部内容进行异或处理
			        	   key[0] = data[4];
			        	   key[1] = data[5];
			        	   key[2] = data[6];
			        	   key[3] = data[7];
			        	   offset = 8;
			        	   index = 0;				        	   
			        	   bytesRead -=8;
			        	   bEncodedFile = true;
			        	   bCheckHeader = false;
			           }
			           
			           if (bEncodedFile) {
				           for (index=0;index < bytesRead; index++) {
				        	   // The shift can be done in place because each source position
				        	   // index+offset is at or after its destination. pos carries over
				        	   // between chunks, so the key cycle resumes where the previous chunk
				        	   // stopped.
				        	   data[index] = (byte)(data[index+offset] ^ key[pos]);
				        	   pos++;
				        	   if (pos > 3) {
				        		   pos = 0;
				        	   }
				           }
			           }
			           out.write(data, 0, bytesRead);
			           // Counts bytes written to the file, so the 8 header bytes are not included.
			           DownloadedUpgradedBytes += bytesRead;
			        }  
		        	out.close();
						 
	        		bret = true;
				}
				catch (Exception e) {
	        		Log.e("<TalraTor>", "GameService: Failed to write upgrade apk file! "+e.getMessage());
	        		if (out != null) {
	        			out.close();
	        		}
				}	        	

				in.close();
			} catch (Exception e) {			            
				// HttpURLConnection.getInputStream throws for HTTP error statuses; the error body
				// is read once, up to 1024 bytes, only to add it to the log.
				InputStream in;
				try {
					in = urlConnection.getErrorStream();

					byte[]  data   = new byte[1024];
					in.read(data);
					String szLine = new String(data);
					in.close();
	        		Log.e("<TalraTor>", "GameService: Failed to retrieve input stream! "+e.getMessage() + szLine);
				} catch (Exception e1) {
					Log.e("<TalraTor>", "GameService: Failed to read error stream! "+e1.getMessage());
				}
				
        		
		    }  
		    urlConnection.disconnect();   
		}
		
		return bret;
	}
	
	// Install
	public final void installNewApk()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);	
		// FLAG_ACTIVITY_NEW_TASK is required because context need not be an activity; the system
		// package installer then takes over and asks the user to confirm.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+ "/download/" + apkFileName)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected final Void doInBackground(String... strings) {
		// strings[0] must be present. The text download and install skips the version check, so
		// upgradeFileName must already be set on this object; any other text runs the check first.
		if (0 == strings[0].compareTo("download and install")) {
			if(downloadUpgradeApk()) {
				if (!isCancelled()) {
					installNewApk();
				}
				else {
					Log.e("<TalraTor>", "User cancelled 1.");		
				}
			}
		}
		else {
			// default, 进行检查，若存在升级则下载
			if (isUpdateAvailable()) {
				if (downloadUpgradeApk()) {
					if (isCancelled()) {
						Log.e("<TalraTor>", "User cancelled 2.");						
						return null;
					}
					installNewApk();
				}
			}
		}

		return null;
	}
}
