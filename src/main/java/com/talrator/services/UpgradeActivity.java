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
		    	String result = "y";
		    	Intent intent = new Intent(); 
		    	intent.putExtra("Result", result);
		    	UpgradeActivity.this.setResult(RESULT_OK, intent); 
		    	UpgradeActivity.this.finish();
		    	
		    	finish();
		    } }); 	

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "否", 
        		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	String result = "n";
		    	Intent intent = new Intent(); 
		    	intent.putExtra("Result", result);
		    	UpgradeActivity.this.setResult(RESULT_OK, intent); 
		    	UpgradeActivity.this.finish();
		    	
		    	finish();
		    } });
	
        alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
