/*
 * Asks the user whether to download the new version and returns the answer to whichever activity
 * started it for a result. Both buttons finish with RESULT_OK, and the choice travels only in the
 * Result extra, y or n, so callers must read that extra rather than the result code. Unlike
 * TalraTorCenterActivity, it starts no download itself.
 */
package com.talrator.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

public class UpgradeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_upgrade); 
        
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("更新下载");
        alertDialog.setMessage("本游戏已有新版本，是否要下载？");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "是", 
        		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	Intent intent = new Intent(); 
		    	intent.putExtra("Result", "y");
		    	UpgradeActivity.this.setResult(RESULT_OK, intent); 
		    	UpgradeActivity.this.finish();
		    } }); 	

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "否", 
        		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	Intent intent = new Intent(); 
		    	intent.putExtra("Result", "n");
		    	UpgradeActivity.this.setResult(RESULT_OK, intent); 
		    	UpgradeActivity.this.finish();
		    } });
	
        alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
