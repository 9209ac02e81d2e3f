/*
 * Handles the confirm button of a dialog that moves a contact into an existing group chosen by
 * radio button. The chosen server roster group and the contact's current groups go to a
 * GroupMoveThread started in the background. The local contact list is updated on the calling
 * thread: the contact leaves its old group and joins the group of the same name, and the old group
 * is removed once empty. The BuddyList handler then gets message 0 and the dialog closes.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.melleza.R;
import cn.melleza.view.BuddyList;

import java.util.Collection;

import org.jivesoftware.smack.RosterGroup;

public class MoveToGroupClickListener implements View.OnClickListener{
    final BuddyList list;
    final Button confirmButton;
    final RadioGroup radioGroup;
    final View rootView;
    final Dialog dialog;
    final ContactItem contact;
    
    public MoveToGroupClickListener(BuddyList l, Button b, RadioGroup rg, View v, Dialog d, ContactItem ci){
        list = l;
        confirmButton = b;
        radioGroup = rg;
        rootView = v;
        dialog = d;
        contact = ci;
    }
    
    public void onClick(View v){
        confirmButton.setClickable(false);
        int radioID = radioGroup.getCheckedRadioButtonId();
        // With nothing checked the id is -1, for which findViewById returns null.
        RadioButton rb = (RadioButton)rootView.findViewById(radioID);
        if(rb == null){
            // An empty radio group leaves nowhere to move, so the dialog just closes; otherwise
            // the user is asked to pick a group and the button is re-enabled.
            if(radioGroup.getChildCount() == 0){
                dialog.dismiss();
            }else{
                Toast.makeText(list, R.string.group_chooser_navigate_tip, Toast.LENGTH_SHORT).show();
                confirmButton.setClickable(true);
            }
        }else {
            String groupName = (String)rb.getText();
            RosterGroup group = Engine.getInstance().getRoster().getGroup(groupName);
            Collection<RosterGroup> groups = contact.getRosterEntry().getGroups();

            GroupMoveThread dThread = new GroupMoveThread(this, groups, group);
            dThread.start();

            String oldGroupName = contact.getOwner().getName();

            contact.getOwner().removeEntry(contact.getJid());
            
            Engine.getInstance().getContactList().findByName(groupName).addEntry(contact);

            if(Engine.getInstance().getContactList().findByName(oldGroupName).getTotalCount() == 0){                
            	Engine.getInstance().getContactList().removeGroup(Engine.getInstance().getContactList().findByName(oldGroupName));
            }
            
            list.sendHandlerMessage(0);
        	dialog.dismiss();
        }
    }
}
