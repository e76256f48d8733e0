/*
 * Builds and shows a full-screen login form on MainActivity.context, checks the entered email and
 * password, and sends the login request on a background AsyncTask while a shared, non-cancelable
 * progress dialog is showing. Credentials, device id and token are passed through static fields of
 * Util: the click handler writes Util.email and Util.password before LoginTask reads them. On
 * success, LoginTask saves the login data and turns both notification flags on, then calls the
 * optional LoginManager.afterLogin. A register dialog and a forgot-password action open from the
 * same form, and the register task uses the same progress dialog.
 */
package eu.garmefen.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

import eu.garmefen.app.ApiManager;
import eu.garmefen.app.MainActivity;
import eu.garmefen.app.R;

public class LoginDialogCreator {
	/**
	 * Created once per instance and reused by the login and register flows. It is shown before
	 * each request and dismissed in onPostExecute, or when the login dialog is cancelled.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Optional; while null, a successful login finishes without any callback.
	 */
	private LoginManager loginManager;
	
	/**
	 * Keeps at most one login form alive, because createLoginDialog dismisses the previous one
	 * before replacing it.
	 */
	private Dialog loginDialog; 
	
	

	/**
	 * MainActivity.context must already be set, since the progress dialog is built from it.
	 * Because it is not cancelable, the back key cannot hide it while a request runs.
	 */
	public LoginDialogCreator() {
		super();
		progressDialog = new ProgressDialog(MainActivity.context);
		progressDialog.setMessage(Util.getString("loading"));
		progressDialog.setCancelable(false);
		
	}

