/*
 * Starts an activity through an implicit intent with a fixed action string, launched from the
 * button's host context. What opens depends on which activity declares that action.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import cn.melleza.view.ui.ImageButtonBackground;

public class ShowActivityClickListener implements View.OnClickListener{

	final ImageButtonBackground button;

	public ShowActivityClickListener(ImageButtonBackground button) {
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.example.project.SHOW_ACTIVITY");
		ImageButtonBackground.getHostContext(this.button).startActivity(intent);
	}

}
