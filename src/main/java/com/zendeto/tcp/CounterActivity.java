/*
 * Runs a countdown from seven while the phone vibrates. The user can stop it with the cancel
 * button or Back, and each of those passes 0 to the application's notificationClickedValue. If the
 * countdown runs out, the screen closes, GPSTracker is started, and the application receives 1 and
 * shows a notification. Of the Google API client callbacks, onConnected only logs and the rest are
 * empty.
 */
package com.zendeto.tcp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zendeto.tcp.panic.AccessVariable;
import com.zendeto.tcp.panic.CountDownAnimation;
import com.zendeto.tcp.panic.GPSTracker;

public class CounterActivity extends Activity implements CountDownAnimation.CountDownListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private CountDownAnimation countDownAnimation;
    private TextView secondTextView;
    private TextView alertView;
    Vibrator mobileVibrator;
    GPSTracker gps;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        mobileVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        secondTextView = (TextView) findViewById(R.id.secondTextView);
        alertView = (TextView) findViewById(R.id.panicAlertView);
        gps = new GPSTracker(getApplicationContext());
        // init count down animation
        initCountDownAnimation();
        // The pattern alternates off and on times in milliseconds: wait 0, vibrate 100, pause 0. A
        // repeat index of 0 loops it from the start, so the buzz continues until cancelVibrator or
        // onBackPressed cancels it.
        long[] pattern = { 0, 100,0 };
        mobileVibrator.vibrate(pattern, 0);
        startCountDownAnimation();
        cancelButton =(Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountDownAnimation();
                cancelVibrator();
                finish();
            }
        });
    }
    private void initCountDownAnimation() {
        // The countdown draws into secondTextView and reports its end to onCountDownEnd through
        // this listener.
        countDownAnimation = new CountDownAnimation(secondTextView, getStartCount());
        countDownAnimation.setCountDownListener(this);
    }
    private void startCountDownAnimation() {
        // scale animation
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // alpha animation
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // add to animation set
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // The set shrinks the text about its own centre to zero size while fading it out; the
        // false argument lets each child keep its own interpolator.
        countDownAnimation.setAnimation(animationSet);
        // Sets the same start count that initCountDownAnimation passed to the constructor.
        countDownAnimation.setStartCount(getStartCount());
        countDownAnimation.start();
    }

    /**
     * Used by the cancel button and by Back: it passes 0 to the application, then cancels the
     * countdown.
     */
    private void cancelCountDownAnimation() {
       ((AccessVariable)this.getApplication()).notificationClickedValue(0);
        countDownAnimation.cancel();
    }
    /**
     * The countdown always starts at 7.
     */
    private int getStartCount() {
        return 7;
    }
    @Override
    public void onCountDownEnd(CountDownAnimation animation) {
        // Stops the buzz and closes the screen before tracking starts. finish only schedules the
        // close, so the calls below still run.
        cancelVibrator();
        finish();
        gps.GPSTrackerGetLocation();
        gps.startUp();
        ((AccessVariable)this.getApplication()).notificationClickedValue(1);
        ((AccessVariable)this.getApplication()).showNotification();
    }

    @Override
    public void onBackPressed() {
        cancelCountDownAnimation();
        if (mobileVibrator != null) {
            mobileVibrator.cancel();
        }
        finish();
    }

    public void cancelVibrator() {
        if (mobileVibrator != null) {
            mobileVibrator.cancel();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only logs; the other Google API client callbacks do nothing.
        System.out.println("connected");
    }
    @Override
    public void onConnectionSuspended(int i) {
    }

    public void onResult(R result) {
    }
}
