/*
 * Receives XMPP chat messages addressed to a given JID through a Smack packet collector and passes
 * each one to a listener. Before delivery, each message gets a FileMessageExtension parsed from
 * the message's own XML. The collector is made in the constructor from the shared connection, so
 * that connection must already exist. Clearing running stops the loop once the current wait ends.
 */
package unnamed;

import android.util.Log;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.ToContainsFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessageReceiver implements Runnable {
	
	private PacketFilter filter;
	public PacketCollector collector;
	private MessageListener listener;
	public boolean running = true;
	
	public MessageReceiver(String toJid){
		// Lets through only Message packets whose recipient contains toJid.
		filter = new AndFilter(
				new PacketTypeFilter(Message.class),
				new ToContainsFilter(toJid));
		
		Log.e("WinHo-MessageReceiver()", "con == null :"+(XmppConnectionProvider.getInstance().getConnection() == null));
		collector = XmppConnectionProvider.getInstance().getConnection().createPacketCollector(filter);
	}
	
	public void setListener(MessageListener listener){
		this.listener = listener;
	}
	
	@Override
	public void run() {
		Message message;
		Packet packet;
		while( running ){
			// Waits for a packet. When the service stops this receiver, its interrupt ends the wait
			// with null and the cleared running flag ends the loop.
			packet = collector.nextResult(Long.MAX_VALUE);
			if( packet instanceof Message ){
				message = (Message)packet;
				FileMessageExtension fileMsgPacket = new FileMessageExtension(packet.toXML());
				message.addExtension(fileMsgPacket);
				// Messages that arrive while no listener is set are dropped.
				if( listener != null ){
					listener.onMessage(message);
				}
			}
		}
	}
	
}
