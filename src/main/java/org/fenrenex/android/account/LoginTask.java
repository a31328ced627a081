/*
 * Runs one account request, a login or an account creation depending on the URL given, off the UI
 * thread and turns its outcome into play state events. start records the credentials, shows a
 * progress dialog, executes the task and fires LOGIN_SENT. doInBackground calls the server client.
 * onPostExecute then dismisses the progress dialog and either fires LOGGED_IN on a null result or
 * shows an error dialog whose button fires LOGIN_FAILED. Both events fire only while the machine
 * is in LOGGING_IN or CREATING_ACCOUNT. The static last* fields keep the most recent entries for
 * the dialogs to prefill.
 */
package org.fenrenex.android.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.view.ChoiceDialog;
import org.fenrenex.android.view.ProgressDialog;
import org.fenrenex.account.Roles;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameServerClient;

public class LoginTask extends AsyncTask<Void, Void, String> {
	private final GameServerClient client;

	private final String url;

	private final PlayStateMachine play;

	private ProgressDialog progressDialog;

	private AccountType accountType;

	private String accountName;

	private String password;

	private String passwordHash;

	private String email;

	/**
	 * These statics are shared by every dialog in the process: they are written before validation
	 * and read when a dialog is built.
	 */
	public static String lastAccountName;

	public static String lastPassword;

	public static String lastEmail;

	public LoginTask(PlayStateMachine manager, GameServerClient client,
			String url) {
		super();
		Roles.getRegistry();
		this.play = manager;
		this.client = client;
		this.url = url;
	}

	/**
	 * Call this once, on the UI thread, because an AsyncTask instance can be executed only once.
	 * LOGIN_SENT fires after execute but always before onPostExecute, since onPostExecute is
	 * posted to this same thread.
	 */
	public void start(AccountType accountType, String accountName,
			String password, String passwordHash, String email, String title,
			String message) {
		this.accountType = accountType;
		this.accountName = accountName;
		this.password = password;
		this.passwordHash = passwordHash;
		this.email = email;

		GamePlayActivity activity = play.getActivity();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitleText(title);
		progressDialog.setMessageText(message);
		progressDialog.show();

		execute();
		play.fireEvent(PlayEvent.LOGIN_SENT);
	}

	@Override
	protected String doInBackground(Void... params) {
		return doLogin(params);
	}

	/**
	 * handleResult treats a null return as success and any other string as the error to show.
	 */
	protected String doLogin(Void... params) {
		return client.requestAccount(url, accountType, accountName,
				password, passwordHash, email);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected void handleResult(String result) {
		progressDialog.dismiss();
		if (result == null) {
			onLoggedIn();
		} else {
			showErrorIfLoggingIn(play, R.string.g4a_loginErrorDialogTitle,
					result, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onLoginFailed();
						}
					});
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		progressDialog.dismiss();
		onLoginFailed();
	}

	void onLoggedIn() {
		// If the machine has already left both logging-in states, a late result changes nothing.
		if (play.isInState(PlayState.LOGGING_IN)
				|| play.isInState(PlayState.CREATING_ACCOUNT)) {
			play.fireEvent(PlayEvent.LOGGED_IN);
		}
	}

	/**
	 * Outside the logging-in states nothing is shown, so the button listener, and with it
	 * LOGIN_FAILED, never runs.
	 */
	static void showErrorIfLoggingIn(PlayStateMachine play, int titleId,
			String result, DialogInterface.OnClickListener onOK) {
		if (play.isInState(PlayState.LOGGING_IN)
				|| play.isInState(PlayState.CREATING_ACCOUNT)) {
			showErrorDialog(play.getActivity(), titleId, result, onOK);
		}
	}

	/**
	 * Picks the message text. A result starting with g4a_ is a string resource name resolved
	 * through ResourceHelper, and Conflict maps to the account-exists message. Anything else is
	 * shown as received, normally in a one-button dialog.
	 */
	public static void showErrorDialog(final GamePlayActivity activity,
			int titleId, String result, DialogInterface.OnClickListener onOK) {
		final Resources resources = activity.getResources();
		String okButton = resources.getString(R.string.g4a_acceptButton);
		String cancelButton = "";
		int type = 1;
		String message = result;
		if (result.startsWith("g4a_")) {
			ResourceHelper helper = new ResourceHelper(activity);
			message = helper.getString(result);

			// The old-client key gets two buttons. Button 0 first opens the store page, and either
			// button then calls the original listener with 0.
			if (result.equals("g4a_oldClientVersion")) {
				type = 2;
				cancelButton = resources
						.getString(R.string.g4a_loadMatchErrorOffline);
				okButton = resources.getString(R.string.g4a_updateClient);
				final DialogInterface.OnClickListener dismissListener = onOK;
				onOK = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							openMarketPage(activity);
						}
						dismissListener.onClick(dialog, 0);
					}
				};
			}
		} else if (result.equals("Conflict")) {
			message = resources.getString(R.string.g4a_createAccountAlreadyExists);
		}

		ChoiceDialog alertDialog = new ChoiceDialog(activity, type);
		alertDialog.setTitleText(resources.getString(titleId));
		alertDialog.setMessageText(message);
		alertDialog.setButtonText(0, okButton);
		if (type > 1) {
			alertDialog.setButtonText(1, cancelButton);
		}
		alertDialog.setOnButtonClickListener(onOK);
		alertDialog.show();
	}

	static void openMarketPage(GamePlayActivity activity) {
		// Opens the market details page for this app's own package name.
		String marketUrl = "market://details?id=" + activity.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		activity.startActivity(intent);
	}

	void onLoginFailed() {
		if (play.isInState(PlayState.LOGGING_IN)
				|| play.isInState(PlayState.CREATING_ACCOUNT)) {
			play.fireEvent(PlayEvent.LOGIN_FAILED);
		}
	}

}
