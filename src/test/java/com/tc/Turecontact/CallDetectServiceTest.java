/*
 * Robolectric tests that drive CallDetectService through simulated phone states and SMS broadcasts
 * and read back what the shared CallHelper.tts voice said. Every test starts with one contact,
 * Alice at 5551234. Speech for a ringing call comes from a background thread, so call tests poll
 * with awaitSpoken, and the @After hook ends any call still ringing. SMS tests run synchronously
 * because receiveSms idles the main looper. Settings are written to the default SharedPreferences
 * before startService when they must be read at create time.
 */
package com.tc.Turecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallDetectServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Setting call states on this shadow is how each test reaches CallHelper's phone-state
     * handling.
     */
    private final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    private ServiceController<CallDetectService> service;

    /**
     * Runs before each test, so every lookup for 5551234 finds Alice unless a test registers a
     * fresh, empty provider.
     */
    @Before
    public void addContact() {
        ContentValues contact = new ContentValues();
        contact.put(PhoneLookup.DISPLAY_NAME, "Alice");
        contact.put(PhoneLookup.NUMBER, "5551234");
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY)
                .insert(ContactsContract.Contacts.CONTENT_URI, contact);
    }

    /**
     * A ringing call leaves CallHelper's announcement thread looping. Going idle and joining for
     * up to a second keeps that thread from speaking into the next test's list.
     */
    @After
    public void endCall() throws InterruptedException {
        if (service != null && service.get().callHelper.myThread != null) {
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
            service.get().callHelper.myThread.join(1000);
        }
    }

    /**
     * create() runs only onCreate, which is where CallHelper starts and reads the saved voice
     * settings.
     */
    private void startService() {
        service = Robolectric.buildService(CallDetectService.class).create();
    }

    /**
     * Polls every 20 ms for up to 8 seconds. On timeout it still returns the shorter list, so the
     * caller's assertion fails showing what was actually spoken.
     */
    private static List<String> awaitSpoken(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (shadowOf(CallHelper.tts).getSpokenTextList().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return shadowOf(CallHelper.tts).getSpokenTextList();
    }

    @Test
    public void ringingSaysTheCallersNameBetweenTheMessagesEveryFiveSeconds() throws InterruptedException {
        preferences.edit().putString("BeforeMessage", "Call from").putString("AfterMessage", "now").commit();
        startService();
        // The dashed number still matches the stored 5551234 because ContactsStandIn compares
        // numbers with PhoneNumberUtils.compare.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555-1234");
        // The spoken line is the before message, the name and the after message joined by spaces.
        // The 8-second wait leaves room for the second repetition.
        assertEquals(Arrays.asList("Call from Alice now", "Call from Alice now"), awaitSpoken(2));
    }

    @Test
    public void ringingFromANumberNoContactHoldsSaysNoNumber() throws InterruptedException {
        startService();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5559999");
        // Neither message is saved here, so the expected text keeps a space on each side.
        assertEquals(Arrays.asList(" NO NUMBER "), awaitSpoken(1));
    }

    @Test
    public void theSavedSpeedAndPitchAreSetOnTheVoice() {
        preferences.edit().putInt("voice_speed", 1).putInt("voice_pitch", 3).commit();
        startService();
        // TextToSpeech keeps rate and pitch in mParams as hundredths, so 50 means half speed and
        // 150 means one and a half.
        Bundle voice = ReflectionHelpers.getField(CallHelper.tts, "mParams");
        assertEquals(50, voice.getInt("rate"));
        assertEquals(150, voice.getInt("pitch"));

        // The voice settings are applied only on create, so the service is destroyed and created
        // again before the new values are checked.
        service.destroy();
        preferences.edit().putInt("voice_speed", 0).putInt("voice_pitch", 0).commit();
        startService();
        voice = ReflectionHelpers.getField(CallHelper.tts, "mParams");
        // Speed 0 and pitch 0 both map to 25, a quarter of normal.
        assertEquals(25, voice.getInt("rate"));
        assertEquals(25, voice.getInt("pitch"));
    }

    @Test
    public void answeringOrEndingTheCallStopsTheAnnouncementAndEndsTheProcess() throws InterruptedException {
        startService();
        // The same sequence runs once for answering the call and once for hanging up.
        for (int state : new int[] {TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE}) {
            // Clearing the kill record keeps the first pass's kill from satisfying the second
            // pass's assertion.
            ShadowProcess.clearKilledProcesses();
            // Waits for exactly one new utterance. For example, with 1 line already spoken it
            // waits for 2.
            int spoken = shadowOf(CallHelper.tts).getSpokenTextList().size() + 1;
            phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
            awaitSpoken(spoken);
            Thread announcement = service.get().callHelper.myThread;
            phone.setCallState(state);
            announcement.join(1000);
            assertFalse(announcement.isAlive());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            // The count staying at the awaited value shows nothing more was said after the state
            // change.
            assertEquals(spoken, shadowOf(CallHelper.tts).getSpokenTextList().size());
        }
    }

    // One SMS-DELIVER PDU a part from 5551234 with a UCS-2 body: no SMSC, sender in nibble-swapped digits, time stamp, length
    static void receiveSms(String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // UTF-16BE uses two bytes per character, so "See you" gives 14 body bytes, and that
            // count becomes the last header byte.
            byte[] text = parts[i].getBytes(StandardCharsets.UTF_16BE);
            byte[] header = {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x08,
                    0x62, 0x21, 0x01, 0x21, 0x00, 0x00, 0x00, (byte) text.length};
            pdus[i] = Arrays.copyOf(header, header.length + text.length);
            System.arraycopy(text, 0, pdus[i], header.length, text.length);
        }
        // Each part is a separate PDU in the "pdus" extra, so a multi-part message reaches the
        // receiver as one broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
        // Idling the main looper delivers the broadcast before receiveSms returns, so callers can
        // assert right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsWithSenderNameOnToastsItAndSaysTheSenderThenTheBodyWhenSmsReadIsOn() {
        preferences.edit().putBoolean("sms_name_status", true).commit();
        startService();
        receiveSms("See you");
        // Only the end of the toast is fixed; the part before "=" is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("=See you\n"));
        assertEquals(Arrays.asList("New Message Received From  Alice"), shadowOf(CallHelper.tts).getSpokenTextList());

        // read_sms_status is set after the service started and still takes effect, so it is read
        // when each SMS arrives.
        preferences.edit().putBoolean("read_sms_status", true).commit();
        receiveSms("At six");
        // The sender line is spoken again, and the body follows it with two spaces after "say".
        assertEquals(Arrays.asList("New Message Received From  Alice", "New Message Received From  Alice", "Message say  At six"),
                shadowOf(CallHelper.tts).getSpokenTextList());

        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);  // no contacts now
        // With no contacts the sender is spoken as the bare number, and the two parts are joined
        // in order.
        receiveSms("See you ", "at six");
        assertEquals(Arrays.asList("New Message Received From  5551234", "Message say  See you at six"),
                shadowOf(CallHelper.tts).getSpokenTextList().subList(3, 5));
    }

    @Test
    public void smsWithSenderNameOffSaysNothing() {
        preferences.edit().putBoolean("read_sms_status", true).commit();
        startService();
        receiveSms("See you");
        // With the sender name off nothing is spoken, even though SMS reading is on.
        assertTrue(shadowOf(CallHelper.tts).getSpokenTextList().isEmpty());
    }

    @Test
    public void stoppingTheServiceUnregistersItsListenersAndShutsTheVoiceDown() {
        preferences.edit().putBoolean("sms_name_status", true).commit();
        startService();
        service.destroy();
        // Both the SMS receiver and the phone-state listening must be gone. The ringing below
        // checks the phone state.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(CallHelper.tts).isShutdown());
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // A ring after destroy must not start a new announcement thread.
        assertNull(service.get().callHelper.myThread);
    }
}
