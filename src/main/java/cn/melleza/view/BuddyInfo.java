/*
 * Shows one buddy's name, nickname, sex, phone and signature, all read as string extras from the
 * starting Intent, and reapplies the app-wide orientation setting each time the screen resumes.
 */
package cn.melleza.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.system.AvataApplication;
import cn.melleza.view.ui.ImageButtonBackground;

public class BuddyInfo extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.buddyinfo);
		
		// A caller that leaves out an extra gets null from getStringExtra; only sex is given a
		// default below.
		Intent intent = this.getIntent();
		String name = intent.getStringExtra("name");
		String nickName = intent.getStringExtra("nickName");
		String phone = intent.getStringExtra("phone");
		String sex = intent.getStringExtra("sex");
		String signName = intent.getStringExtra("signName");
		
		ImageButtonBackground imageButtonBg = (ImageButtonBackground)findViewById(R.id.buttonLayout);
		TextView tvName = (TextView)findViewById(R.id.name);
		TextView tvNickName = (TextView)findViewById(R.id.nickName);
		TextView tvSex = (TextView)findViewById(R.id.sex);
		TextView tvPhone = (TextView)findViewById(R.id.phone);
		TextView tvSignName = (TextView)findViewById(R.id.signName);
		
		imageButtonBg.setBackgrounds(R.drawable.return_unfocused, R.drawable.delete_unfocused);
		tvName.setText(name);
		tvNickName.setText(nickName);
		tvPhone.setText(phone);
		tvSignName.setText(signName);
		
		// A missing sex falls back to a fixed text, so that field still shows something.
		if( sex == null)
			sex = "\u4fdd\u5bc6";
		tvSex.setText(sex);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// 0: 随传感器, 1: 竖屏, 2: 横屏
		switch(AvataApplication.screenOrientation) {
		case 0:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case 1:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		
	}
	
	

}
