/*
 * Shows a form to file a problem report, with name and email prefilled from saved preferences or
 * the logged-in account and the latest recorded screenshot shown. When the state box is checked,
 * submitting gathers the report JSON plus a seed, screenshot bytes, a model copy, copied move
 * lists and a gzipped log. A background thread then sends these to the game server. Success or
 * failure is shown as a notification, and on an IOException the same data is queued with
 * CrashReporter. The review button opens ReplayActivity. Every button saves the name and email to
 * the "report" preferences first.
 */
package org.fenrenex.android.report;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.fenrenex.account.PrincipalImpl;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.ModelCopier;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.gamestore.client.GameServerClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to report issues.
 */
public class ReportActivity extends FenreNexActivity implements OnClickListener,
    OnCheckedChangeListener {

    /** The current user, if logged in */
    private PrincipalImpl user;

    /** The user name and email displays */
    private LinearLayout credentialsLayout;

    /** The name input */
    private EditText nameField;

    /** The email input */
    private EditText emailField;

    /** The summary input */
    private EditText summaryField;

    /** The details input */
    private EditText detailsField;

    /** Include the current state check box */
    private CheckBox includeStateBox;

    /** Screenshots are added to this layout */
    private LinearLayout screenshotsLayout;

    /** Replay the current game button */
    private Button reviewButton;

    /** Submit report button */
    private Button submitButton;

    /** Cancel button */
    private Button cancelButton;

    /** The collected incidents */
    private ReportRecorder recorder;

    /** The latest collected report, whose screenshot is shown */
    private ReportPayload latestSnapshot;

    /** The sender thread */
    private Thread senderThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.g4a_report);

        credentialsLayout = findViewById(R.id.g4a_reportCredentialsDisplay);
        nameField = findViewById(R.id.g4a_reportFieldName);
        emailField = findViewById(R.id.g4a_reportFieldEmail);
        summaryField = findViewById(R.id.g4a_reportFieldSummary);
        detailsField = findViewById(R.id.g4a_reportFieldDetails);
        includeStateBox = findViewById(R.id.g4a_reportIncludeState);
        screenshotsLayout = findViewById(R.id.g4a_reportScreenshots);
        reviewButton = findViewById(R.id.g4a_reportReviewGame);
        submitButton = findViewById(R.id.g4a_reportSubmitButton);
        cancelButton = findViewById(R.id.g4a_cancelButton);

        includeStateBox.setOnCheckedChangeListener(this);

        reviewButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        loadCredentials();

        recorder = ((GameApplication) getApplication()).getMatchReport();
        List<ReportPayload> reports = recorder.getReports();

        // Assumes at least one report has been recorded; the last element is taken as the newest.
        latestSnapshot = reports.get(reports.size() - 1);

        addScreenshot(latestSnapshot);
        
        // INVISIBLE hides the review button but keeps its space in the layout.
        if (!getGameApplication().isCloudSyncEnabled())
           reviewButton.setVisibility(View.INVISIBLE);

    }

    public void loadCredentials() {
        AccountManager connection = ((GameApplication) getApplication()).getStoreConnection();
        user = connection.isLoggedIn() ? connection.getCurrentAccount() : null;

        // Saved preference values take priority. The account's display name and email are only
        // the defaults for the name and email fields.
        SharedPreferences prefs = getSharedPreferences("report", Context.MODE_PRIVATE);
        // The credentials block is always made visible, logged in or not.
        credentialsLayout.setVisibility(View.VISIBLE);

        // A logged-in account with no display name still yields an empty default rather than null.
        String initialName = user == null ? "" : user.getDisplayName();
        if (initialName == null)
            initialName = "";

        String name = prefs.getString("name", initialName);
        nameField.setText(name);

        String initialEmail = user == null ? "" : user.getEmail();
        String email = prefs.getString("email", initialEmail);
        emailField.setText(email);

        // Checked by default, so the screenshot is shown and state is included unless the user
        // unticks it.
        includeStateBox.setChecked(true);
    }

    /**
     * Decodes the stored report bytes as a bitmap and appends it with a 10-pixel top margin, given
     * in raw pixels rather than dp.
     */
    private void addScreenshot(ReportPayload snapshot) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, 0);
        imageView.setLayoutParams(params);
        byte[] data = snapshot.getData();
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));

        screenshotsLayout.addView(imageView);
    }

    /**
     * Start the sending of the report and finish the activity.
     */
    public void sendReport() {
        // prepare the report data
        final boolean includeSeed = includeStateBox.isChecked();
        // Built on the UI thread while the form fields are still readable, before the activity
        // finishes.
        final JSONObject reportJson = buildReport();

        // get pointer to app
        final GameApplication app = (GameApplication) getApplication();

        // prepare the report data
        final GameSeed seed = includeSeed ? currentSeed() : null;
        // Each attachment is captured now, before the thread starts, so the thread reads no
        // activity state later. Each is null when the state box is unchecked.
        final byte[] snapshotCopy = includeSeed ? latestSnapshot.getData() : null;
        final GameModel stateCopy = includeSeed ? ModelCopier.copy(recorder.getModel()) : null;
        final List<List<PlayerMove>> movesCopy = includeSeed ? copyMoves(app.getMoves()) : null;
        final byte[] logCopy = includeSeed ? app.getLogBuffer().toGzipBytes() : null;

        // Sends from a separate thread; the thread holds ReportActivity.this to post notifications
        // after the activity has finished.
        senderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // pass along to the client
                GameServerClient client = app.getGameStoreClient();

                try {
                    int reportId =
                        client.submitReport(user, reportJson, snapshotCopy, seed,
                            stateCopy, movesCopy, logCopy);

                    // On success the server-assigned report id is shown in the notification.
                    showReportSentNotice(ReportActivity.this, reportId);
                }
                catch (IOException e) {
                    showFailure(e.getMessage());
                    // The same captured data is queued with CrashReporter after the failure
                    // notice.
                    CrashReporter.queueReport(ReportActivity.this, reportJson, snapshotCopy,
                        seed, stateCopy, movesCopy, logCopy);
                }
            }
        }, "ReportSender");

        senderThread.start();

        Toast.makeText(ReportActivity.this, R.string.g4a_reportSendingReport,
            Toast.LENGTH_LONG).show();
        
        // Finishes right away; the user sees only the toast until a notification arrives.
        finish();
    }

    /**
     * Shallow copy: the outer and inner lists are new, but the PlayerMove objects are shared. Two
     * rounds of three moves give two new lists holding the same six moves, so later changes to the
     * application's lists don't reach the report.
     */
    private List<List<PlayerMove>> copyMoves(List<List<PlayerMove>> moves) {
        List<List<PlayerMove>> result = new ArrayList<List<PlayerMove>>();
        for (List<PlayerMove> oldList : moves) {
            // copy old list to new
            List<PlayerMove> newList = new ArrayList<PlayerMove>();
            for (PlayerMove move : oldList)
                newList.add(move);
            // add it to the result
            result.add(newList);
        }

        return result;
    }

    /**
     * Static so it can be called with any activity; the report id is formatted into the message
     * string.
     */
    public static void showReportSentNotice(Activity activity, int reportId) {
        Resources resources = activity.getResources();
        showNotification(activity, resources.getString(R.string.g4a_reportOkTitle),
            resources.getString(R.string.g4a_reportOkMessage, reportId), null);
    }

    void showFailure(String message) {
        Resources resources = getResources();
        showNotification(this, resources.getString(R.string.g4a_reportFailTitle),
            resources.getString(R.string.g4a_reportFailMessage, message), null);
    }

    /**
     * A null message gives a pending intent with an empty Intent; otherwise it opens the message
     * parsed as a URI with ACTION_VIEW.
     */
    static void showNotification(Activity activity, String title, String tickerText,
        String message) {
        ResourceHelper helper = new ResourceHelper(activity);
        NotificationManager androidNM =
            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification =
            new Notification(helper.getResourceId("drawable", "icon"), title,
                System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent =
            message == null ? PendingIntent.getActivity(activity, 0, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getActivity(activity, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse(message)), 0);

        // The builder result is what gets posted, with tickerText shown as the content text.
        android.support.v4.app.NotificationCompat.Builder builder =
            new android.support.v4.app.NotificationCompat.Builder(activity);
        builder.setContentTitle(title);
        builder.setContentText(tickerText);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.g4a_report_notification_icon);

        // Every call uses the same id, so NotificationManager replaces any earlier notice still on
        // screen.
        androidNM.notify(435683, builder.build());
    }

    /**
     * Prepares a JSON object to be sent to the bug server.
     * 
     * @return the JSON object, never null
     */
    private JSONObject buildReport() {
        JSONObject result = new JSONObject();
        try {
            // A logged-in user is identified by account name, id and display name; otherwise only
            // the typed name is sent.
            if (user != null) {
                result.put("name", user.getName());
                result.put("userId", user.getId());
                result.put("displayName", user.getDisplayName());
            }
            else
                result.put("name", nameField.getText());

            result.put("email", emailField.getText().toString());
            // A fresh random UUID is generated for each report.
            result.put("uuid", UUID.randomUUID().toString());
            result.put("summary", summaryField.getText().toString());
            result.put("details", detailsField.getText().toString());
            result.put("version", CrashReporter.getAppVersion(this));
            result.put("creation", System.currentTimeMillis());
            result.put("package", getPackageName());
            result.put("variant", String.valueOf(((GameApplication) getApplication()).getOptions().getVariantId()));
        }
        catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers always get a non-null object or an
            // exception.
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Get the current game seed.
     * 
     * @return a seed, may return null
     */
    private GameSeed currentSeed() {
        GameModel model = recorder.getModel();
        if (model == null)
            return null;
        else
            return GameSeed.fromModel(model);
    }

    /**
     * Nothing is done with the content view here.
     */
    @Override
    protected void onContentReady(View contentView) {
    }

    /**
     * GONE removes the screenshots from the layout entirely while state is excluded.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == includeStateBox)
            screenshotsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    public void onClick(View view) {
        if (view == reviewButton) {
            // Saved before leaving for the replay so the typed name and email persist; this
            // activity stays open.
            saveFields();
            startActivity(new Intent(this, ReplayActivity.class));
        }
        else if (view == cancelButton) {
            saveFields();
            finish();
        }
        else if (view == submitButton) {
            saveFields();
            if (isValid()) {
                sendReport();
                finish();
            }
        }
    }

    /**
     * Saves the name and email to preferences.
     */
    private void saveFields() {
        SharedPreferences prefs = getSharedPreferences("report", Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString("name", nameField.getText().toString());
        edit.putString("email", emailField.getText().toString());
        // commit writes the preferences synchronously before returning.
        edit.commit();
    }

    /**
     * Tests if the form is valid.
     * 
     * @return true if we proceed sending
     */
    private boolean isValid() {
        return true;
    }
}
