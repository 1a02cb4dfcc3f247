package scot.wings.android.wings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM push messages and hands them to GcmIntentService, holding a wake lock meanwhile.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Same intent, extras and all, is redirected to the service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // startWakefulService holds a wake lock until the service completes this intent; the tests
        // check it is released.
        startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
    }
}
