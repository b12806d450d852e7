/*
 * Robolectric tests for MainActivity's status toggle and its settings button. Each test gets a new
 * controller that has already run through setup. Tapping txtStatus flips called_name_status in the
 * default SharedPreferences and starts or stops CallDetectService. The label is read from the
 * saved value when the activity resumes.
 */
package com.tc.Turecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sloosemobile_truecaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * JUnit creates the test class anew for each test, so each test gets a fresh activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * Found once and reused, since pausing and resuming keep the same view.
     */
    private final TextView status = controller.get().findViewById(R.id.txtStatus);

    @Test
    public void tappingTheStatusSwitchesCallerNameAndItsService() {
        // With nothing saved, the status starts as OFF.
        assertEquals("OFF", status.getText().toString());

        status.performClick();
        assertEquals("ON", status.getText().toString());
        assertTrue(preferences.getBoolean("called_name_status", false));
        // Switching on must start CallDetectService, and switching off must stop it.
        assertEquals(CallDetectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        status.performClick();
        assertEquals("OFF", status.getText().toString());
        assertFalse(preferences.getBoolean("called_name_status", true));
        assertEquals(CallDetectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void statusShowsTheSavedSettingAgainOnResume() {
        preferences.edit().putBoolean("called_name_status", true).commit();
        // The preference is changed behind the activity's back. Only the resume can bring the
        // label up to date.
        controller.pause().resume();
        assertEquals("ON", status.getText().toString());
    }

    @Test
    public void settingsOpensTheSettingsScreen() {
        controller.get().findViewById(R.id.btnSettings).performClick();
        // The button opens the CallerNameTalker settings screen and no other.
        assertEquals(CallerNameTalker.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
