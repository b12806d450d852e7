package com.tc.Turecontact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start, kept out of the test run: launches MainActivity under Robolectric as Android does
// (create, start, resume) and prints each visible text of its screen in order.
// Run it with: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // visible() attaches the window, so the decor view holds the laid-out screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        print(activity.getWindow().getDecorView());
    }

    private void print(View view) {
        // Invisible and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their text is printed too.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
