package unnamed;

import android.os.Looper;

class ConnectionStartTask implements Runnable {
    final SmsCodeObserver connector;

    ConnectionStartTask(SmsCodeObserver smscodeobserver) {
        connector = smscodeobserver;
    }

    public void run() {
    	// Prepares a looper so the status fetch can create Handlers on this worker thread.
    	Looper.prepare();
        connector.register.fetchRegistrationStatus();
    }
}
