/*
 * Saves the device id once the source returns one that is neither empty nor "0"; otherwise reposts
 * itself after its period so the check repeats.
 */
package app.schedule;

import android.os.Handler;
import android.text.TextUtils;

import app.startup.DeviceIdStore;

import util.Logger;

public class DeviceIdTask extends ScheduledTask {
    public DeviceIdTask(Handler handler, long initialDelay, long period) {
        super(handler, initialDelay, period);
    }

    @Override
    public void run() {
        String did = DeviceIdStore.source().getDeviceId();
        if (TextUtils.isEmpty(did) || "0".equals(did)) {
            scheduleAfter(getPeriod());
            Logger.log("[DeviceIdTask] did is null, continue check.");
        } else {
            DeviceIdStore.store().saveDeviceId(did);
            Logger.log("[DeviceIdTask] did is " + did);
        }
    }
}
