/*
 * Forwards each SMS in an SMS_RECEIVED broadcast to the listener set through setListener, as
 * sender address and body. With no listener set, or with any other action, the broadcast is
 * ignored.
 */
package com.calnero.videocon.d2h;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/** Hands each received SMS (sender and text) to the listener, e.g. to read an OTP. */
public class CJRSmsReceiver extends BroadcastReceiver {

    private ResponseCallback listener;

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        // getMessagesFromIntent returns one SmsMessage per PDU, so a multi-part text reaches the
        // listener as several calls, one for each part.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            if (message != null) {
                listener.onSmsReceived(message.getOriginatingAddress(), message.getMessageBody());
            }
        }
    }
}
