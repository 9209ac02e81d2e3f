/*
 * Runs the SMS handling of the receiver's owner on a worker thread. It prepares a Looper first so
 * that code can create handlers; Looper.prepare throws if the thread already has one.
 */
package unnamed;

import android.os.Looper;

import cn.melleza.view.Register;

public class SmsReceiverRunnable implements Runnable {

    final Register.SMSReceiver receiver;

    public SmsReceiverRunnable(Register.SMSReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.receiver.owner.handleReceivedSms();
    }

}
