/*
 * Builds the settings screen for spoken caller and SMS sender announcements. The activity hosts
 * one fragment and keeps the light or dark theme in the static SELECTED_THEME. That value is
 * loaded from default shared preferences before the fragment is added, and the fragment reads it
 * when inflating its layout; picking a theme saves it and swaps in a fresh fragment. The fragment
 * restores three switches, two message texts and speed and pitch indices from the same
 * preferences, configures a TextToSpeech engine, and only then attaches listeners that save
 * changes, start or stop CallDetectService and register or unregister an SMSReceiver. Ads are
 * loaded by the fragment into static fields that the activity's back-key handler reads.
 */
package com.tc.Turecontact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sloosemobile_truecaller.R;

import java.util.Locale;

/**
 * Hosts the settings fragment, the theme picker in the options menu and the interstitial shown on
 * the back key.
 */
public class CallerNameTalker extends FragmentActivity {
	
	/**
	 * The two theme constants equal positions in theme_items, so the dialog position stored by
	 * saveTheme can be compared directly against them.
	 */
	public static int WHITE_THEME = 0;
	public static int BLACK_THEME = 1;
	/**
	 * Static so the nested fragment, which holds no other reference to the choice, can read it;
	 * overwritten in onCreate from preferences.
	 */
	public static int SELECTED_THEME = WHITE_THEME;
	
	
	SharedPreferences myPreferences;
	
