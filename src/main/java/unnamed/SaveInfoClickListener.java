/*
 * Saves the note typed into a dialog. It shows the new text, sets it as a vCard field, saves the
 * vCard over the current connection and then records it as the last saved note. On any exception
 * the note view is reset to that last saved note and a failure toast is shown. The dialog is
 * dismissed either way.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.melleza.R;
import cn.melleza.view.PersonalInformation;

public class SaveInfoClickListener implements View.OnClickListener{
    final PersonalInformation information;
    final EditText input;
    final Dialog dialog;

    public SaveInfoClickListener(PersonalInformation pi, EditText et, Dialog d){
        information = pi;
        input = et;
        dialog = d;
    }

    public void onClick(View v){
        try{
            information.noteInput = input.getText().toString();
            PersonalInformation.getNoteView(information).setText(information.noteInput);
            PersonalInformation.vCard.setField(information.noteKey, information.noteInput);
            PersonalInformation.vCard.save(PersonalInformation.getConnectionProvider(information).getConnection());
            // Updated only after the save succeeds, so the catch block restores the last
            // successfully saved value.
            PersonalInformation.note = information.noteInput;
            Toast.makeText(information.getApplicationContext(), information.getString(R.string.save_contact_information_success),
                           Toast.LENGTH_SHORT).show();
        }catch(Exception localException){
            PersonalInformation.getNoteView(information).setText(PersonalInformation.note);
            Toast.makeText(information.getApplicationContext(), information.getString(R.string.save_contact_information_failed),
                           Toast.LENGTH_SHORT).show();
        }

        dialog.dismiss();
    }
}
