/*
 * On each broadcast it receives, stops an ordered broadcast from reaching lower-priority
 * receivers, then launches ISafeMainActivity with NEW_TASK, which a receiver's non-Activity
 * context needs, and keeps it out of recents.
 */
package com.zendeto.tcp.panic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendeto.tcp.ISafeMainActivity;

public class Startup extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent arg1) {
        abortBroadcast();
        Intent startActivity = new Intent();
        startActivity.setClass(context, ISafeMainActivity.class);
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(startActivity);
    }
}