	public void createLoginDialog() {
		// With no network only the no-internet dialog appears, and no form is built.
		if (!Util.HaveNetworkConnection(MainActivity.context)) {
			Util.createNoInternetDialog(MainActivity.context);
		} else {

			// Dismissing the earlier form first stops repeated calls from stacking dialogs.
			if (loginDialog != null)
				loginDialog.dismiss();
			
			loginDialog = new Dialog(MainActivity.context,
					ConfigAuto.currentThemeSplash);

			// The soft keyboard is kept hidden, so it does not open by itself when the form
			// appears.
			loginDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromBottom;	
			loginDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			loginDialog.setContentView(R.layout.login_dialog);
			
			TextView emailText = (TextView) loginDialog
					.findViewById(R.id.email_text);
			emailText.setText(Util.getString("email"));

			TextView passwordText = (TextView) loginDialog
					.findViewById(R.id.password_text);
			passwordText.setText(Util.getString("password"));

			final EditText emailView = (EditText) loginDialog
					.findViewById(R.id.email);
			final EditText passwordView = (EditText) loginDialog
					.findViewById(R.id.password);

			// Prefills the form with the last credentials stored in Util. After a failed login the
			// form closes, and reopening it shows what was typed.
			emailView.setText(Util.email);
			emailView.invalidate();

			passwordView.setText(Util.password);
			passwordView.invalidate();

			Button loginButton = (Button) loginDialog.findViewById(R.id.login);
			loginButton.setText(Util.getString("login"));
			loginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String email = emailView.getText().toString();
					String password = passwordView.getText().toString();

					if (email.replace(" ", "").equals("")) {
						Util.createLoginFailedDialog(MainActivity.context,
								Util.getString("enter-email"));
					} else
					if (password.replace(" ", "").equals("")) {
						Util.createLoginFailedDialog(MainActivity.context,
								Util.getString("enter-password"));
					} else
					if (!Util.isEmailValid(email)) {
						Util.createLoginFailedDialog(MainActivity.context,
								Util.getString("incorrect-email"));
					} else {

						// Must happen before LoginTask starts, because doInBackground reads these
						// fields and ignores its params.
						Util.email = email;
						Util.password = password;

						hideKeyboard();

						// The id is looked up only when it is missing; a null result leaves the
						// current value in place.
						if (Util.deviceId == null || Util.deviceId.equals("")) {
							String deviceId = Util
									.getDeviceId(MainActivity.activity
											.getApplicationContext());
							if (deviceId != null)
								Util.deviceId = deviceId;
						}

						// An empty id starts GCM registration in the background. Login does not
						// wait for it, and this task never writes Util.deviceId.
						if (Util.deviceId.equals("")) {
							new getDeviceIdTask().execute(new String[] {});

						}

						progressDialog.show();

						new LoginTask().execute(new String[] {});

					}
				}
			});
	
			
			loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressDialog.dismiss();
				}
			});

			Button forgotPasswordButton = (Button) loginDialog
					.findViewById(R.id.forgot_password);
			forgotPasswordButton.setText(Util
					.getString("forgotten-your-psswd"));

			forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.passwordForgottenDialog(MainActivity.context);

				}
			});

			Button registerButton = (Button) loginDialog
					.findViewById(R.id.register);
			registerButton.setText(Util.getString("register"));
			
			
			registerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					createRegisterDialog(MainActivity.context);

				}
			});

			// Posting through a Handler bound to the calling thread's looper shows the form on a
			// later pass of that looper rather than inside this call.
			new Handler() {
				public void handleMessage(Message msg) {
					loginDialog.show();

				}
			}.sendEmptyMessage(0);
		}

	}

	public void setLoginManager(LoginManager loginManager) {
		this.loginManager = loginManager;
	}
	

	public void hideProgressBar() {
		progressDialog.dismiss();
	}
	
	/**
	 * Needs loginDialog to exist and to have a focused view whose window token can be passed to
	 * the input method manager.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) MainActivity.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(loginDialog.getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * The root of custom_alertdialog is cast to LinearLayout, so that layout must keep a
	 * LinearLayout root. Done with a non-blank email starts registerTask; a blank one asks for an
	 * email instead.
	 */
	public void createRegisterDialog(Context context) {

		View customView = View.inflate(context, R.layout.custom_alertdialog,
				null);
		
		
		
		TextView title =(TextView) customView.findViewById(R.id.alertTitle);
		
		title.setText(Util.getString("register"));
		
		final EditText editText = new EditText(MainActivity.context);
		editText.requestFocus();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are in pixels, not dp.
		params.topMargin = 30;
		params.bottomMargin = 20;
		editText.setLayoutParams(params);
		
		((LinearLayout) customView).addView(editText);


		AlertDialog alertDialog = new CustomAlertDialogBuilder(
				new ContextThemeWrapper(MainActivity.context,
						R.style.AlertDialogStyle), null)
		
		.setPositiveButton(Util.getString("done"),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
				
						String email = editText.getText().toString();
						if (!email.replace(" ", "").equals("")) {
							progressDialog.show();

							new registerTask().execute(new String[] { email });
							
							
							
						} else {
							Util.createSimpleDialog(MainActivity.context, Util.getString("register"),Util.getString("enter-email"));
							
						}

					}
				}).setNegativeButton(Util.getString("cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		
		// The custom view is set on the already created dialog. Util.setHoloButton runs only after
		// show().
		alertDialog.setView(customView);

		// show it
		alertDialog.show();
		
		Util.setHoloButton(alertDialog);
	}


	/**
	 * Takes every input from Util fields. If the request throws, data stays null, and the user
	 * sees the other-problem dialog.
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {

		private String data;

		@Override
		protected Void doInBackground(String... params) {

			try {
				data = ApiManager.Login(Util.email, Util.password,
						ConfigAuto.appId, Util.deviceId, Util.language);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
		
			progressDialog.dismiss();
			// Three outcomes: a null reply shows the other-problem dialog, an error reply shows
			// the wrong-credentials dialog, and otherwise ApiManager.Login(data) parses the reply.
			// The next steps run only if Util.token is then non-empty.
			if (data != null) {
				if (!ApiManager.isError(data)) {
					ApiManager.Login(data);

					if (Util.token != null && !Util.token.equals("")) {
						
				
						
						FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.login));
						
					
						// Stores the login and writes both notification flags as true before the
						// LoginManager callback runs.
						Util.saveLoginData();
						
						//set default notification states to true
						MainActivity.alarmNotifyChecked = true;
						MainActivity.emailAlarmsChecked = true;
						
						// save settings
						Util.saveNotificationState();
						
						if(loginManager !=null){
							loginManager.afterLogin();
						}
					}

				} else {
					Util.createLoginFailedDialog(MainActivity.activity,
							Util.getString("incorrect-username-password"));
				}

			} else {
		
				Util.createOtherProblemDialog(MainActivity.context);

			}
			// The form closes on every outcome, including failures.
			loginDialog.dismiss();

		}
	}

	/**
	 * params[0] is the email to register. Only a reply that passes requestStatusOk shows the
	 * confirmation, and other results close silently.
	 */
	private class registerTask extends AsyncTask<String, Void, Void> {

		private String data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				data = ApiManager.register(params[0], Util.language);
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {

			progressDialog.dismiss();

			if (data != null && ApiManager.requestStatusOk(data)) {
				FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.register_user));
				Util.createSimpleDialog(MainActivity.context,
						Util.getString("register"),
						Util.getString("register-sent"));
			} 

		}

	}
	
	

	/**
	 * Runs the GCM device and manifest checks, then registers with the sender id. Exceptions are
	 * swallowed, and nothing is done afterwards.
	 */
	private class getDeviceIdTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			if (Util.deviceId.equals("")) {
				try {
					GCMRegistrar.checkDevice(MainActivity.context);
					GCMRegistrar.checkManifest(MainActivity.context);
					GCMRegistrar.register(MainActivity.context,
							Util.senderIdGoogleCloud);
				} catch (Exception e) {
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {

		}
	}
	
	/**
	 * Implemented by callers that must react after a login that yields a token.
	 */
	public interface LoginManager{
		public void afterLogin();
	}

}
