/*
 * Background job started by RegisterClickListener. On an emulator it has the register screen fetch
 * registration status; otherwise it calls runSendWelcome on that screen.
 */
package unnamed;

import android.os.Looper;

import cn.melleza.system.AvataApplication;
import cn.melleza.view.Register;

class RegisterCheckTask implements Runnable {
    final RegisterClickListener owner;

    RegisterCheckTask(RegisterClickListener registerclicklistener) {
        owner = registerclicklistener;
    }

    public void run() {
    	Looper.prepare();
        if (AvataApplication.getInstance().isEmulator()) {
        	owner.register.fetchRegistrationStatus();
        } else {
            Register.runSendWelcome(owner.register);
        }
    }
}
