/*
 * Announces incoming callers aloud and, when enabled, hooks up an SMS announcer. The constructor
 * reads settings from the default shared preferences and builds one TextToSpeech engine, kept in a
 * static field so SMSReceiver can speak through it too. start registers the call-state listener,
 * the outgoing-call receiver and, if the SMS setting was on at construction, the SMS receiver;
 * stop undoes the same set and shuts the engine down, so start must run before stop. On ringing,
 * the listener looks up the caller's contact name and starts a thread that repeats the
 * announcement until the call is answered or ends.
 */
package com.tc.Turecontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sloosemobile_truecaller.R;

import java.util.Locale;

public class CallHelper {

    private Context ctx;
    private CallStateListener callStateListener;
    private OutgoingReceiver outgoingReceiver;
    /**
     * Read once in the constructor; start and stop both test smsNameStatus, so the SMS receiver is
     * registered and unregistered under the same value even if the preference changes in between.
     */
    boolean smsNameStatus, smsReadStatus;
    private com.tc.Turecontact.SMSReceiver smsReceiver;
    private SharedPreferences preferences;
    private TelephonyManager tm;
    /**
     * Static so SMSReceiver can reach the same engine; it stays null until a CallHelper has been
     * constructed.
     */
    public static TextToSpeech tts;
    Thread myThread = null;
    String[] arr_speed, arr_pitch;
    /**
     * Multipliers where 1.0 is the engine's normal value; the constructor uses them for speech
     * rate and reuses them for pitch, where RATE_HIGH and RATE_VERY_HIGH alone appear.
     */
    private static float RATE_NORMAL = 1.0f;
    private static float RATE_SLOW = 0.5f;
    private static float RATE_VERY_SLOW = 0.25f;
    private static float RATE_FAST = 2.0f;

