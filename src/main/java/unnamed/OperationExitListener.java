package unnamed;

import android.view.View;

import cn.melleza.view.Operation;

public class OperationExitListener implements View.OnClickListener {
	final Operation operation;
	
	public OperationExitListener(Operation operation) {
		this.operation=operation;
	}

	/**
	 * Closes the screen without storing the orientation choice.
	 */
	@Override
	public void onClick(View v) {
		operation.finish();
	}

}
