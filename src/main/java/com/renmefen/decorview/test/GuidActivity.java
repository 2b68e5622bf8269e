/*
 * Shows the guida layout, whose button opens TelRecordActivity. This screen is not finished, so
 * back returns to it.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.call.TelRecordActivity;

public class GuidActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.guida);
		
		Button btn=(Button) findViewById(R.id.btnguid);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity is started by explicit class, with no extras.
				startActivity(new Intent(GuidActivity.this,TelRecordActivity.class));
			}
		});
	}
	
}
