package unnamed;

import android.content.Context;
import android.view.View;

import cn.melleza.system.AvataApplication;
import cn.melleza.view.Operation;

public class OperationExitListener implements View.OnClickListener {
	final Operation operation;
	
	public OperationExitListener(Operation operation) {
		this.operation=operation;
	}

	/**
	 * Closes the screen without storing the orientation choice; the saved one applies again.
	 */
	@Override
	public void onClick(View v) {
		AvataApplication.screenOrientation = operation.getSharedPreferences("login_configs", Context.MODE_PRIVATE)
				.getInt("screenOrientation", 0);
		operation.finish();
	}

}
