package unnamed;

import org.jivesoftware.smack.packet.Message;

/**
 * Receives each message that MessageReceiver collects.
 */
public interface MessageListener {
	public void onMessage(Message message);
}
