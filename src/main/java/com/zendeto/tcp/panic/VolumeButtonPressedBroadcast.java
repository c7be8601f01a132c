/*
 * Turns a sustained stream of received broadcasts into a panic trigger: a broadcast sets a static
 * flag and starts a shared 500 ms timer if none runs, and each tick counts itself when the flag
 * was set, then clears it. A tick that finds no broadcast since the previous one stops the timer
 * and resets the count; fifteen counted ticks in a row open CounterActivity when regstatus is true
 * in MyPref, then stop the timer as well.
 */
package com.zendeto.tcp.panic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendeto.tcp.CounterActivity;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeButtonPressedBroadcast extends BroadcastReceiver {
    /**
     * The first tick runs at once and later ticks come 500 ms apart, so broadcasts must keep
     * arriving from tick 0 through tick 14, about 7 seconds.
     */
    final int MAX_ITERATION = 15;
    public static boolean sIsReceived;
    public static boolean sIsAppWorkFinished = true;
    public static int sCount;
    GPSTracker gps;

    public static Timer sTimer = null;

    @Override
    public void onReceive(final Context context, Intent intent) {
        sIsReceived = true;
        // A running timer is reused rather than restarted, so later broadcasts only set the flag;
        // sIsAppWorkFinished being false also keeps a new timer from starting.
        if (sTimer == null && sIsAppWorkFinished) {
            sTimer = new Timer();
            sTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    System.out.println(sTimer.toString());
                    /**
                     * if BroadcastReceiver's onRecive method is called counter should be updated
                     * and sIsReceived will be reseted to false
                     */
                    if (sIsReceived) {
                        sCount++;
                    } else {
                        //cancel the timer if broadcast does't called
                        cancel();
                        sTimer.cancel();
                        sTimer.purge();
                        sTimer = null;
                        sCount = 0;
                    }
                    //cancel the timer and call the counter activity
                    if (sCount >= MAX_ITERATION) {
                        cancel();
                        SharedPreferences pref = AccessVariable.getAppContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        boolean appstatus = pref.getBoolean("regstatus", false);
                        if (appstatus){
                            /*Emergency details are present*/
                            StartPanicAlert(context);
                        }

                        sTimer.cancel();
                        sTimer.purge();
                        sTimer = null;
                        sCount = 0;
                    }
                    //reset the flag on every tick; the next broadcast sets it again
                    sIsReceived = false;
                }
            }, 0, 500);
        }
    }

    private void StartPanicAlert(Context context) {

                        Intent counterIntent = new Intent(context.getApplicationContext(), CounterActivity.class);
                        counterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(counterIntent);
    }

}