    private static float RATE_HIGH = 1.5f;
    private static float RATE_VERY_HIGH = 2.0f;
    private static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Looks the number up through the contacts PhoneLookup filter URI and returns the first
     * match's display name, or null when no contact matches. The number is URI-encoded so
     * characters such as + or # stay inside one path segment, and the finally block closes the
     * cursor even after the early return.
     */
    public String getContactName(Context context, String number) {
        /// number is the phone number
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = {ContactsContract.Data._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.Data.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return cur.getString(cur
                        .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return null;
    }

    public CallHelper(Context context) {
        ctx = context;
        arr_speed = ctx.getResources().getStringArray(R.array.arr_speed);
        arr_pitch = ctx.getResources().getStringArray(R.array.arr_pitch);

        callStateListener = new CallStateListener();
        outgoingReceiver = new OutgoingReceiver();
        smsReceiver = new SMSReceiver();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        smsNameStatus = getSMSStatus();
        smsReadStatus = getReadSMSStatus();
        tts = new TextToSpeech(context, new MyTTSListener());
        // The stored index picks a label from arr_speed; e.g. if that entry reads "Slow" the rate
        // becomes 0.5, half the normal speed. A label that matches no case leaves the engine's
        // default rate, and an index outside the array throws ArrayIndexOutOfBoundsException.
        String speed = arr_speed[getVoiceSpeed()];
        if (speed.equals("Very Slow")) {
            tts.setSpeechRate(RATE_VERY_SLOW);
        } else if (speed.equals("Slow")) {
            tts.setSpeechRate(RATE_SLOW);
        } else if (speed.equals("Normal")) {
            tts.setSpeechRate(RATE_NORMAL);
        } else if (speed.equals("Fast")) {
            tts.setSpeechRate(RATE_FAST);
        }

        // Pitch uses the same label scheme with its own array; "Fast" is not checked here, while
        // "High" and "Very High" map to 1.5 and 2.0.
        String pitch = arr_pitch[getVoicePitch()];
        if (pitch.equals("Very Slow")) {
            tts.setPitch(RATE_VERY_SLOW);
        } else if (pitch.equals("Slow")) {
            tts.setPitch(RATE_SLOW);
        } else if (pitch.equals("Normal")) {
            tts.setPitch(RATE_NORMAL);
        } else if (pitch.equals("High")) {
            tts.setPitch(RATE_HIGH);
        } else if (pitch.equals("Very High")) {
            tts.setPitch(RATE_VERY_HIGH);
        }


    }

    private boolean getCallerNameStatus() {
        return preferences.getBoolean("called_name_status", false);
    }

    private boolean getSMSStatus() {
        return preferences.getBoolean("sms_name_status", false);
    }

    private boolean getReadSMSStatus() {
        return preferences.getBoolean("read_sms_status", false);
    }

    private String getAfterMessage() {
        return preferences.getString("AfterMessage", "");
    }

    private String getBeforeMessage() {
        return preferences.getString("BeforeMessage", "");
    }

    /**
     * The default 2 is an index into arr_speed (or arr_pitch below), not a rate value.
     */
    private int getVoiceSpeed() {
        return preferences.getInt("voice_speed", 2);
    }

    private int getVoicePitch() {
        return preferences.getInt("voice_pitch", 2);
    }

    private class MyTTSListener implements
            TextToSpeech.OnInitListener {

        @Override
        public void onInit(int status) {
            switch (status) {
                case TextToSpeech.SUCCESS:
                    // The language is set only once the engine reports success; on any other
                    // status it stays at the engine default.
                    tts.setLanguage(Locale.US);
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * The TelephonyManager is fetched here rather than in the constructor, so stop relies on start
     * having set tm.
     */
    public void start() {
        tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter intentFilter = new IntentFilter(
                "android.intent.action.NEW_OUTGOING_CALL");
        ctx.registerReceiver(outgoingReceiver, intentFilter);

        if (smsNameStatus) {
            IntentFilter smsFilter = new IntentFilter(SMS_RECEIVED);
            ctx.registerReceiver(smsReceiver, smsFilter);
        }
    }

    public void stop() {
        // unregister PhoneStateListener
        tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

        // unregister NewOutgoingCallReceiver
        ctx.unregisterReceiver(outgoingReceiver);
        if (smsNameStatus) {
            ctx.unregisterReceiver(smsReceiver);
        }

        // stop followed by shutdown silences any announcement in progress and releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    public class OutgoingReceiver extends BroadcastReceiver {
        public OutgoingReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {


        }

    }

    // Repeats the caller announcement every five seconds until interrupted
    private class RepeatThread implements Runnable {
        private String contactName;

        public RepeatThread(final String contactName) {
            this.contactName = contactName;
        }

        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                if (contactName != null) {
                    String text = getBeforeMessage() + " " + contactName + " " + getAfterMessage();
                    // QUEUE_FLUSH drops any utterance still queued, so each repeat replaces the
                    // previous one instead of piling up. The before and after texts are re-read on
                    // every pass, so edits show on the next repeat; e.g. before text "Call from"
                    // and an empty after text give "Call from <name> ".
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);

                } else {
                    // A null name, meaning no contact matched, is announced with the literal words
                    // NO NUMBER in its place.
                    String text = getBeforeMessage() + " " + "NO NUMBER" + " " + getAfterMessage();
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
                try {
                    // An interrupt during sleep throws and clears the interrupt flag, so the break
                    // is what ends the loop; without it the while test would see a cleared flag
                    // and keep repeating.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

    }

    private class CallStateListener extends PhoneStateListener {
        @SuppressWarnings("static-access")
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // A number with no matching contact gives null here, which the thread turns
                    // into NO NUMBER.
                    String contactName = getContactName(ctx, incomingNumber);

                    // Each ringing event creates a new thread and replaces the myThread reference.
                    myThread = new Thread(new RepeatThread(contactName));
                    try {
                        myThread.start();
                    } catch (Exception e) {

                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (myThread != null) {
                        try {
                            // Interrupting ends the repeat loop, then killProcess ends the app's
                            // own process, which stops every thread, listener and the speech
                            // engine in it; the catch ignores any exception from either call.
                            myThread.interrupt();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } catch (Exception e) {

                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Answering the call ends the announcement the same way as the call going
                    // idle.
                    if (myThread != null) {
                        try {
                            myThread.interrupt();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } catch (Exception e) {

                        }
                    }
                    break;
            }
        }
    }

}
