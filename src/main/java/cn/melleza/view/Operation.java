/*
 * Lets the user pick the screen orientation mode kept in AvataApplication.screenOrientation. On
 * creation the matching radio button is checked, and the radio group, save button and cancel
 * button get listeners built with this activity. onResume applies the stored mode with the same 0,
 * 1, 2 mapping that Conversation uses.
 */
package cn.melleza.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.melleza.R;
import cn.melleza.system.AvataApplication;

import unnamed.OperationExitListener;
import unnamed.OrientationChangeListener;
import unnamed.OrientationSaveListener;

public class Operation extends Activity {
	
	
	private RadioButton selectedRadio;

	/*选择模式*/
	private RadioGroup modeGroup;
	/*保存键*/
	private Button saveButton;
	/*返回键*/
	private Button cancelButton;
	/**
	 * @return the modeGroup
	 */
	public static RadioGroup getModeGroup(Operation operation) {
		// Exposes the private radio group to code holding an Operation.
		return operation.modeGroup;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.data_sort);

		saveButton = (Button)findViewById(R.id.saveButton);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		modeGroup = (RadioGroup)findViewById(R.id.screenMode);
		
		// Mode 0 checks the full radio, 1 the portrait radio, 2 the landscape radio.
		switch(AvataApplication.screenOrientation){
			case 0:
				selectedRadio = (RadioButton)findViewById(R.id.full);
				break;
				
			case 1:
				selectedRadio = (RadioButton)findViewById(R.id.portrait);
				break;
				
			case 2:
				selectedRadio = (RadioButton)findViewById(R.id.landscape);
				break;
		}
		
		// Checking happens before the listener is attached, so this preset does not reach
		// OrientationChangeListener.
		selectedRadio.setChecked(true);
		
		this.modeGroup.setOnCheckedChangeListener(new OrientationChangeListener(this));
		this.saveButton.setOnClickListener(new OrientationSaveListener(this));
		this.cancelButton.setOnClickListener(new OperationExitListener(this));
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		switch(AvataApplication.screenOrientation){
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
