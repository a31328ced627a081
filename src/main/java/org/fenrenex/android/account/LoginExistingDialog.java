/*
 * Lets a user sign in to an existing account, either by typing a name and password or by picking
 * one of the accounts saved in the store connection, which then fills in the stored password.
 * Login checks the same name and password lengths as account creation. When they pass, it
 * dismisses the dialog and starts a LoginTask against the server's login URL with an empty email.
 * A long press on the account button offers to remove the typed account from the saved list. The
 * picker and error dialogs are kept in the dialog field so that onStop can close them, and
 * cancelling reports LOGIN_CANCELLED to the play state machine.
 */
package org.fenrenex.android.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.List;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.ChoiceDialog;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameServerClient;

public class LoginExistingDialog extends ActivityDialog implements
        DialogInterface.OnCancelListener, View.OnClickListener,
        View.OnLongClickListener {

    private final EditText nameField;

    private final EditText passwordField;

    private final Button loginButton;

    private final ImageButton accountButton;

    private final Button cancelButton;

    private final AccountManager accountStore;

    private final GameServerClient client;

    private final PlayStateMachine playManager;

    /**
     * Holds the most recent picker or error dialog; onStop dismisses it if it is still showing, so
     * it does not outlive this dialog.
     */
    private Dialog dialog;

    public LoginExistingDialog(FenreNexActivity activity,
            final PlayStateMachine playManager, GameServerClient client) {
        super(activity, android.R.style.Theme_Panel);
        this.playManager = playManager;
        this.client = client;
        setContentView(R.layout.g4a_login_existing);
        this.nameField = (EditText) findViewById(R.id.g4a_loginExistingName);
        this.passwordField = (EditText) findViewById(R.id.g4a_loginExistingPassword);
        this.accountButton = (ImageButton) findViewById(R.id.g4a_selectAccount);
        this.loginButton = (Button) findViewById(R.id.g4a_loginButton);
        this.cancelButton = (Button) findViewById(R.id.g4a_cancelButton);
        this.accountButton.setOnClickListener(this);
        this.accountButton.setOnLongClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        nameField
                .setFilters(new InputFilter[] { new LoginFilter.UsernameFilterGeneric() });
        passwordField
                .setFilters(new InputFilter[] { new LoginFilter.PasswordFilterGMail() });
        accountStore = activity.getGameApplication().getStoreConnection();

        // Without a previous attempt, the fields are prefilled only when exactly one account is
        // saved. With none or several saved, they stay empty and the user picks an account from
        // the account button.
        if (LoginTask.lastAccountName == null) {
            final List<String> accounts = accountStore.getSavedAccounts();
            if (accounts.size() == 1) {
                String accountName = accounts.get(0);
                nameField.setText(accountName);
                passwordField.setText(accountStore
                        .getStoredPassword(accountName));
            }
        } else {
            // After an attempt, the last typed name is shown even if it was rejected, and its
            // password is shown only when one was recorded.
            nameField.setText(LoginTask.lastAccountName);
            if (LoginTask.lastPassword != null) {
                passwordField.setText(LoginTask.lastPassword);
            }
        }

        // INVISIBLE rather than GONE hides the button while keeping its space in the layout.
        if (accountStore.getSavedAccounts().isEmpty()) {
            accountButton.setVisibility(View.INVISIBLE);
        }
        setOnCancelListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == accountButton) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    getContext());
            // The list read here is captured by the item listener, so the index which maps back to
            // the same name that was shown.
            final List<String> accounts = accountStore.getSavedAccounts();
            dialogBuilder.setItems(
                    (String[]) accounts.toArray(new String[accounts.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fillAccount(accounts.get(which));
                        }
                    });
            dialog = dialogBuilder.show();
        } else if (view == loginButton) {
            // Acts only in LOGIN_EXISTING. The else-if chain shows at most one error and calls
            // login only when all four checks pass. The messages reuse the create-account strings,
            // and, for example, a 3-character name or a 17-character password is rejected.
            if (playManager.isInState(PlayState.LOGIN_EXISTING)) {
                String accountName = nameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                LoginTask.lastAccountName = accountName;
                LoginTask.lastPassword = password;
                Resources resources = getContext().getResources();
                String message;
                if (accountName.equals("")) {
                    message = resources
                            .getString(R.string.g4a_createAccountMissingName);
                    showError(message);
                } else if (accountName.length() < 4
                        || accountName.length() > 256) {
                    message = resources.getString(
                            R.string.g4a_createAccountNameLength,
                            4,
                            256);
                    showError(message);
                } else if (password.equals("")) {
                    message = resources
                            .getString(R.string.g4a_createAccountMissingPassword);
                    showError(message);
                } else if (password.length() < 5
                        || password.length() > 16) {
                    message = resources.getString(
                            R.string.g4a_createAccountPasswordLength,
                            5,
                            16);
                    showError(message);
                } else {
                    login(accountName, password);
                }
            }
        } else if (view == cancelButton) {
            cancel();
        }
    }

    /**
     * Puts the chosen name and the password the store returns for it into the fields, ready for
     * the login button.
     */
    void fillAccount(String accountName) {
        final String password = accountStore.getStoredPassword(accountName);
        nameField.setText(accountName);
        passwordField.setText(password);
    }

    /**
     * Offers removal only when the untrimmed name text exactly matches a saved account; otherwise
     * nothing is shown. For the account button it returns true in both cases, which consumes the
     * long press, so Android does not also deliver a click that would open the picker.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == accountButton) {
            final String accountName = nameField.getText().toString();
            if (accountStore.getSavedAccounts().contains(accountName)) {
                ChoiceDialog unregisterDialog = new ChoiceDialog(
                        getGameActivity(), 2);
                Resources res = getContext().getResources();
                unregisterDialog.setTitle(R.string.g4a_unregisterTitle);
                unregisterDialog.setMessageText(res.getString(
                        R.string.g4a_unregisterMessage, accountName));
                unregisterDialog.setButtonTextResource(0,
                        R.string.g4a_unregisterButton);
                unregisterDialog.setButtonTextResource(1,
                        R.string.g4a_cancelButton);
                unregisterDialog
                        .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int button) {
                                // Button 0 is the unregister button; button 1 only closes the
                                // dialog.
                                if (button == 0) {
                                    removeAccount(accountName);
                                }
                                dialog.dismiss();
                            }
                        });
                unregisterDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes the saved entry and clears both fields, so the removed credentials are not left in
     * view.
     */
    void removeAccount(String accountName) {
        accountStore.removeAccount(accountName);
        nameField.setText("");
        passwordField.setText("");
    }

    /**
     * The dialog is dismissed before the task starts, and the task shows its own progress dialog.
     * It uses the login URL, whereas the create dialog uses the create-account URL.
     */
    private void login(String accountName, String password) {
        dismiss();
        Resources resources = getContext().getResources();
        String dialogTitle = resources
                .getString(R.string.g4a_loginProgressTitle);
        String dialogText = resources.getString(
                R.string.g4a_loginProgressMessage, accountName);
        // Plain password, null hash and empty email.
        new LoginTask(playManager, client, client.getLoginUrl()).start(
                AccountType.FENRENEX, accountName, password, null, "",
                dialogTitle, dialogText);
    }

    /**
     * Built with AlertDialog and kept in the dialog field, so onStop can close it; the accept
     * button has no listener and only closes it.
     */
    private void showError(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                getContext());
        dialogBuilder.setTitle(R.string.g4a_loginExistingError);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.g4a_acceptButton, null);
        dialog = dialogBuilder.show();
    }

    /**
     * Runs on the back key and on the cancel button, because cancel() invokes this listener, and
     * reports LOGIN_CANCELLED for the LOGIN_EXISTING state.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        playManager.fireEventInState(PlayState.LOGIN_EXISTING,
                PlayEvent.LOGIN_CANCELLED);
    }

    @Override
    protected void onStop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }

}
