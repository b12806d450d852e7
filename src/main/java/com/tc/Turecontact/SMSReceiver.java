/*
 * Announces incoming text messages when the "sms_name_status" preference is on. For each broadcast
 * it unpacks the message parts, resolves the sender to a contact name when one exists, shows a
 * toast with sender, address and text, then speaks through the static engine CallHelper created.
 * The message text itself is read aloud only when "read_sms_status" is also on.
 */
package com.tc.Turecontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.gsm.SmsMessage;
import android.widget.Toast;

import java.util.Locale;

public class SMSReceiver extends BroadcastReceiver {
    private SharedPreferences preferences;
    boolean smsNameStatus;
    String displayName, messageBody;
    boolean smsReadStatus;
    TextToSpeech tts;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences are read on every broadcast, so toggling either setting takes effect on the
        // next message without re-registering the receiver.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        smsNameStatus = getSMSStatus();
        smsReadStatus = getReadSMSStatus();
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        String message = "";
        if (smsNameStatus) {
            if (bundle != null) {
                // Retrieve the SMS Messages received
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                // messageBody starts as a single space and collects the body of every part in
                // order, so a message split over several PDUs is spoken as one text.
                messageBody = " ";
                // For every SMS message received
                for (int i = 0; i < msgs.length; i++) {
                    // Convert Object array
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    // Sender's phone number
                    message += "SMS from " + msgs[i].getDisplayOriginatingAddress();
                    // The contact name replaces the raw address only when a contact matched;
                    // otherwise the address from the message is kept. With several parts, the name
                    // from the last part is the one announced.
                    displayName = msgs[i].getDisplayOriginatingAddress();
                    displayName = getContactName(context, displayName);
                    if (displayName == null)
                        displayName = msgs[i].getDisplayOriginatingAddress();
                    message += ":";
                    message += "Original Address :" + msgs[i].getOriginatingAddress();
                    message += "=";

                    message += msgs[i].getMessageBody().toString();

                    messageBody += msgs[i].getMessageBody().toString();
                    // Newline
                    message += "\n";
                }
                // Display the entire SMS Message
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                if (CallHelper.tts == null)
                    return; // no call service has started yet, so there is no voice
                // QUEUE_FLUSH cuts off whatever the engine was saying, including a caller
                // announcement, and QUEUE_ADD then queues the body behind the sender line so both
                // play in order.
                CallHelper.tts.speak("New Message Received From  " + displayName, TextToSpeech.QUEUE_FLUSH, null);
                if (smsReadStatus) {
                    CallHelper.tts.speak("Message say " + messageBody, TextToSpeech.QUEUE_ADD, null);
                }
            }
        }
    }

    private boolean getSMSStatus() {
        return preferences.getBoolean("sms_name_status", false);
    }

    private boolean getReadSMSStatus() {
        return preferences.getBoolean("read_sms_status", false);
    }

    /**
     * Same PhoneLookup query as CallHelper's: it returns the first matching display name, or null,
     * and closes the cursor in finally.
     */
    public String getContactName(Context context, String number) {
        /// number is the phone number
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return cur.getString(cur
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return null;
    }

    private class MyTTSListener implements
            TextToSpeech.OnInitListener {

        @Override
        public void onInit(int status) {
            switch (status) {
                case TextToSpeech.SUCCESS:
                    tts.setLanguage(Locale.US);
                    break;

                default:
                    break;
            }

        }

    }

}
