/*
 * Click handler that cancels its dialog, closing it and running any cancel listener set on it.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import cn.melleza.view.PersonalInformation;

public class PersonalInformationCancelListener implements View.OnClickListener{
    final PersonalInformation information;
    final Dialog dialog;

    public PersonalInformationCancelListener(PersonalInformation pi, Dialog d){
        information = pi;
        dialog = d;
    }

    public void onClick(View v){
        dialog.cancel();
    }
}
