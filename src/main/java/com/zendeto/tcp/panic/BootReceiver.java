/*
 * Broadcast receiver whose onReceive is empty, so every broadcast delivered to it is accepted and
 * ignored.
 */
package com.zendeto.tcp.panic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