	/**
	 * Order must match the constants: position 0 is WHITE_THEME and position 1 is BLACK_THEME.
	 */
	CharSequence[] theme_items = {"Light","Dark"};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied only above API level 11; setTheme has to run before setContentView for the
		// inflated layout to use it.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			setTheme(android.R.style.Theme_Holo_Light);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		setContentView(R.layout.activity_caller_name);
		// Preferences must be assigned here because getSavedTheme two lines below reads them.
		myPreferences = PreferenceManager.getDefaultSharedPreferences(CallerNameTalker.this);
		PlaceholderFragment myFragment = new PlaceholderFragment();
		// Set before the transaction runs, since the fragment's onCreateView executes later and
		// picks its layout from this value.
		SELECTED_THEME = getSavedTheme();
		getSupportFragmentManager().beginTransaction().add(R.id.container, myFragment).commit();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.caller_name, menu);
		return true;
	}
	
	private int getSavedTheme(){
		// Returns WHITE_THEME when nothing has been saved yet.
		return myPreferences.getInt("saved_theme", WHITE_THEME);
	}
	/**
	 * commit writes synchronously; the stored int is the dialog position, which doubles as the
	 * theme constant.
	 */
	private void saveTheme(int theme){
		Editor edit = myPreferences.edit();
		edit.putInt("saved_theme", theme);
		edit.commit();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_themes) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CallerNameTalker.this);
			builder.setTitle("Select Theme");
			// Passing SELECTED_THEME as the checked position preselects the current theme row.
			builder.setSingleChoiceItems(theme_items, SELECTED_THEME, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Saving the raw position works only while theme_items stays aligned with the
					// constants, so getSavedTheme returns a valid theme on the next launch.
					saveTheme(item);
					
					if( theme_items[item].equals("Light"))
						SELECTED_THEME = WHITE_THEME;
					else if( theme_items[item].equals("Dark"))
						SELECTED_THEME = BLACK_THEME;
					
					// Replacing the fragment destroys the old one, whose onDestroy releases its
					// own speech engine and receiver, while the new one inflates the layout for
					// the new theme and rereads every preference.
					getSupportFragmentManager().beginTransaction()
					  .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					  .replace(R.id.container, new PlaceholderFragment())
					  .commit();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		// The up button calls onBackPressed directly, so it does not go through onKeyDown and
		// never shows the interstitial.
		if(id == android.R.id.home)
		{
			onBackPressed();
		}
		// Still falls through to the superclass after handling either item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds every settings control; as the OnInitListener it receives the speech engine's
	 * readiness through onInit.
	 */
	public static class PlaceholderFragment extends Fragment implements TextToSpeech.OnInitListener{

		/**
		 * Appended to the status labels, for example "caller name is on".
		 */
		static String ON ="on";
		static String OFF ="off";
		View rootView;
		CheckBox btnDetectOnOff,btnSmsOnOff, btnSMSContOnOff;
		EditText txtToSpeech;
		RelativeLayout layCallNameStatus,laySmsStatus,layReadSmsStatus;
		LinearLayout layMsgAfter,layMsgBefore,laySpeed,layPitch,layShareApp,layHelp,layAbout,layReview,layTestVoice;
		TextView txtCallNameStatus,senderNameStatus,readSMSStatus;
		public static int SHOW_ABOUT = 1;
		String msgAfter,msgBefore;
		TextToSpeech tts;
		SMSReceiver saySmsReceiver;
		IntentFilter smsIntentFilter;
		SharedPreferences preferences;
		Typeface regularTypeface, condensedBlackTypeface;
		String[] arr_speed, arr_pitch;
		
		/**
		 * Values handed to TextToSpeech, where 1 is normal; speed and pitch share the slow
		 * constants, and RATE_FAST and RATE_VERY_HIGH are both 2.
		 */
		private static float RATE_NORMAL = 1;
		private static float RATE_SLOW = 0.50f;
		private static float RATE_VERY_SLOW = 0.25f;
		private static float RATE_FAST = 2;
		private static float RATE_HIGH = 1.50f;
		private static float RATE_VERY_HIGH = 2;
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			// Any theme value other than the two constants falls back to the white layout.
			if(SELECTED_THEME == WHITE_THEME)
				rootView = inflater.inflate(R.layout.lay_caller_name_white, container, false);
			else if(SELECTED_THEME == BLACK_THEME)
				rootView = inflater.inflate(R.layout.lay_caller_name_dark, container, false);
			else
				rootView = inflater.inflate(R.layout.lay_caller_name_white, container, false);
			
			
			// Construction starts asynchronous initialisation that reports to onInit.
			tts = new TextToSpeech(getActivity(), this);
			saySmsReceiver = new SMSReceiver();
			// Built now but registered only when the SMS sender switch is on, either below or from
			// its listener.
			smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

			arr_speed = getActivity().getResources().getStringArray(R.array.arr_speed);
			arr_pitch = getActivity().getResources().getStringArray(R.array.arr_pitch);
			
			// Typefaces are loaded from app assets; createFromAsset throws if a font file is
			// absent.
			regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue.ttf");
			condensedBlackTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue-CondensedBlack.ttf");
			
			btnDetectOnOff = (CheckBox)rootView.findViewById(R.id.btnDetectOnOff);
			btnSmsOnOff = (CheckBox)rootView.findViewById(R.id.btnSMSOnOff);
			btnSMSContOnOff = (CheckBox)rootView.findViewById(R.id.btnSMSContOnOff);
			layCallNameStatus = (RelativeLayout) rootView.findViewById(R.id.layCallNameStatus);
			laySmsStatus = (RelativeLayout) rootView.findViewById(R.id.laySmsNameStatus);
			layReadSmsStatus = (RelativeLayout) rootView.findViewById(R.id.laySmsReadStatus);
			layMsgAfter = (LinearLayout) rootView.findViewById(R.id.layMsgAfter);
			layMsgBefore = (LinearLayout) rootView.findViewById(R.id.layMsgBefore);
			laySpeed = (LinearLayout) rootView.findViewById(R.id.laySpeed);
			layPitch = (LinearLayout) rootView.findViewById(R.id.layPitch);
			layShareApp = (LinearLayout) rootView.findViewById(R.id.layShareApp);
			layHelp = (LinearLayout) rootView.findViewById(R.id.layHelp);
			layAbout = (LinearLayout) rootView.findViewById(R.id.layAbout);
			layTestVoice = (LinearLayout) rootView.findViewById(R.id.layTestVoice);
			layReview = (LinearLayout) rootView.findViewById(R.id.layReviewApp);
			txtCallNameStatus=(TextView)rootView.findViewById(R.id.callNameStatus);
			senderNameStatus=(TextView)rootView.findViewById(R.id.senderNameStatus);
			readSMSStatus=(TextView)rootView.findViewById(R.id.smsReadStatus);
			
			// To enable ADS
	        mAdView = (AdView)rootView.findViewById(R.id.adView);
		    // Requests a banner ad for the view in this layout.
		    mAdView.loadAd(new AdRequest.Builder().build());
		    
		    // Stored in the outer class's static field so the activity's onKeyDown can show it; a
		    // new interstitial is created and loaded each time this view is built.
		    mInterstitial = new InterstitialAd(getActivity());
		    // Set the ad unit ID for the interstitial ad
		    mInterstitial.setAdUnitId(getResources().getString(R.string.interestrial_ad));
		    AdRequest adRequest = new AdRequest.Builder().build();
		    // Begin loading the interstitial ad.
		    mInterstitial.loadAd(adRequest);
	        
	        // These setChecked calls run before setButtonEvents attaches listeners, so restoring
	        // state neither rewrites preferences nor starts or stops the service.
	        txtCallNameStatus.setText("caller name is "+( (getCallerNameStatus()) ? ON: OFF));
	        if (getCallerNameStatus()) {
	        	btnDetectOnOff.setChecked(true);
	        }
	        else
	        	btnDetectOnOff.setChecked(false);
	        
	        senderNameStatus.setText("SMS sender name is "+( (getSMSStatus()) ? ON: OFF));
	        if (getSMSStatus()) {
	        	btnSmsOnOff.setChecked(true);
	        }
	        else
	        	btnSmsOnOff.setChecked(false);
	        
	        // Since no listener fires during restore, the receiver registration the switch would
	        // normally do is done here; onDestroy undoes it when the box is still checked.
	        if (btnSmsOnOff.isChecked()) {
	        	getActivity().registerReceiver(saySmsReceiver, smsIntentFilter);
	        }
	        
	        readSMSStatus.setText("SMS read is "+( (getReadSMSStatus()) ? ON: OFF));
	        if (getReadSMSStatus()) {
	        	btnSMSContOnOff.setChecked(true);
	        }
	        else
	        	btnSMSContOnOff.setChecked(false);
	        
	        // Cached copies used only to prefill the message edit dialogs.
	        msgAfter=getAfterMessage();
	        msgBefore=getBeforeMessage();
	        
	        // The saved index, default 2, selects a label in arr_speed; the label text picks the
	        // rate, and a label matching none of the four leaves the engine's rate as it was.
	        int selectedSpeed = getVoiceSpeed();
        	String speed = arr_speed[selectedSpeed];
        	if(speed.equals("Very Slow"))
        		tts.setSpeechRate(RATE_VERY_SLOW);
        	else if(speed.equals("Slow"))
        		tts.setSpeechRate(RATE_SLOW);
        	else if(speed.equals("Normal"))
        		tts.setSpeechRate(RATE_NORMAL);
        	else if(speed.equals("Fast"))
        		tts.setSpeechRate(RATE_FAST);
        	
        	// Pitch reuses the rate constants, so "High" gives 1.5 and "Very High" gives 2.
        	int selectedPitch = getVoicePitch();
        	String pitch = arr_pitch[selectedPitch];
        	if(pitch.equals("Very Slow"))
        		tts.setPitch(RATE_VERY_SLOW);
        	else if(pitch.equals("Slow"))
        		tts.setPitch(RATE_SLOW);
        	else if(pitch.equals("Normal"))
        		tts.setPitch(RATE_NORMAL);
        	else if(pitch.equals("High"))
        		tts.setPitch(RATE_HIGH);
        	else if(pitch.equals("Very High"))
        		tts.setPitch(RATE_VERY_HIGH);
	        
			// Listeners are attached last so that the restore steps above do not trigger them.
			setButtonEvents();
			setListItemClicks();
			return rootView;
		}
		
		private void setButtonEvents() {
			
			// Fires on direct taps, on the row clicks set up in setListItemClicks, and on the
			// off-then-on toggle after a speed or pitch change.
			btnDetectOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean status) {
					
					Intent intent = new Intent(getActivity(), CallDetectService.class);
					// The status is saved before the service is started or stopped.
					saveStatus("called_name_status", status);
					txtCallNameStatus.setText("caller name is "+( (status)?ON:OFF ));
					if (status) {
						getActivity().startService(intent);
					}else {
						getActivity().stopService(intent);
					}
					
				}
			});
			
			// Keeps the receiver registration in step with the checked state, which onDestroy
			// relies on when deciding to unregister.
			btnSmsOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean status) {
					
					senderNameStatus.setText("SMS sender name is "+( (status)?ON:OFF ));
					saveStatus("sms_name_status", status);
					if (status) {
						getActivity().registerReceiver(saySmsReceiver, smsIntentFilter);
					}else{
						getActivity().unregisterReceiver(saySmsReceiver);
					}
				}
			});


			// Only the flag and label change here; no service or receiver is touched.
			btnSMSContOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean status) {
					
					readSMSStatus.setText("SMS read is "+( (status)?ON:OFF ));
					saveStatus("read_sms_status", status);
				}
			});
		}

		private void setListItemClicks(){
			layCallNameStatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Tapping the row flips the checkbox, and setChecked fires the checkbox
					// listener, so row and box share one code path.
					boolean isChecked = (btnDetectOnOff.isChecked()) ? false : true;
					btnDetectOnOff.setChecked(isChecked);
				}
			});
			laySmsStatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					boolean isChecked = (btnSmsOnOff.isChecked()) ? false : true;
					btnSmsOnOff.setChecked(isChecked);
					// The read-SMS row's enabled state follows the new sender value here.
					layReadSmsStatus.setEnabled(isChecked);
				}
			});
			
			layReadSmsStatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					boolean isChecked = (btnSMSContOnOff.isChecked()) ? false : true;
					btnSMSContOnOff.setChecked(isChecked);
					
				}
			});
			
			layMsgAfter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Full-screen translucent dialog without a title; any theme other than
					// WHITE_THEME gets the dark dialog layout.
					final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View openView = null;
					
					if(SELECTED_THEME == WHITE_THEME)
						openView = inflater.inflate(R.layout.dialog_enter_message_white, null);
					else
						openView = inflater.inflate(R.layout.dialog_enter_message, null);
					
					dialog.setContentView(openView);
					
					Button btnOk = (Button) openView.findViewById(R.id.btnOk);
					Button btnCancel = (Button) openView.findViewById(R.id.btnCancel);
					final EditText editMessage = (EditText) openView.findViewById(R.id.txtMessage);
					
					// Prefilled from the cached msgAfter rather than from preferences.
					editMessage.setText(msgAfter);
					
					btnOk.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 // OK writes the text, empty or not, to both preferences and the
							 // cache; Cancel leaves both unchanged.
							 saveString("AfterMessage",editMessage.getText().toString());
							 msgAfter=editMessage.getText().toString();
							 dialog.dismiss();
						}
					});
					
					btnCancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
						}
					});
					
					dialog.show();
				}
			});

			// Same flow as the after-message dialog, but it reads and writes msgBefore and the
			// "BeforeMessage" key.
			layMsgBefore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View openView = null;
					
					if(SELECTED_THEME == WHITE_THEME)
						openView = inflater.inflate(R.layout.dialog_enter_message_white, null);
					else
						openView = inflater.inflate(R.layout.dialog_enter_message, null);
					
					dialog.setContentView(openView);
					
					Button btnOk = (Button) openView.findViewById(R.id.btnOk);
					Button btnCancel = (Button) openView.findViewById(R.id.btnCancel);
					final EditText editMessage = (EditText) openView.findViewById(R.id.txtMessage);
					
					editMessage.setText(msgBefore);
					
					btnOk.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 saveString("BeforeMessage",editMessage.getText().toString());
							 msgBefore=editMessage.getText().toString();
							 dialog.dismiss();
						}
					});
					
					btnCancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
						}
					});
					
					dialog.show();
				}
			});

			laySpeed.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Set Voice Speed");
					// The currently saved index is preselected.
					int selectedVal = getVoiceSpeed();
					builder.setSingleChoiceItems(arr_speed, selectedVal, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int item) {
							Toast.makeText(getActivity(), "Voice speed set to : "+arr_speed[item], Toast.LENGTH_SHORT).show();
							// The index is persisted, not the label, so reordering arr_speed
							// changes what existing saved values mean.
							saveInt("voice_speed", item);
							String speed = arr_speed[item];
							if(speed.equals("Very Slow"))
								tts.setSpeechRate(RATE_VERY_SLOW);
							else if(speed.equals("Slow"))
								tts.setSpeechRate(RATE_SLOW);
							else if(speed.equals("Normal"))
								tts.setSpeechRate(RATE_NORMAL);
							else if(speed.equals("Fast"))
								tts.setSpeechRate(RATE_FAST);
							
							// Restart call detection so the new speed is picked up
							if( btnDetectOnOff.isChecked() ){
								// Toggling fires the checkbox listener twice: it stops the
								// service, then starts it again, saving false and then true.
								btnDetectOnOff.setChecked(false);
								btnDetectOnOff.setChecked(true);
							}
							dialog.dismiss();
						}
					});
					
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.create().show();
				}
			});
			
			layPitch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Set Voice Pitch");
					int selectedVal = getVoicePitch();
					builder.setSingleChoiceItems(arr_pitch, selectedVal, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int item) {
							Toast.makeText(getActivity(), "Voice pitch set to : "+arr_pitch[item], Toast.LENGTH_SHORT).show();
							// As with speed, the pitch index is saved and the label text selects
							// the value.
							saveInt("voice_pitch", item);
							String pitch = arr_pitch[item];
							if(pitch.equals("Very Slow"))
								tts.setPitch(RATE_VERY_SLOW);
							else if(pitch.equals("Slow"))
								tts.setPitch(RATE_SLOW);
							else if(pitch.equals("Normal"))
								tts.setPitch(RATE_NORMAL);
							else if(pitch.equals("High"))
								tts.setPitch(RATE_HIGH);
							else if(pitch.equals("Very High"))
								tts.setPitch(RATE_VERY_HIGH);
							
							// Restart call detection so the new pitch is picked up
							if( btnDetectOnOff.isChecked() ){
								// Same off-then-on toggle as for speed, stopping and restarting
								// the service.
								btnDetectOnOff.setChecked(false);
								btnDetectOnOff.setChecked(true);
							}
							dialog.dismiss();
						}
					});
					
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.create().show();
				}
			});
			
			
			layShareApp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String pkgName = getActivity().getPackageName();
					// The store link is built from this app's package name.
					String gPlayPath = "https://play.google.com/store/apps/details?id="+pkgName;
					
					Intent sendIntent = new Intent();
				    sendIntent.setAction(Intent.ACTION_SEND);
				    sendIntent.putExtra(Intent.EXTRA_TEXT, "true contact App\n"+gPlayPath);
				    sendIntent.setType("text/plain");
				    // A plain-text ACTION_SEND sent without a chooser wrapper, so the system
				    // resolves which app handles it.
				    startActivity(sendIntent);
					
				}
			});
			
			layReview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String pkgName = getActivity().getPackageName();
					String gPlayPath = "https://play.google.com/store/apps/details?id="+pkgName;
					Intent browserintent = new Intent( Intent.ACTION_VIEW );
					browserintent.setData( Uri.parse( gPlayPath ) );
					// Opens the store page with whatever app handles that URL.
					startActivity( browserintent );
					
				}
			});
			
			
			layHelp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// Shows the help text from resources with a single OK that only dismisses.
					builder.setMessage(getResources().getString(R.string.app_help));
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			
			layAbout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dialog = new Dialog(getActivity());
					// requestFeature must come before setContentView further down, or the window
					// rejects it.
					dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					// This local rootView shadows the fragment's field of the same name.
					View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_about_app, null);
					
					TextView txtFeedBack=(TextView)rootView.findViewById(R.id.txtFeedback);
					txtFeedBack.setOnClickListener(new OnClickListener() {
						@SuppressLint("InlinedApi")
						@Override
						public void onClick(View v) {
							// The first attempt targets one mail app's compose activity by
							// explicit class name; the catch below clears the component so the
							// mailto data picks any handler.
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							sendIntent.setType("plain/text");
							sendIntent.setData(Uri.parse("mailto:feedback@mail.example"));
							sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
							sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{"feedback@mail.example"});
							sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "true contact Feedback");
							sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""); 
							try {
								startActivity(sendIntent);
							} catch (ActivityNotFoundException e) {
								// No Gmail: let any mail app compose it
								sendIntent.setComponent(null);
								startActivity(sendIntent);
							}
						}
					});
					dialog.setContentView(rootView);
					// Width and height are set after the content view because the dialog window
					// otherwise wraps its content.
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dialog.getWindow().setAttributes(lp);
					dialog.show();
				}
			});
	
			layTestVoice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// With before "Incoming call from" and after "is calling" this speaks
					// "Incoming call from Hello is calling"; with nothing saved it is just " Hello
					// ".
					String msg = getBeforeMessage()+" Hello "+getAfterMessage();
					// QUEUE_ADD appends to the speech queue, so repeated taps play one after
					// another.
					tts.speak(msg, TextToSpeech.QUEUE_ADD, null);
				}
			});
		}
		
		/**
		 * Walks the view tree depth-first and sets regularTypeface on each TextView leaf; any
		 * exception raised during the walk is caught and ignored.
		 */
		private void overrideFonts(final Context context, final View v) {
		    try {
		        if (v instanceof ViewGroup) {
		            ViewGroup vg = (ViewGroup) v;
		            for (int i = 0; i < vg.getChildCount(); i++) {
		                View child = vg.getChildAt(i);
		                overrideFonts(context, child);
		            }
		        } else if (v instanceof TextView ) {
		            ((TextView) v).setTypeface(regularTypeface);
		        }else if (v instanceof EditText ) {
		            ((EditText) v).setTypeface(regularTypeface);
		        }
		    } catch (Exception e) {
		    }
		}
		/**
		 * Preference getters default to false, an empty string, or index 2 when a key has not been
		 * saved yet.
		 */
		private boolean getCallerNameStatus(){
			return preferences.getBoolean("called_name_status", false);
		}
		
		private boolean getSMSStatus(){
			return preferences.getBoolean("sms_name_status", false);
		}
		
		private boolean getReadSMSStatus(){
			return preferences.getBoolean("read_sms_status", false);
		}
		
		private String getAfterMessage(){
			return preferences.getString("AfterMessage","");
		}
		
		private String getBeforeMessage(){
			return preferences.getString("BeforeMessage","");
		}
		
		private int getVoiceSpeed(){
			return preferences.getInt("voice_speed", 2);
		}
		
		private int getVoicePitch(){
			return preferences.getInt("voice_pitch", 2);
		}

		/**
		 * The three save helpers write one key each with commit, which is synchronous, and ignore
		 * its result.
		 */
		private void saveStatus(String key, boolean value ){
			
			Editor edit = preferences.edit();
	        edit.putBoolean(key, value);
	        edit.commit();
		}
		
		private void saveInt(String key, int value ){
			Editor edit = preferences.edit();
	        edit.putInt(key, value);
	        edit.commit();
		}
		
		private void saveString(String key, String value ){
			
			Editor edit = preferences.edit();
	        edit.putString(key, value);
	        edit.commit();
		}

		@Override
		public void onInit(int status) {
			// The device's default locale is applied only when initialisation succeeded; otherwise
			// the engine keeps its own defaults.
			if (status == TextToSpeech.SUCCESS) {
				tts.setLanguage(Locale.getDefault());
		    }
		}
		
		@Override
		public void onDestroy() {
		    // stop drops queued speech before shutdown releases the engine.
		    if (tts != null) {
		    	tts.stop();
		    	tts.shutdown();
		    }
		    // Unregisters only while checked, matching the rule that registration exists exactly
		    // when the box is on.
		    if (btnSmsOnOff.isChecked()) {
		    	getActivity().unregisterReceiver(saySmsReceiver);
		    }
		    super.onDestroy();
		}
	}
	
	/**
	 * Static and assigned in the fragment's onCreateView, so each new fragment instance overwrites
	 * them.
	 */
	private static AdView mAdView;
	private static InterstitialAd mInterstitial;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The interstitial is shown only once it has loaded, and the superclass still runs, so
		// back navigation continues either way.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
