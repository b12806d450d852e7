/*
 * Robolectric tests for the CallerNameTalker settings screen that click its rows, checkboxes,
 * dialogs and menu items, then check the visible status text, the saved default SharedPreferences,
 * started or stopped CallDetectService intents, started activities and the fragment's voice. Every
 * click idles the main looper, so posted work and dialogs are in place before the assertions.
 * After a theme change the fragment is looked up again, because the change rebuilds the screen.
 */
package com.tc.Turecontact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.contacts.ContactsStandIn;
import com.sloosemobile_truecaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallerNameTalkerTest {
    /**
     * Both the share text and the review intent must carry exactly this page.
     */
    private static final String PLAY_PAGE = "https://play.google.com/store/apps/details?id=com.sloosemobile_truecaller";
    /**
     * Used only to ask whether any receiver is registered for incoming SMS.
     */
    private static final Intent SMS_RECEIVED = new Intent("android.provider.Telephony.SMS_RECEIVED");
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private CallerNameTalker activity;

    private void open() {
        // setup() runs create, start, resume and visible, so the fragment's views and its voice
        // exist on return.
        activity = Robolectric.buildActivity(CallerNameTalker.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Without idling, dialogs, toasts and service intents posted by the click would not yet be
        // visible to the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CallerNameTalker.PlaceholderFragment fragment() {
        // Looked up on every call, not cached, because a theme change replaces the fragment.
        return (CallerNameTalker.PlaceholderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int background(View view) {
        // This assumes a plain color background; any other drawable makes the cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private void assertService(Intent intent) {
        // Compares only the component's class name, which is enough to tell CallDetectService
        // intents apart.
        assertEquals(CallDetectService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void callerNameRowAndCheckboxSwitchItAndCallDetection() {
        open();
        // Tapping the row and tapping the checkbox must both switch the same setting, and each
        // switch starts or stops call detection.
        click(R.id.layCallNameStatus);
        assertEquals("caller name is on", text(R.id.callNameStatus));
        assertTrue(preferences.getBoolean("called_name_status", false));
        assertService(shadowOf(app).getNextStartedService());

        click(R.id.btnDetectOnOff);
        assertEquals("caller name is off", text(R.id.callNameStatus));
        assertFalse(preferences.getBoolean("called_name_status", true));
        assertService(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void smsSenderNameRowAndCheckboxRegisterAndUnregisterTheSmsReceiver() {
        // An empty provider, so the sender has no contact name.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        // CallHelper.tts is static and may hold a voice from an earlier test. Clearing it checks
        // that the screen's SMS handling works without the service's voice.
        CallHelper.tts = null;  // no call service has started
        open();
        click(R.id.laySmsNameStatus);
        assertEquals("SMS sender name is on", text(R.id.senderNameStatus));
        assertTrue(preferences.getBoolean("sms_name_status", false));
        assertTrue(shadowOf(app).hasReceiverForIntent(SMS_RECEIVED));
        CallDetectServiceTest.receiveSms("See you");
        // The toast still appears when the voice is missing.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("=See you\n"));

        shadowOf(activity).clickMenuItem(R.id.action_themes);  // the replaced screen takes its receiver with it
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Switching off from the rebuilt screen must still leave no SMS receiver registered.
        click(R.id.btnSMSOnOff);
        assertEquals("SMS sender name is off", text(R.id.senderNameStatus));
        assertFalse(preferences.getBoolean("sms_name_status", true));
        assertFalse(shadowOf(app).hasReceiverForIntent(SMS_RECEIVED));
    }

    @Test
    public void smsReadRowAndCheckboxSwitchIt() {
        open();
        // This setting only changes its label and preference; no service or receiver is involved.
        click(R.id.laySmsReadStatus);
        assertEquals("SMS read is on", text(R.id.smsReadStatus));
        assertTrue(preferences.getBoolean("read_sms_status", false));

        click(R.id.btnSMSContOnOff);
        assertEquals("SMS read is off", text(R.id.smsReadStatus));
        assertFalse(preferences.getBoolean("read_sms_status", true));
    }

    @Test
    public void messageDialogsShowTheSavedTextThenOkSavesAndCancelKeepsIt() {
        preferences.edit().putString("BeforeMessage", "Call from").putString("AfterMessage", "now").commit();
        open();
        click(R.id.layMsgBefore);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText message = dialog.findViewById(R.id.txtMessage);
        // The dialog opens filled with the saved text.
        assertEquals("Call from", message.getText().toString());
        message.setText("Here is");
        dialog.findViewById(R.id.btnOk).performClick();
        // OK stores the edited text under BeforeMessage.
        assertEquals("Here is", preferences.getString("BeforeMessage", null));

        click(R.id.layMsgAfter);
        dialog = ShadowDialog.getLatestDialog();
        message = dialog.findViewById(R.id.txtMessage);
        assertEquals("now", message.getText().toString());
        message.setText("calling");
        // Cancel closes the dialog and leaves the saved AfterMessage unchanged, although the field
        // was edited.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("now", preferences.getString("AfterMessage", null));
    }

    @Test
    public void speedAndPitchChoicesAreToastedSavedSetOnTheVoiceAndRestartCallDetection() {
        // Call detection is on, so each voice change should restart the service to pick up the new
        // setting.
        preferences.edit().putBoolean("called_name_status", true).putInt("voice_speed", 0).putInt("voice_pitch", 0).commit();
        open();
        Bundle voice = ReflectionHelpers.getField(fragment().tts, "mParams");
        assertEquals(25, voice.getInt("rate"));
        assertEquals(25, voice.getInt("pitch"));
        click(R.id.laySpeed);
        // The list opens with the saved speed, 0, already checked.
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        // Item 3 is labelled "Fast" and is stored as speed 3. The final check shows it gives rate
        // 200, double speed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Voice speed set to : Fast", ShadowToast.getTextOfLatestToast());
        assertEquals(3, preferences.getInt("voice_speed", 0));
        // Stop comes before start, so the restarted service reads the new speed on create.
        assertService(shadowOf(app).getNextStoppedService());
        assertService(shadowOf(app).getNextStartedService());

        click(R.id.layPitch);
        // Item 1 is labelled "Slow" and gives pitch 50, half of normal.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Voice pitch set to : Slow", ShadowToast.getTextOfLatestToast());
        assertEquals(1, preferences.getInt("voice_pitch", 0));
        assertService(shadowOf(app).getNextStoppedService());
        assertService(shadowOf(app).getNextStartedService());

        // The screen's own voice is updated too, not only the service's.
        voice = ReflectionHelpers.getField(fragment().tts, "mParams");
        assertEquals(200, voice.getInt("rate"));
        assertEquals(50, voice.getInt("pitch"));
    }

    @Test
    public void testVoiceSaysHelloBetweenTheMessages() {
        preferences.edit().putString("BeforeMessage", "Hi,").putString("AfterMessage", "there").commit();
        open();
        click(R.id.layTestVoice);
        // The test phrase is the word Hello wrapped by the saved before and after messages, joined
        // by single spaces.
        assertEquals("Hi, Hello there", shadowOf(fragment().tts).getLastSpokenText());
    }

    @Test
    public void shareSendsAndReviewOpensThePlayStorePage() {
        open();
        click(R.id.layShareApp);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is a title line followed by the store page.
        assertEquals("true contact App\n" + PLAY_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.layReviewApp);
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals(PLAY_PAGE, review.getDataString());
    }

    @Test
    public void helpShowsTheHelpTextAndAboutsFeedbackComposesAMail() throws Exception {
        open();
        click(R.id.layHelp);
        assertEquals(activity.getString(R.string.app_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(R.id.layAbout);
        // The first feedback intent names an explicit mail compose component and carries one
        // recipient address.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtFeedback).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Once activities are checked, an intent that no app can handle fails to start. The
        // explicit component is not installed, so only a fallback intent can be recorded.
        shadowOf(app).checkActivities(true);  // no Gmail, but another mail app
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtFeedback).performClick();
        mail = shadowOf(app).getNextStartedActivity();
        // The fallback resolves to the only registered activity that handles mailto.
        assertEquals(mailApp, app.getPackageManager().resolveActivity(mail, 0).getComponentInfo().getComponentName());
    }

    @Test
    public void darkThemeIsSavedAndRebuildsTheScreenAndDialogsThenHomeGoesBack() {
        open();
        assertEquals(Color.WHITE, background(fragment().rootView));
        shadowOf(activity).clickMenuItem(R.id.action_themes);
        // Item 1 selects the dark theme, stored as saved_theme 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, preferences.getInt("saved_theme", 0));
        assertEquals(Color.BLACK, background(fragment().rootView));
        click(R.id.layMsgAfter);
        // Dialogs opened after the change also use the dark background. The message field's parent
        // is the colored layout.
        assertEquals(Color.BLACK, background((View) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage).getParent()));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Home closes this screen instead of opening another.
        assertTrue(activity.isFinishing());
    }
}
