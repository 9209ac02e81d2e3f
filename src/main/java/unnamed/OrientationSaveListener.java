package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import cn.melleza.system.AvataApplication;
import cn.melleza.view.Operation;

public class OrientationSaveListener implements View.OnClickListener {
	final Operation operation;
	
	public OrientationSaveListener(Operation operation) {
		super();
		this.operation=operation;
	}
	
	@Override
	public void onClick(View view) {
		// 0 requests 4 (sensor), 1 requests 1 (portrait) and 2 requests 0 (landscape). Any other
		// value keeps the current orientation but is still saved.
		switch(AvataApplication.screenOrientation) {
		case 0 :
			operation.setRequestedOrientation(4);
			break;
		case 1 :
			operation.setRequestedOrientation(1);
			break;
		case 2 :
			operation.setRequestedOrientation(0);
			break;
		}
		// Mode 0 is private to the app. commit writes synchronously before the screen finishes.
		SharedPreferences sharedpreferences = operation.getSharedPreferences("login_configs", 0);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putInt("screenOrientation", AvataApplication.screenOrientation);
		editor.commit();
	    operation.finish();
	}
}
