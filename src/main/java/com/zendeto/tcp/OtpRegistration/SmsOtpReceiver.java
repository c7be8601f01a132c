package com.zendeto.tcp.OtpRegistration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS_RECEIVED, takes the 4-digit OTP from "Your TCP OTP is NNNN" and forwards it as a
 * local Intent.ACTION_SEND broadcast with extra "OTP" (read by IsafeOtpActivity.MessageReceiver).
 */
public class SmsOtpReceiver extends BroadcastReceiver {

    private static final Pattern OTP_PATTERN = Pattern.compile("OTP is (\\d{4})");

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher matcher = OTP_PATTERN.matcher(message.getMessageBody());
            if (matcher.find()) {
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent(Intent.ACTION_SEND).putExtra("OTP", matcher.group(1)));
            }
        }
    }
}
