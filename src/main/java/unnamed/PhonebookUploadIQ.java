/*
 * Smack IQ packet that uploads a phonebook. Each list element is a map with a "name" key and an
 * optional "phone" key, and getChildElementXML writes them as item elements inside a contacts
 * element in the phonebook upload namespace. configureAddressing must be called to make the packet
 * a SET request with from and to addresses. Each item carries the action "add".
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class PhonebookUploadIQ extends IQ {

    private static String contactsOpenTag = "<contacts xmlns=\"%s\">";
    private static String contactsCloseTag = "</contacts>";
    private static String itemOpenTag = "<item action=\"%1$s\" name=\"%2$s\">";
    private static String itemCloseTag = "</item>";
    private static String phoneTemplate = "<phone>%s</phone>";
    public List  contacts;
    private String action;

    public PhonebookUploadIQ(List list) {
        action = "add";
        contacts = list;
    }

    public void configureAddressing(String jid) {
        setType(org.jivesoftware.smack.packet.IQ.Type.SET);
        setFrom(jid.indexOf("@") == -1 ? (new StringBuilder()).append(jid).append("@im.example").toString() : jid);
        setTo("upload.service.example");
    }

    public String getChildElementXML() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(String.format(contactsOpenTag, new Object[] {
            "sixdegrees:iq:phonebookupload"
        }));
        // A null list still gives an empty contacts element. Null or empty maps and maps without a
        // name are skipped.
        if(contacts != null) {
            Iterator iterator = contacts.iterator();
            do {
                if(!iterator.hasNext())
                    break;
                HashMap hashmap = (HashMap)iterator.next();
                if(hashmap != null && hashmap.size() > 0) {
                    String s = (String)hashmap.get("name");
                    if(s != null) {
                        // The name is XML-escaped, while the phone needs no escaping because only
                        // digits get through.
                        stringbuilder.append(String.format(itemOpenTag, new Object[] {
                            action, StringUtils.escapeForXML(s)
                        }));
                        String s1 = (String)hashmap.get("phone");
                        if(s1 != null) {
                            // Spaces and @ signs are removed, and the phone element is written
                            // only if the rest is all digits. So "555 0100" becomes 5550100, while
                            // "+1 555" or "555-0100" is dropped and the item is written without a
                            // phone.
                            String s2 = s1.replaceAll(" ", "");
                            String s3 = s2.replaceAll("@", "");
                            if(s3.length() > 0 && s3.matches("\\d+"))
                                stringbuilder.append(String.format(phoneTemplate, new Object[] {
                                    s3
                                }));
                        }
                        stringbuilder.append(itemCloseTag);
                    }
                }
            } while(true);
        }
        stringbuilder.append(contactsCloseTag);
        return stringbuilder.toString();
    }
}
