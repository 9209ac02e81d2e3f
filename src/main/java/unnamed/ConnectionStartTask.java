/*
 * Background job that prepares a Looper for its thread, then has the observer's register screen
 * fetch registration status.
 */
package unnamed;

import android.os.Looper;

class ConnectionStartTask implements Runnable {
    final SmsCodeObserver observer;

    ConnectionStartTask(SmsCodeObserver smscodeobserver) {
        observer = smscodeobserver;
    }

    public void run() {
    	Looper.prepare();
        observer.register.fetchRegistrationStatus();
    }
}
