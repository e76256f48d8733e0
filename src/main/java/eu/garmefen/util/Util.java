/*
 * Static helpers that hold the app's session state (token, language, user details, loaded
 * translation) in shared static fields, persist parts of it to SharedPreferences, build themed
 * alert dialogs, run logout and forgot-password requests on AsyncTasks, build price views and look
 * up UI strings. Most methods reach the app through the static MainActivity.context and
 * MainActivity.activity, so those must be set before any of them is called. Translations flow from
 * saveLanguagesObject, which stores one JSON text per language id, to loadLanguage, which parses
 * one into translation, to getString, which reads from it and falls back to the bundled English
 * JSON. Every dialog is built with CustomAlertDialogBuilder over AlertDialogStyle, and
 * setHoloButton is called after show so that the buttons exist when they are styled.
 */
package eu.garmefen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import eu.garmefen.app.ApiManager;
import eu.garmefen.app.MainActivity;
import eu.garmefen.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    
	/**
	 * An empty string means logged out. saveLoginData and logoutTask test for "", and
	 * logoutTask.onPostExecute resets it to "".
	 */
	public static String token = "";
	public static String firstName = "";
	public static String lastName = "";
	public static String default_language = "15";
    /**
     * Sent with the logout and forgot-password API calls. saveLanguage persists it, and
     * getLanguage restores it only when the stored value is non-empty.
     */
    public static String language = "";
    public static String languageName = "";
    public static String email = "";
    public static String password = "";
    public static String deviceId = "";
    public static String data;
    public static String contact_email = null;
    public static String contact_phone = null;	
    public static String contact_phone_value = null;
    public static UserDetails userDetails = null;
    public static int pageSize = 10;
    
    /**
     * Only createTokenExpiredDialog assigns this field. The other dialog builders keep their
     * dialog in a local variable.
     */
    private static AlertDialog dialog;
    
    
    /**
     * Name of the preferences file that holds both the "token" key and the "language" key.
     */
    public static String SHARED_PREF_TOKEN = "tokenautoroute";
    /**
     * Name of the preferences file for device ids, keyed per app version name by saveDeviceId and
     * getDeviceId.
     */
    public static String SHARED_PREF_DEVICE = "deviceidautoroute";
    public static String senderIdGoogleCloud = "YOUR_GCM_SENDER_ID";
    /**
     * Name of the preferences file that holds one translation JSON per language id, a
     * "<id>_timestamp" entry per id, and the comma-joined "languages" list.
     */
    public static String languagePrefs = "autoRouteLang";
	/**
	 * Name of the preferences file for the "alarm_noti" and "email_noti" booleans.
	 */
	public static String notiPrefs = "autoRouteNoti";
    
    
	public static ArrayList<Language> languages;
	
    /**
     * Shared by logout, which replaces it, and logoutTask.onPostExecute, which dismisses it, so at
     * most one logout progress dialog is tracked at a time.
     */
    public static ProgressDialog progressDialog;
    
    /**
     * Parsed strings of the current language. It stays null until loadLanguage succeeds or the
     * first getString call loads the bundled English fallback.
     */
    public static JSONObject translation;
    
    
    /**
     * Scans every NetworkInfo entry and returns true if any entry whose type name is "WIFI" or
     * "MOBILE" (ignoring case) is connected. Other network types are ignored, and an empty array
     * gives false.
     */
    public static boolean HaveNetworkConnection(Context context) {
    	boolean WifiConnected = false;
        boolean MobileConnected = false;
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) 
        {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                	WifiConnected = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    MobileConnected = true;
        }      
        if (WifiConnected || MobileConnected) {
        	return true;
        } else {
        	return false;
        }
    }
	
    /**
     * Parses the input as yyyy-MM-dd and reformats it as dd/MM/yyyy. If parsing fails, the
     * ParseException is swallowed and the input string is returned unchanged. DateFormat.parse
     * needs only a matching prefix, so trailing text after the date is ignored.
     */
    public static String getFormattedDate(String fabricationDate) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	try {
			Date d = sdf.parse(fabricationDate);
			fabricationDate = DateFormat.format("dd/MM/yyyy", d).toString();
		} catch (ParseException e) { }
    	
    	return fabricationDate;
    }
    
    // check if email address is valid
    public static boolean isEmailValid(CharSequence email) {
    	boolean isValid = false;

    	// Local part of word characters, dots and hyphens, then "@", then one or more labels each
    	// followed by a dot, then a final label of 2 to 4 letters, matched ignoring case. A final
    	// label of five or more letters fails, and so does a domain with no dot.
    	String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

    	Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
    	Matcher matcher = pattern.matcher(email);
    	if (matcher.matches()) {
    		isValid = true;
    	}
    	return isValid;
    }
    
    //check if value is numeric
    public static boolean isNumeric(String value) {
    	// Optional leading minus, at least one digit, and an optional fraction with at least one
    	// digit. "-3.5" and "42" pass, while "3.", "+3" and "" fail. A null value throws
    	// NullPointerException.
    	return value.matches("-?\\d+(\\.\\d+)?");
    }
    
    /**
     * Writes the current token under "token". logoutTask.onPostExecute calls this after setting
     * token to "", which is how the alarm badge gets cleared on logout.
     */
    public static void saveLoginData(){
    	SharedPreferences prefs = MainActivity.context.getSharedPreferences(SHARED_PREF_TOKEN, Context.MODE_PRIVATE);
    	
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token);
		
        // For a logged-out state, the alarm count is zeroed and the page indicator redrawn so that
        // no stale count stays visible.
        if (token.equals("")){
        	MainActivity.alarmsCount = "0";
        	MainActivity.indicator.notifyDataSetChanged();
        }
        // commit writes synchronously, so the new token is stored before this method returns.
        editor.commit();
    }
    
    /**
     * Returns "" when no token was ever stored, which is the same value the app uses for logged
     * out.
     */
    public static String getLoginData(){
    	SharedPreferences prefs = MainActivity.context.getSharedPreferences(SHARED_PREF_TOKEN, Context.MODE_PRIVATE);
        return prefs.getString("token", "");
    }
	
	/**
	 * These flag values match the defaults in getNotificationState. The progress dialog cannot be
	 * cancelled and is dismissed in logoutTask.onPostExecute, which also clears the token, or when
	 * a later logout replaces it.
	 */
	public static void logout(){
		MainActivity.alarmNotifyChecked = false;
		MainActivity.emailAlarmsChecked = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = new ProgressDialog(MainActivity.context);
	    progressDialog.setMessage(Util.getString("loading"));
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	    // The API call runs off the main thread. token is cleared only in
	    // logoutTask.onPostExecute, so until that runs any code reading token still sees the old
	    // value.
	    new logoutTask().execute();
	}
	
	
	/**
	 * The language is stored in the same file as the token (SHARED_PREF_TOKEN), under the
	 * "language" key.
	 */
	public static void saveLanguage(){
    	SharedPreferences prefs = MainActivity.context.getSharedPreferences(SHARED_PREF_TOKEN, Context.MODE_PRIVATE);
    	
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language", language);
        editor.commit();
    }
	
    /**
     * Returns nothing and instead sets Util.language from the stored value. The local variable
     * shadows the field, hence the qualified assignment. With nothing stored, the current value is
     * kept.
     */
    public static void getLanguage(){
    	SharedPreferences prefs = MainActivity.context.getSharedPreferences(SHARED_PREF_TOKEN, Context.MODE_PRIVATE);
        String language = prefs.getString("language", "");
        if(!language.equals("")){
        	Util.language = language;
        }
    }
	
	/**
	 * Normalizes a displayed number for dialing. Spaces and hyphens go first, then any
	 * parenthesized group together with its contents, then each "+" becomes "00". For example,
	 * "+12 (3) 45-6" becomes "+12(3)456", then "+12456", then "0012456". Other characters, such as
	 * dots, are kept.
	 */
	public static String getPhoneNumber(String phone){
		String phoneNr = phone;
		
		phoneNr = phoneNr.replaceAll(" ", "");
		phoneNr = phoneNr.replaceAll("-", "");
		phoneNr = phoneNr.replaceAll("\\([^\\)]*\\)", "");
		phoneNr = phoneNr.replaceAll("\\+", "00");
		
		return phoneNr;
	}
	
	
	/**
	 * The key is "deviceId" plus the app's versionName. After an update to a new version name,
	 * getDeviceId returns "" until an id is saved again. If the package lookup fails, nothing is
	 * stored and the stack trace is printed.
	 */
	public static void saveDeviceId(String deviceId, Context context){
    	SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_DEVICE, Context.MODE_PRIVATE);
    	try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
                    
            SharedPreferences.Editor editor = prefs.edit();
            String prefName = "deviceId"+version;
            editor.putString(prefName, deviceId);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Builds the same versioned key as saveDeviceId. Returns "" when no id is stored for the
     * current version or when the package lookup fails.
     */
    public static String getDeviceId(Context context){
    	String version;
    	String deviceId = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
			SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_DEVICE, Context.MODE_PRIVATE);
			String prefName = "deviceId"+version;
			deviceId = prefs.getString(prefName, "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return deviceId;
    }
	
	/**
	 * Create Dialog for error internet connection
	 * @param context
	 */
	public static void createNoInternetDialog(Context context){
		// The dialog is themed from MainActivity.context, not from the context argument. Its only
		// button dismisses it.
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
			.setTitle(Util.getString("internet-connection"))
			.setMessage(Util.getString("no-internet"))
			.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				})
		.create();
		dialog.show();
		setHoloButton(dialog);
	}
	
	/**
	 * Shows the "internet-connection" title and "no-internet" message keys with one OK button that
	 * only dismisses.
	 */
	public static void createOtherProblemDialog(Context context){
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
			.setTitle(Util.getString("internet-connection"))
			.setMessage(Util.getString("no-internet"))
			.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				})
			.create();
		dialog.show();
		setHoloButton(dialog);
	}
	
	/**
	 * Create a dialog for failed login
	 * @param context
	 */
	public static void createLoginFailedDialog(Context context, String text){
		// text is shown as given, not looked up as a translation key. Only the title and the
		// button label are translated.
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
			.setTitle(Util.getString("login"))
			.setMessage(text)
			.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				})
			.create();
		dialog.show();
		setHoloButton(dialog);
	}
	
	/**
	 * Title and text are used verbatim. forgotPasswordTask uses this for its results, and
	 * passwordForgottenDialog uses it for the empty-email prompt.
	 */
	public static void createSimpleDialog(Context context, String title, String text){
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
			.setTitle(title)
			.setMessage(text)
			.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				})
			.create();
		dialog.show();
		setHoloButton(dialog);
	}
	
	/**
	 * Create a dialog car has been sold
	 * @param context
	 */
	public static void createCarHasBeenSoldDialog(Context context){
		String informationString = Util.getString("information");
    	String carSoldDialogTextString = Util.getString("car-sold");
    	AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
			.setTitle(informationString)
			.setMessage(carSoldDialogTextString)
			.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				})
			.create();
		dialog.show();
		setHoloButton(dialog);    	
	}
	
	/**
	 * Create a dialog that asks you to login
	 * @param manager
	 */
	public static void createLoginAskDialog(LoginDialogCreator.LoginManager manager){
		// The options menu is invalidated before the dialog appears. "Yes" opens the login dialog
		// through a LoginDialogCreator bound to the given manager. The empty "No" handler still
		// closes the dialog, because AlertDialog buttons dismiss by default.
		final LoginDialogCreator loginCreator = new LoginDialogCreator();
		loginCreator.setLoginManager(manager);
		MainActivity.activity.invalidateOptionsMenu();

		
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
			.setTitle(Util.getString("login"))
			.setMessage(Util.getString("login-ask-cardetails"))
			.setPositiveButton(Util.getString("yes"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
					loginCreator.createLoginDialog();
				}
				})
			.setNegativeButton(Util.getString("no"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
		dialog.show();
		setHoloButton(dialog); 
	}
	
	/**
	 * Create a dialog for expired token
	 * @param manager
	 */
	public static void createTokenExpiredDialog(LoginDialogCreator.LoginManager manager){
		// logout starts the asynchronous logout and its non-cancellable progress dialog first, and
		// this alert is shown after it. The token is cleared later, in logoutTask.onPostExecute.
		logout();
		String tokenExpiredTextString = Util.getString("another-login");
		
		final LoginDialogCreator loginCreator = new LoginDialogCreator();
		loginCreator.setLoginManager(manager);
		MainActivity.activity.invalidateOptionsMenu();

		
		dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
			.setTitle(Util.getString("information"))
			.setMessage(tokenExpiredTextString)
			.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					loginCreator.createLoginDialog();
				}
				})
			.setNeutralButton(Util.getString("cancel"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
		dialog.show();
		setHoloButton(dialog); 
	}
	
	/**
	 * Create a dialog for connection timeout
	 * @param activity
	 */
	public static void createConnectionTimeoutDialog(final Activity activity){
		// Building and showing run through runOnUiThread, so callers may invoke this from a
		// background thread. The OK button reloads MainActivity before dismissing.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
					.setTitle(Util.getString("information"))
					.setMessage(Util.getString("timeout-request"))
					.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.reload();
							dialog.dismiss();
						}
						})
					.create();
				dialog.show();
				setHoloButton(dialog);
			}
		});
	}
	
	
	/**
	 * Call dialog with phonenumber
	 * @param context
	 * @param phoneNumber
	 * @param phoneListener
	 */
	public static void createPhoneCallDialog(final Context context, final String phoneNumber, final String phoneNumberToCall, final PhoneStateListener phoneListener) {	    

		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		// On devices with no telephony radio, the method returns without registering the listener
		// or showing any dialog.
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
		    return;
		}
		
		String callTitleString = Util.getString("call");
		// phoneNumber is only displayed. phoneNumberToCall is what gets dialed, for example a
		// value returned by getPhoneNumber.
		String callTextString = Util.getString("call-ask")+" "+phoneNumber;
		// The listener is registered for call-state changes before the user chooses, and this
		// method never unregisters it, even when the call is cancelled.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
				.setTitle(callTitleString)
				.setMessage(callTextString)
				.setPositiveButton(Util.getString("yes"), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials immediately without showing the dialer, which requires
						// the CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
					    callIntent.setData(Uri.parse("tel:" + phoneNumberToCall));
					    context.startActivity(callIntent);
					    dialog.dismiss();						
					}
					})
				.setNegativeButton(Util.getString("cancel"), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					})
				.create();
				dialog.show();
				Util.setHoloButton(dialog);
	}
	
	
	
	/**
	 * Mail dialog with recipient address
	 * @param context
	 * @param mailAddress
	 * @param subject
	 */
	public static void createSendMailDialog(final Context context, final String mailAddress, final String subject) {	    

		
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
				.setTitle(Util.getString("send-email"))
				.setMessage(Util.getString("send-email-ask"))
				.setPositiveButton(Util.getString("yes"), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Builds a set of mail-only intents. Apps that accept ACTION_SEND of
						// text/plain are found, and only those whose package or activity name
						// contains "mail" are kept. For each kept app, a package-bound ACTION_VIEW
						// mailto intent is made.
						List<Intent> targetedShareIntents = new ArrayList<Intent>();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
                        if (!resInfo.isEmpty()){
                            for (ResolveInfo info : resInfo) {
                                
                                Intent targetedShare = new Intent(Intent.ACTION_VIEW);
                                
                                // Intent.setData clears any previously set type, so each kept
                                // intent ends up with the mailto data only.
                                targetedShare.setType("text/plain");

                                if (info.activityInfo.packageName.toLowerCase(Locale.US).contains("mail") ||
                                    info.activityInfo.name.toLowerCase(Locale.US).contains("mail"))
                                {
                                		// The address and subject are concatenated into the URI
                                		// without encoding, so spaces or "&" in the subject go
                                		// into the URI as they are.
                                		Uri data = Uri.parse("mailto:" + mailAddress + "?subject=" + subject);
                                        targetedShare.setData(data);
                                        targetedShare.setPackage(info.activityInfo.packageName);
                                        targetedShareIntents.add(targetedShare);
                                }
                            }
                        }

                        if(targetedShareIntents.size()==0){
                            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        } else{

                            // The first kept intent becomes the chooser's base, and the rest are
                            // passed as EXTRA_INITIAL_INTENTS. With three matching apps, for
                            // example, there is one base intent and two extras.
                            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Send your result");

                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                            context.startActivity(chooserIntent);
                        }
                    
	
					}
					})
				.setNegativeButton(Util.getString("cancel"), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					})
				.create();
				dialog.show();
				Util.setHoloButton(dialog);
	}
	
	/**
	 * Get small view with price texts
	 * @param activity
	 * @param nlPrice
	 * @param nlDrawable
	 * @param eurPrice
	 * @param eurDrawable
	 * @param extPrice
	 * @param extDrawable
	 * @param color
	 */
	public static View getPriceView(Activity activity, String nlPrice, Drawable nlDrawable, String eurPrice, Drawable eurDrawable, String extPrice, Drawable extDrawable, int color){
		// The number of non-null prices selects the layout: textview1, textview2 or textview3.
		// With zero prices no branch runs and null is returned.
		View priceView = null;
		TextView textView1;
		int nlPriceCode = 0;
		int eurPriceCode = 0;
		int extPriceCode = 0;
		
		
		if(nlPrice != null){
			nlPriceCode = 1;
		}
		if(eurPrice != null){
			eurPriceCode = 1;
		}
		if(extPrice != null){
			extPriceCode = 1;
		}
		
		int textViewsCount = nlPriceCode + eurPriceCode + extPriceCode;
		
		// One price. The first non-null price in the order nl, eur, ext is shown.
		if(textViewsCount == 1){
			priceView = activity.getLayoutInflater().inflate(R.layout.textview1, null);
			
			textView1 = (TextView) priceView.findViewById(R.id.textView1);

			if(nlPriceCode == 1){
				textView1.setText(nlPrice);
				textView1.setBackgroundDrawable(nlDrawable);
			}else if(eurPriceCode == 1){
				textView1.setText(eurPrice);
				textView1.setBackgroundDrawable(eurDrawable);
			}else if(extPriceCode == 1){
				textView1.setText(extPrice);
				textView1.setBackgroundDrawable(eurDrawable);
			}
			
			textView1.setTextColor(color);

		}
		
		// Two prices. ext and eur give slot1 ext and slot2 eur. ext and nl give slot1 ext and
		// slot2 nl. eur and nl give slot1 eur (its flag is cleared) and slot2 nl.
		if(textViewsCount == 2){
			priceView = activity.getLayoutInflater().inflate(R.layout.textview2, null);
			
			textView1 = (TextView) priceView.findViewById(R.id.textView1);
			TextView textView2 = (TextView) priceView.findViewById(R.id.textView2);
			
			
			// An ext price takes the first slot, otherwise the eur price. Its flag is cleared, so
			// the second slot takes eur, else nl.
			if(extPriceCode == 1){
				textView1.setText(extPrice);
				textView1.setBackgroundDrawable(eurDrawable);
				extPriceCode = 0;
			}else if(eurPriceCode == 1){
				textView1.setText(eurPrice);
				textView1.setBackgroundDrawable(eurDrawable);
				eurPriceCode = 0;
			}
				
			if(eurPriceCode == 1){
				textView2.setText(eurPrice);
				textView2.setBackgroundDrawable(eurDrawable);
			}else if(nlPriceCode == 1){
				textView2.setText(nlPrice);
				textView2.setBackgroundDrawable(nlDrawable);
			}
			
			
			textView1.setTextColor(color);
			textView2.setTextColor(color);
		}
		
		// Three prices are laid out in the fixed order nl, eur, ext.
		if(textViewsCount == 3){
			priceView = activity.getLayoutInflater().inflate(R.layout.textview3, null);
			
			TextView textView1_3 = (TextView) priceView.findViewById(R.id.textView1);
			TextView textView2_3 = (TextView) priceView.findViewById(R.id.textView2);
			TextView textView3_3 = (TextView) priceView.findViewById(R.id.textView3);
			
			textView1_3.setText(nlPrice);
			textView1_3.setBackgroundDrawable(nlDrawable);					
			textView2_3.setText(eurPrice);
			textView2_3.setBackgroundDrawable(eurDrawable);
			textView3_3.setText(extPrice);
			textView3_3.setBackgroundDrawable(eurDrawable);
			
			textView1_3.setTextColor(color);
			textView2_3.setTextColor(color);
			textView3_3.setTextColor(color);
		}
		
		return priceView;
	}
	
	/**
	 * Get small view with price texts and images
	 * @param activity
	 * @param nlPrice
	 * @param nlDrawable
	 * @param eurPrice
	 * @param eurDrawable
	 * @param extPrice
	 * @param extDrawable
	 */
	public static View getPriceViewWithImages(Activity activity, String nlPrice, Drawable nlDrawable, String eurPrice, Drawable eurDrawable, String extPrice, Drawable extDrawable){
		// Uses the same count-based layout choice and slot order as getPriceView, but puts each
		// drawable in an ImageView instead of a text background, and sets no text color. Returns
		// null when all three prices are null.
		View priceView = null;
		int nlPriceCode = 0;
		int eurPriceCode = 0;
		int extPriceCode = 0;
		
		
		if(nlPrice != null){
			nlPriceCode = 1;
		}
		if(eurPrice != null){
			eurPriceCode = 1;
		}
		if(extPrice != null){
			extPriceCode = 1;
		}
		
		int textViewsCount = nlPriceCode + eurPriceCode + extPriceCode;
		
		if(textViewsCount == 1){
			priceView = activity.getLayoutInflater().inflate(R.layout.textview_imageview1, null);
			
			TextView textView1 = (TextView) priceView.findViewById(R.id.textView1);
			ImageView imageView1 = (ImageView) priceView.findViewById(R.id.imageView1);
			if(nlPriceCode == 1){
				textView1.setText(nlPrice);
				imageView1.setImageDrawable(nlDrawable);
			}else if(eurPriceCode == 1){
				textView1.setText(eurPrice);
				imageView1.setImageDrawable(eurDrawable);
			}else if(extPriceCode == 1){
				textView1.setText(extPrice);
				imageView1.setImageDrawable(eurDrawable);
			}
		}
		
		if(textViewsCount == 2){
			priceView = activity.getLayoutInflater().inflate(R.layout.textview_imageview2, null);
			
			TextView textView1 = (TextView) priceView.findViewById(R.id.textView1);
			TextView textView2 = (TextView) priceView.findViewById(R.id.textView2);
			ImageView imageView1 = (ImageView) priceView.findViewById(R.id.imageView1);
			ImageView imageView2 = (ImageView) priceView.findViewById(R.id.imageView2);
			
			if(extPriceCode == 1){
				textView1.setText(extPrice);
				imageView1.setImageDrawable(eurDrawable);
				extPriceCode = 0;
			}else if(eurPriceCode == 1){
				textView1.setText(eurPrice);
				imageView1.setImageDrawable(eurDrawable);
				eurPriceCode = 0;
			}
				
			if(eurPriceCode == 1){
				textView2.setText(eurPrice);
				imageView2.setImageDrawable(eurDrawable);
			}else if(nlPriceCode == 1){
				textView2.setText(nlPrice);
				imageView2.setImageDrawable(nlDrawable);
			}
			
			
		}
		
		// With three prices, a null drawable leaves its ImageView as the layout inflated it
		// instead of clearing it.
		if(textViewsCount == 3){
			priceView = activity.getLayoutInflater().inflate(R.layout.textview_imageview3, null);
			
			TextView textView1_3 = (TextView) priceView.findViewById(R.id.textView1);
			TextView textView2_3 = (TextView) priceView.findViewById(R.id.textView2);
			TextView textView3_3 = (TextView) priceView.findViewById(R.id.textView3);
			
			ImageView imageView1 = (ImageView) priceView.findViewById(R.id.imageView1);
			ImageView imageView2 = (ImageView) priceView.findViewById(R.id.imageView2);
			ImageView imageView3 = (ImageView) priceView.findViewById(R.id.imageView3);
			
			textView1_3.setText(nlPrice);
			if(nlDrawable != null){
				imageView1.setImageDrawable(nlDrawable);	
			}	
			
			textView2_3.setText(eurPrice);
			if(eurDrawable != null){
				imageView2.setImageDrawable(eurDrawable);
			}
			
			textView3_3.setText(extPrice);
			if(extDrawable != null){
				imageView3.setImageDrawable(extDrawable);
			}			
		}
		
		return priceView;
	}
	
	/**
	 * Converts using px = dp × densityDpi / 160, rounded to the nearest integer. For example, 10dp
	 * at 240 dpi gives 15 px, and 1dp at 120 dpi gives 0.75, which rounds to 1.
	 */
	public static int convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return Math.round(px);
	}
	
	/**
	 * Button colors in dialog according to the current theme
	 * @param alertDialog
	 */
	public static void setHoloButton(AlertDialog alertDialog) {
		// Reads alertDialogButtonDrawable from the style ConfigAuto.currentTheme. If the attribute
		// is missing, the id is 0, and setBackgroundResource(0) then removes the button
		// background.
		TypedArray a = MainActivity.context.getTheme().obtainStyledAttributes(ConfigAuto.currentTheme, new int[]{R.attr.alertDialogButtonDrawable});
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        
        // getButton returns null before the dialog is shown, which is why every caller invokes
        // this after show. The null checks also cover dialogs with no such button.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(positiveButton != null){
        	positiveButton.setBackgroundResource(attributeResourceId);
        }
        
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(negativeButton != null){
        	negativeButton.setBackgroundResource(attributeResourceId);
        }
    }
	
	
	/**
	 * Password forgotten dialog
	 * @param context
	 */
	public static void passwordForgottenDialog(final Context context){
		// The cast when adding the EditText requires the root of custom_alertdialog to be a
		// LinearLayout. The margins set below are raw pixels, not dp.
		View customView = View.inflate(context, R.layout.custom_alertdialog, null);
		TextView title = (TextView) customView.findViewById(R.id.alertTitle);
		title.setText(Util.getString("login"));
		
		final EditText editText = new EditText(MainActivity.context);
		editText.requestFocus();
		
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 30;
        params.bottomMargin = 20;
        editText.setLayoutParams(params);
		
		((LinearLayout)customView).addView(editText);
		
	    AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),null)
	            .setPositiveButton(Util.getString("done"), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	String email = editText.getText().toString();
	            	// Spaces are removed only for the emptiness test. The address is sent to
	            	// forgotPasswordTask exactly as typed.
	            	if(!email.replace(" ", "").equals("")){
	            		FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.forgot_password));
	            		new forgotPasswordTask().execute(email);	                	
	            	}else{
	            		Util.createSimpleDialog(context, Util.getString("login"), Util.getString("enter-email"));
	            	}
	            }
	        }).setNegativeButton(Util.getString("cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	    // setView is called after create and before show. AlertDialog accepts a content view only
	    // before it is shown.
	    dialog.setView(customView);
	    dialog.show();
	    Util.setHoloButton(dialog);
	}
	
	/**
	 * Runs the forgot-password request with the current language. An exception leaves data null,
	 * and then onPostExecute shows nothing at all.
	 */
	private static class forgotPasswordTask extends AsyncTask<String, Void, Void>{
		private String data;
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				data = ApiManager.forgotPassword(params[0], language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(data != null){
				// forgotPasswordSend turns the raw response into a yes or no. That choice picks
				// the "email-sent" dialog or the "incorrect-email" dialog, both shown on the UI
				// thread.
				boolean response = ApiManager.forgotPasswordSend(data);
				if(response){
					createSimpleDialog(MainActivity.context, Util.getString("forgotten-your-psswd"), Util.getString("email-sent"));
				}else{
					createSimpleDialog(MainActivity.context, Util.getString("login"), Util.getString("incorrect-email"));
				}
			}
		}
	}
	
	private static class logoutTask extends AsyncTask<String, Void, Void>
    {
		private String data;
		
		@Override
        protected Void doInBackground(String... params) {
    		try {
    				// The API call is skipped when already logged out. onPostExecute still runs
    				// and resets the local state either way.
    				if (!token.equals("")){
    					data = ApiManager.logout(token, language);
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		return null;
        }

    
    @Override
    protected void onPostExecute	(Void	result)
    {
    	// Clears the local session whatever the server answered: dismisses the shared dialog, logs
    	// the event, clears and persists the token (which also zeroes the alarm badge), drops
    	// userDetails, and refreshes the results list and menu.
    	progressDialog.dismiss();
    	FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.logout));
    	token = "";
    	saveLoginData();
    	userDetails = null;
		MainActivity.pagerAdapter.refreshListOnResultScreen();
		MainActivity.activity.invalidateOptionsMenu();
    }
    }
	
	
	/**
	 * Stores the two MainActivity flags under "alarm_noti" and "email_noti".
	 */
	public static void saveNotificationState(){
		SharedPreferences prefs = MainActivity.context.getSharedPreferences(notiPrefs, Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = prefs.edit();
		
        editor.putBoolean("alarm_noti", MainActivity.alarmNotifyChecked);
        editor.putBoolean("email_noti",  MainActivity.emailAlarmsChecked);
        editor.commit();
	}
	
	/**
	 * With nothing stored, the defaults are false for alarm notifications and true for email, the
	 * same values logout sets.
	 */
	public static void getNotificationState(){
		SharedPreferences prefs = MainActivity.context.getSharedPreferences(notiPrefs, Context.MODE_PRIVATE);

        MainActivity.alarmNotifyChecked = prefs.getBoolean("alarm_noti", false);
        MainActivity.emailAlarmsChecked = prefs.getBoolean("email_noti", true);
	}
	
	/**
	 * Expects {"response":[{LanguageID, translation, current_timestamp}, ...]}. Each item is
	 * written as it is processed, so a JSONException midway keeps the earlier items but skips the
	 * rest and the "languages" list.
	 */
	public static void saveLanguagesObject(String data){
		SharedPreferences prefs = MainActivity.context.getSharedPreferences(languagePrefs, Context.MODE_PRIVATE);	
		try {
			String languages = "";
			
			JSONObject response = new JSONObject(data);
			
			JSONArray details = response.getJSONArray("response");
				
			for (int i = 0; i < details.length(); i++) {
				JSONObject item = details.getJSONObject(i);
				
				if(!item.isNull("LanguageID") && !item.isNull("translation")){
					String oldTranslation = getTranslationObject(item.getString("LanguageID"));
					// For an already stored language, incoming keys overwrite stored ones and
					// stored keys absent from the update are kept. optString stores every value as
					// a string, so a nested object is kept as its JSON text.
					if(oldTranslation != null){
						JSONObject newTranslation = item.getJSONObject("translation");
		
						JSONObject oldTranslationObject = new JSONObject(oldTranslation);						
						
						// merge new keys into the stored translation
						Iterator<String> keys= newTranslation.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							String value = newTranslation.optString(key);
							oldTranslationObject = oldTranslationObject.put(key, value);
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(item.getString("LanguageID"), oldTranslationObject.toString());
						editor.commit();
					}else{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(item.getString("LanguageID"), item.getString("translation"));
						editor.commit();
					}
				
				}
	            
	            // Written for every item, even one without a translation. The value is
	            // "<id>_<current_timestamp>", and a missing LanguageID or current_timestamp
	            // throws.
	            String timestampName = item.getString("LanguageID")+"_timestamp";
	            String timestampValue = item.getString("LanguageID")+"_"+item.get("current_timestamp");
	            
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(timestampName, timestampValue);
				editor.commit();
				
				languages += item.getString("LanguageID") + ",";
			}
			// Drops the trailing comma, so ids "1" and "2" give "1,2". The list replaces the
			// previous one, so ids missing from this response leave the list even though their
			// entries stay stored.
			if(!languages.equals("")){
				languages = languages.substring(0, (languages.length()-1));
				
		        SharedPreferences.Editor editor = prefs.edit();	
	            editor.putString("languages", languages);
	            editor.commit();
			}
			
		 } catch (JSONException e) {
             e.printStackTrace();
         }
	}
	
	/**
	 * Joins the stored "<id>_timestamp" values of every listed language with commas, skipping ids
	 * that have no timestamp. Returns "" when there is no list or no timestamp.
	 */
	public static String getAllTimestamps(){
		String timestamps = "";
		SharedPreferences prefs = MainActivity.context.getSharedPreferences(languagePrefs, Context.MODE_PRIVATE);	
		String languages = prefs.getString("languages", null);
		if(languages != null){
			String[] langList = languages.split(",");
			
			for (int i = 0; i < langList.length; i++) {
				String timestamp = prefs.getString(langList[i]+"_timestamp", null);
				if(timestamp != null){
					timestamps += timestamp + ",";
				}
			}
			if(!timestamps.equals("")){
				timestamps = timestamps.substring(0, (timestamps.length()-1));
			}
		}
		
		return timestamps;
	}
	
	/**
	 * Returns the stored translation JSON text for the id, or null when none is stored.
	 */
	public static String getTranslationObject(String languageId){
		SharedPreferences sharedPreferences = MainActivity.context.getSharedPreferences(languagePrefs, Context.MODE_PRIVATE);
		String s = null;
		try{
			s = sharedPreferences.getString(languageId, null);
		}catch(NullPointerException npe){

		}
		return s;
	}
	
	/**
	 * A null id, a missing entry or unparsable JSON leaves translation unchanged, so the
	 * previously loaded language stays in effect.
	 */
	public static void loadLanguage(String languageId) {
		 try {
			 if(languageId != null){
				 String objectString = getTranslationObject(languageId);
				 if(objectString != null){
					 translation = new JSONObject(objectString);
				 }			
			 }
		 } catch (JSONException e) {
             e.printStackTrace();
         }
	}
	
	/**
	 * Must run after the new translation is loaded, because it re-reads the labels through
	 * getString. The old list is emptied before the field is replaced, so anything still holding
	 * that list object sees it empty.
	 */
	public static void refreshAfterLanguageChanged(){
	  	MainActivity.allString = Util.getString("all");
	    MainActivity.commercialString = Util.getString("comercial");
	    MainActivity.luxuryString = Util.getString("luxury");
  		MainActivity.typeOfCars.clear();
  		MainActivity.typeOfCars = new ArrayList<Item>(Arrays.asList(new Item("0", MainActivity.allString),
  				new Item("1", MainActivity.commercialString),
  				new Item("2", MainActivity.luxuryString)));	
		MainActivity.reset();
		
		// The search page rebuilds the filter list, while other pages only redraw with the new
		// strings.
		if(MainActivity.currentPageType == MainActivity.PAGE1){
			MainActivity.pagerAdapter.resetListOnFilterScreen();
		}else{
			MainActivity.pagerAdapter.notifyDataSetChanged();
		}
		
		// After a language change, the three page slots are reset to the filter, alarms and
		// premium mail pages before the indicator is redrawn.
		MainActivity.pageNr1 = MainActivity.FILTER;
		MainActivity.pageNr2 = MainActivity.AUTO_ALARMS_PAGE;
		MainActivity.pageNr3 = MainActivity.PREMIUM_MAIL_PAGE;
		
		MainActivity.indicator.notifyDataSetChanged();

	}
	
	public static String getString(String key){
		
		// fall back to the bundled English translation
		if(translation == null){
			// The bundled English JSON is parsed once and kept in translation, so a later
			// loadLanguage replaces it. If parsing fails, translation stays null, every call
			// returns "", and the next call tries again.
			try {
				String jsonEn = MainActivity.context.getString(R.string.jsonEn);
				translation = new JSONObject(jsonEn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		 try {	
			 if (translation == null || translation.isNull(key)) return "";
			 // Decoding runs in a single pass with &apos; first, so "&amp;apos;" becomes "&apos;",
			 // not "'". A key that is missing or null gives "", never the key itself.
			 return translation.getString(key).replace("&apos;", "'").replace("&amp;", "&");
		 }catch (JSONException e) {
	         e.printStackTrace();
		}
		return "";
	}
}
