/*
 * Runnable that posts an empty message with code 0 to the conversation's handler, so the work
 * happens on that handler's thread.
 */
package unnamed;

import cn.melleza.view.Conversation;

public class ConversationRefresher implements Runnable {

    final Conversation conversation;

    public ConversationRefresher(final Conversation cv) {
        super();
        this.conversation = cv;
    }
    
    public void run() {
        Conversation.getHandler(this.conversation).sendMessage(Conversation.getHandler(this.conversation).obtainMessage(0));
    }
}
