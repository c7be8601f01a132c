/*
 * Counts down in a TextView on a main-thread Handler. start shows the start number at once, then
 * the Runnable reposts itself every second with the next lower number, and cancel removes the
 * pending step.
 */
package com.zendeto.tcp.panic;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows startCount, then one lower number each second with the animation, and calls
 * onCountDownEnd one second after showing 1.
 */
public class CountDownAnimation {

    private TextView mTextView;
    private Animation mAnimation;
    private int mStartCount;
    private int mCurrentCount;
    private CountDownListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            // Example with a start count of 3: 3 shows at 0 s, 2 at 1 s, 1 at 2 s, and
            // onCountDownEnd runs at 3 s. A start count of 0 or less calls the listener straight
            // away.
            if (mCurrentCount > 0) {
                mTextView.setText(String.valueOf(mCurrentCount));
                mTextView.startAnimation(mAnimation);
                mCurrentCount--;
                mHandler.postDelayed(this, 1000);
            } else if (mListener != null) {
                mListener.onCountDownEnd(CountDownAnimation.this);
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        mTextView = textView;
        mStartCount = startCount;
    }

    public void start() {
        // Clears any pending step first, so restarting does not leave two chains counting at once.
        mHandler.removeCallbacks(mCountDown);
        mCurrentCount = mStartCount;
        mCountDown.run();
    }

    public void cancel() {
        mHandler.removeCallbacks(mCountDown);
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    public void setStartCount(int startCount) {
        mStartCount = startCount;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }

    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }
}
