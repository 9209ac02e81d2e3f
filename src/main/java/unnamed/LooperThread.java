/*
 * Starts a low-priority thread that runs a Looper, and blocks the constructor until that thread
 * has created it, so getLooper returns a non-null looper once construction ends. The wait and
 * notify use one lock shared by all instances, and the loop runs until quitLooper is called.
 */
package unnamed;

import android.os.Looper;

public class LooperThread implements Runnable {

    private Looper _looper;
    private static final Object _lock = new Object();

    public LooperThread(final String threadName) {
        Thread thread = new Thread(null, this, threadName);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        synchronized (LooperThread._lock) {
            // Rechecks the field after each wake-up, since the shared lock can also be notified by
            // another instance's thread.
            while (this._looper == null) {
                try {
                    LooperThread._lock.wait();
                }
                catch (InterruptedException ex) {
                    // An interrupt is printed and the wait continues.
                    ex.printStackTrace();
                }
            }
        }
    }

    public Looper getLooper() {
        return this._looper;
    }

    public void quitLooper() {
    	this._looper.quit();
    }

    public void run() {
        synchronized (LooperThread._lock) {
            Looper.prepare();
            this._looper = Looper.myLooper();
            LooperThread._lock.notifyAll();
        }
        Looper.loop();
    }
}
