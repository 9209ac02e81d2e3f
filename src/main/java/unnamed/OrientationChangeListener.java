package unnamed;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.melleza.R;
import cn.melleza.system.AvataApplication;
import cn.melleza.view.Operation;

public class OrientationChangeListener implements RadioGroup.OnCheckedChangeListener {
	final Operation operation;
	
	public OrientationChangeListener(Operation operation) {
		this.operation=operation;
	}
	
	/**
	 * Picks the code by the checked button's label: the auto label stores 0, the portrait label
	 * stores 1, and anything else stores 2. OrientationSaveListener maps these codes.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int radioId=Operation.getModeGroup(operation).getCheckedRadioButtonId();
		RadioButton rb=(RadioButton) operation.findViewById(radioId);
		if(rb.getText().equals(operation.getString(R.string.orientation_auto)))
			AvataApplication.screenOrientation=0;
		else
			if(rb.getText().equals(operation.getString(R.string.orientation_portrait)))
				AvataApplication.screenOrientation=1;
			else
				AvataApplication.screenOrientation=2;
	}
}
