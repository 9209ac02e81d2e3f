/*
 * Keeps ListenerCallback objects, each at most once, and calls refresh on every one in order of
 * registration when notifyListeners runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ListenerRegistry {
  public ArrayList listeners = new ArrayList();

  public void notifyListeners() {
    for (Iterator ite = this.listeners.iterator(); ite.hasNext(); ) {
      ((ListenerCallback)ite.next()).refresh();
    }
  }

  public void addListener(ListenerCallback callback) {
    if (!this.listeners.contains(callback))
      this.listeners.add(callback);
  }
}
