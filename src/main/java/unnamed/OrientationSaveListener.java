/*
 * Click handler that applies the orientation code in AvataApplication.screenOrientation to the
 * Operation screen, saves the same code under "screenOrientation" in the private "login_configs"
 * preferences, and then closes the screen. The code comes from a shared static field, so whatever
 * set it last decides what is applied and stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
		// 0 requests sensor, 1 portrait and 2 landscape. Any other value keeps the current
		// orientation but is still saved.
		switch(AvataApplication.screenOrientation) {
		case 0 :
			operation.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case 1 :
			operation.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2 :
			operation.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		// commit writes synchronously before the screen finishes.
		SharedPreferences sharedpreferences = operation.getSharedPreferences("login_configs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		// Same key and file that OperationExitListener reads back when the screen is closed
		// without saving.
		editor.putInt("screenOrientation", AvataApplication.screenOrientation);
		editor.commit();
	    operation.finish();
	}
}
