/*
 * Shows the main screen with an ON/OFF switch for the caller announcement and a button to the
 * settings screen. The switch state lives in the "called_name_status" shared preference; tapping
 * it flips that value, saves it, updates the label and background, and starts or stops
 * CallDetectService to match. onResume re-reads the preference so the label follows changes made
 * elsewhere. onCreate also loads a native ad into the layout and requests an interstitial ad.
 */
package com.tc.Turecontact;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.sloosemobile_truecaller.R;

public class MainActivity extends Activity {
    boolean callerNameStatus;
    SharedPreferences preferences;
    TextView txtStatus, txtLogo, txtInfo, btnSettings;
    Typeface boldTypeface, regularTypeface;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it; the theme is likewise set before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // HONEYCOMB is API 11, so Holo Light is applied on API 12 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            setTheme(android.R.style.Theme_Holo_Light);
        }
        setContentView(R.layout.activity_splash);

        // Fonts load from the app's assets folder; if a file is missing, createFromAsset throws
        // and onCreate fails.
        boldTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/HelveticaNeue-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/HelveticaNeue.ttf");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        callerNameStatus = getCallerNameStatus();

        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtLogo = (TextView) findViewById(R.id.txtLogo);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtLogo.setTypeface(boldTypeface);
        txtInfo.setTypeface(boldTypeface);

        btnSettings = (TextView) findViewById(R.id.btnSettings);
        // The label only mirrors the stored value here; opening the screen neither starts nor
        // stops the service.
        if (callerNameStatus) {
            txtStatus.setText("ON");
            txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
        } else {
            txtStatus.setText("OFF");
            txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);

        }
        txtStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference write, label and service call change together, so the stored
                // value, the display and the running service stay in step.
                Intent intent = new Intent(MainActivity.this, CallDetectService.class);
                if (callerNameStatus) {
                    callerNameStatus = false;
                    saveBoolean("called_name_status", callerNameStatus);
                    txtStatus.setText("OFF");
                    txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);
                    stopService(intent);
                } else {
                    callerNameStatus = true;
                    saveBoolean("called_name_status", callerNameStatus);
                    txtStatus.setText("ON");
                    txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);

                    startService(intent);

                }
            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CallerNameTalker.class);
                startActivity(intent);
            }
        });
        NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView);
// Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .build();
// Load ads into the native express ad view
        mAdView.loadAd(adRequest);
        // The interstitial is only loaded here; its unit ID must be set before loadAd.
        mInterstitialAd = new InterstitialAd(this);

// Set the ad unit ID for the interstitial ad
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interestrial_ad));

        AdRequest mAdRequest = new AdRequest.Builder()
                .build();

// Load ads into Interstitial Ads
        mInterstitialAd.loadAd(mAdRequest);
    }

    private boolean getCallerNameStatus() {
        return preferences.getBoolean("called_name_status", false);
    }


    private void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is stored before the service call that follows
        // in the click handler.
        editor.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading here keeps the local flag and label in step with the stored value after
        // returning from another screen.
        callerNameStatus = getCallerNameStatus();
        if (callerNameStatus) {
            txtStatus.setText("ON");
            txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
        } else {
            txtStatus.setText("OFF");
            txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);

        }
    }


}
