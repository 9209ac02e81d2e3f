/*
 * Handles the confirm button of a dialog that moves a contact into a group named by the user,
 * creating the group when needed. The server roster group is looked up or created. It is then
 * handed, with the contact's current roster groups, to a GroupAddThread started in the background.
 * Meanwhile the local contact list is updated at once on the calling thread. After the move the
 * BuddyList handler gets message 0 and the dialog closes.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.melleza.R;
import cn.melleza.view.BuddyList;

import java.util.Collection;

import org.jivesoftware.smack.RosterGroup;

public class CreateGroupClickListener implements View.OnClickListener{
    final BuddyList list;
    final Button sendButton;
    final EditText inputText;
    final ContactItem contact;
    final Dialog dialog;

    public CreateGroupClickListener(BuddyList l, Button b, EditText et, ContactItem ci, Dialog d){
        list = l;
        sendButton = b;
        inputText = et;
        contact = ci;
        dialog = d;
    }

    public void onClick(View v){
        // The button is disabled first to block repeat taps; it is re-enabled only when the name
        // is empty, since otherwise the dialog closes.
        sendButton.setClickable(false);

        String s = inputText.getText().toString();

        if(s == null || s.equals("")){
            Toast.makeText(list, R.string.group_naming_unfill_tip ,Toast.LENGTH_SHORT).show();
            sendButton.setClickable(true);
        }else{
            RosterGroup newGroup = Engine.getInstance().getRoster().getGroup(s);      

            if(newGroup == null){
                newGroup = Engine.getInstance().getRoster().createGroup(s);
            }

            Collection<RosterGroup> groups = contact.getRosterEntry().getGroups();

            GroupAddThread ddThread = new GroupAddThread(this, groups, newGroup);
            ddThread.start();

            // The old group's name is read before removal because it is needed afterwards to drop
            // that group if it became empty.
            String oldGroupName = contact.getOwner().getName();

            contact.getOwner().removeEntry(contact.getJid());

            ContactGroup newContactGroup = null;
            if(Engine.getInstance().getContactList().findByName(s) == null)
            {
                newContactGroup = new ContactGroup(s);

                Engine.getInstance().getContactList().addGroup(newContactGroup);
            }
            Engine.getInstance().getContactList().findByName(s).addEntry(contact);

            if(Engine.getInstance().getContactList().findByName(oldGroupName).getTotalCount() == 0){
                Engine.getInstance().getContactList().removeGroup(Engine.getInstance().getContactList().findByName(oldGroupName));
            }

            list.sendHandlerMessage(0);
            dialog.dismiss();
        }
    }
}
