package com.QualaNia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.VallaLio.TaterMenu;

public class TaterLite extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent childBreedzIntent = new Intent(this, TaterMenu.class);
		
		startActivityForResult(childBreedzIntent, 1);


	}
	
	@Override
	protected void onDestroy() {
		System.exit(0);
	}
}
