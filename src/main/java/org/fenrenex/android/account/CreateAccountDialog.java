/*
 * Collects a new account's name, password and email, checks them locally and, once every check
 * passes, closes itself and hands the values to a LoginTask aimed at the server's create-account
 * URL. Fields are prefilled from the static last-entered values on LoginTask, so input survives a
 * failed attempt and a reopened dialog, and the email can fall back to a device account name.
 * Clicks arrive in onClick, which acts only while the play state machine is in CREATE_ACCOUNT.
 * Cancelling the dialog reports CREATE_CANCELLED to that machine. A validation error opens a
 * separate one-button ChoiceDialog and leaves this dialog open for corrections.
 */
package org.fenrenex.android.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.ChoiceDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameServerClient;

public class CreateAccountDialog extends ActivityDialog implements
        DialogInterface.OnCancelListener, View.OnClickListener {

    private final EditText nameField;

    private final EditText passwordField;

    private final EditText emailField;

    private final CheckBox termsCheckBox;

    private final TextView termsLabel;

    private final Button createButton;

    private final Button cancelButton;

    private final GameServerClient client;

    private final PlayStateMachine playManager;

    private Dialog dialog;

    public CreateAccountDialog(FenreNexActivity activity,
            final PlayStateMachine playManager, GameServerClient client) {
        super(activity, android.R.style.Theme_Panel);
        this.playManager = playManager;
        this.client = client;
        setContentView(R.layout.g4a_create_account);
        this.nameField = (EditText) findViewById(R.id.g4a_createAccountName);
        this.passwordField = (EditText) findViewById(R.id.g4a_createAccountPassword);
        this.emailField = (EditText) findViewById(R.id.g4a_createAccountEmail);
        this.termsCheckBox = (CheckBox) findViewById(R.id.g4a_createAccountAcceptTerms);
        this.termsLabel = (TextView) findViewById(R.id.g4a_createAccountAcceptTermsLabel);
        this.termsLabel.setOnClickListener(this);
        this.createButton = (Button) findViewById(R.id.g4a_createButton);
        this.cancelButton = (Button) findViewById(R.id.g4a_cancelButton);
        this.createButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // The name filter accepts what the generic username filter accepts except '@', so an email
        // address cannot be typed as the account name; the existing-login dialog does not narrow
        // its filter this way.
        nameField
                .setFilters(new InputFilter[] { new LoginFilter.UsernameFilterGeneric() {
                    @Override
                    public boolean isAllowed(char c) {
                        if (c == '@') {
                            return false;
                        } else {
                            return super.isAllowed(c);
                        }
                    }

                } });
        passwordField
                .setFilters(new InputFilter[] { new LoginFilter.PasswordFilterGMail() });

        // These statics are written by onClick here and in the existing-login dialog before
        // validation, so they hold the last attempt even when it was rejected; they are null until
        // the first attempt.
        if (LoginTask.lastAccountName != null) {
            nameField.setText(LoginTask.lastAccountName);
        }
        if (LoginTask.lastPassword != null) {
            passwordField.setText(LoginTask.lastPassword);
        }
        // The email field uses the last typed email when there is one; otherwise it uses the first
        // device account whose name contains '@', or an empty string when none is found.
        if (LoginTask.lastEmail != null) {
            emailField.setText(LoginTask.lastEmail);
        } else {
            emailField.setText(findAccountEmail());
        }
        setOnCancelListener(this);
    }

    /**
     * Calls AccountManager.get(context).getAccounts() through reflection and returns the name of
     * the first account that contains '@'. With two accounts, the first without '@' and the second
     * with one, it returns the second. Any exception, such as one from a missing GET_ACCOUNTS
     * permission, is caught and logged to standard error, and the result stays empty.
     */
    private String findAccountEmail() {
        String result = "";
        try {
            Class<?> c = Class.forName("android.accounts.AccountManager");
            Method m = c.getMethod("get", Context.class);
            Object o = m.invoke(null, getContext());
            m = o.getClass().getMethod("getAccounts");
            o = m.invoke(o);
            // A null accounts array skips the loop, so the empty string is returned.
            if (o != null) {
                int count = Array.getLength(o);
                for (int i = 0; i < count; i++) {
                    Object account = Array.get(o, i);
                    Field f = account.getClass().getField("name");
                    String name = (String) f.get(account);
                    // The break keeps the first match, so a later account with '@' never replaces
                    // it.
                    if (name.contains("@")) {
                        result = name;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            System.err
                    .println("Warning: could not get email account, maybe permission GET_ACCOUNTS is missing?");
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if (view == termsLabel) {
            showTerms();
        } else if (view == createButton) {
            // Clicks on the create button in any other state are ignored.
            if (playManager.isInState(PlayState.CREATE_ACCOUNT)) {
                String accountName = nameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String eMail = emailField.getText().toString().trim();
                // The trimmed values are saved before validation, so the next dialog instance, or
                // this one after an error, still shows what the user typed.
                LoginTask.lastAccountName = accountName;
                LoginTask.lastPassword = password;
                LoginTask.lastEmail = eMail;
                Resources resources = getContext().getResources();
                String message;
                // Checks run in a fixed order, and the first failure shows its message and returns
                // without dismissing, so one tap shows at most one error. Lengths are counted
                // after trimming: a three-letter name fails the 4 to 256 check, and a four-letter
                // password fails the 5 to 16 check.
                if (accountName.equals("")) {
                    message = resources
                            .getString(R.string.g4a_createAccountMissingName);
                    showError(message);
                    return;
                } else if (accountName.length() < 4
                        || accountName.length() > 256) {
                    message = resources.getString(
                            R.string.g4a_createAccountNameLength,
                            4,
                            256);
                    showError(message);
                    return;
                } else if (password.equals("")) {
                    message = resources
                            .getString(R.string.g4a_createAccountMissingPassword);
                    showError(message);
                    return;
                } else if (password.length() < 5
                        || password.length() > 16) {
                    message = resources.getString(
                            R.string.g4a_createAccountPasswordLength,
                            5,
                            16);
                    showError(message);
                    return;
                } else if (isPasswordTooEasy(accountName, password)) {
                    message = resources
                            .getString(R.string.g4a_createAccountPasswordTooEasy);
                    showError(message);
                    return;
                } else if (eMail.equals("")) {
                    message = resources
                            .getString(R.string.g4a_createAccountMissingEmail);
                    showError(message);
                    return;
                } else if (!eMail.contains("@")) {
                    message = resources.getString(
                            R.string.g4a_createAccountInvalidEmail, eMail);
                    showError(message);
                    return;
                } else if (!termsCheckBox.isChecked()) {
                    message = resources
                            .getString(R.string.g4a_createAccountTermsUnchecked);
                    showError(message);
                    return;
                } else {
                    // The dialog is dismissed before the task starts; the task shows its own
                    // progress dialog and fires LOGIN_SENT itself.
                    dismiss();
                    String dialogTitle = resources
                            .getString(R.string.g4a_createAccountProgressTitle);
                    String dialogText = resources.getString(
                            R.string.g4a_createAccountProgressMessage,
                            accountName);
                    // The password hash is null, so the plain password is sent.
                    new LoginTask(playManager, client,
                            client.getCreateAccountUrl()).start(
                            AccountType.FENRENEX, accountName, password, null,
                            eMail, dialogTitle, dialogText);
                }
            }
        } else if (view == cancelButton) {
            cancel();
        }
    }

    /**
     * Rejects a password that equals the account name or is a leading run of 123456789 or
     * abcdefghij. For example, 12345 and abcdefg are rejected. By contrast, 1234567890 passes
     * because it is longer than the digit run, and 13579 passes because it is not a prefix.
     */
    private boolean isPasswordTooEasy(String accountName, String password) {
        if (accountName.equals(password))
            return true;
        if ("123456789".startsWith(password))
            return true;
        if ("abcdefghij".startsWith(password))
            return true;
        return false;
    }

    /**
     * Shows the tip text for the key "terms" in a HelpDialog; tapping the label does not change
     * the checkbox.
     */
    private void showTerms() {
        HelpDialog.showTipText(getGameActivity(), R.string.g4a_termsTitle,
                "terms").show();
    }

    /**
     * One-button ChoiceDialog whose button reads close; this dialog stays open behind it.
     */
    private void showError(String message) {
        ChoiceDialog choiceDialog = new ChoiceDialog(getGameActivity(), 1);
        choiceDialog.setTitle(R.string.g4a_createAccountError);
        choiceDialog.setMessageText(message);
        choiceDialog.setButtonTextResource(0,
                R.string.g4a_closeButton);
        choiceDialog.show();
    }

    @Override
    protected void onStop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Runs on the back key and on the cancel button, because cancel() invokes this listener, and
     * reports CREATE_CANCELLED with CREATE_ACCOUNT as the state it belongs to.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        playManager.fireEventInState(PlayState.CREATE_ACCOUNT,
                PlayEvent.CREATE_CANCELLED);
    }

}
