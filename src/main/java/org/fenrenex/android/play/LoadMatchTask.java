/*
 * Asks the game server client for a new match on a background thread while a cancellable,
 * indeterminate progress dialog is shown. load stores the request parameters, starts the task and
 * then builds the dialog. Cancelling the dialog cancels the task and reports a cancelled load to
 * the activity. On completion the dialog is dismissed. Only if the activity's state machine is
 * still in DOWNLOADING_MATCH is the match started or the load error shown.
 */
package org.fenrenex.android.play;

import android.content.DialogInterface;
import android.os.AsyncTask;

import org.fenrenex.android.R;
import org.fenrenex.android.view.ProgressDialog;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.gamestore.client.GameServerClient;
import org.fenrenex.gamestore.client.LoadMatchFailedException;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

public class LoadMatchTask extends AsyncTask<Void, Void, Match> {
	private final GamePlayActivity activity;

	private long variantId;

	private MatchResult matchResult;

	private GameSeed seed;

	private LoadMatchFailedException loadError;

	private boolean reloading;

	private int seatCount;

	private ProgressDialog progressDialog;

	public LoadMatchTask(GamePlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * Call at most once per instance, because an AsyncTask can be executed only once.
	 */
	public void load(long variantId, int seatCount, MatchResult matchResult, GameSeed seed, boolean reloading) {
		this.variantId = variantId;
		this.seatCount = seatCount;
		this.matchResult = matchResult;
		this.seed = seed;
		this.reloading = reloading;

		// AsyncTask runs execute from the UI thread and posts onPostExecute and onCancelled to
		// that thread, so neither can run before progressDialog is assigned below.
		execute();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(R.string.g4a_loadMatchProgressDialogTitle);
		String progressMessage = activity.getResources().getString(R.string.g4a_loadMatchProgressDialogMessage);
		progressDialog.setMessageText(progressMessage);
		progressDialog.setProgressIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The activity is told of the cancellation here and does not wait for onCancelled.
				cancel(true);
				activity.showMatchLoadError(activity.getResources().getString(R.string.g4a_loadMatchCancelled));
			}

		});

		progressDialog.show();
	}

	@Override
	protected Match doInBackground(Void... dummy) {
		this.loadError = null;
		GameServerClient client = activity.getGameApplication().getGameStoreClient();
		try {
			return client.submitNewMatch(variantId, seatCount, matchResult, seed, reloading);
		} catch (LoadMatchFailedException e) {
			System.err.println("exception during load: " + e.getMessage());
			e.printStackTrace();
			this.loadError = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Match match) {
		if (isCancelled()) {
			return;
		}

		// The dialog is dismissed before the state check, so it closes even when the result is
		// then dropped.
		progressDialog.dismiss();

		// Results that arrive after the machine has left DOWNLOADING_MATCH, for example after a
		// restart or going offline, are dropped; only the progress dialog is closed.
		if (!activity.getStateMachine().isInState(PlayState.DOWNLOADING_MATCH)) {
			return;
		}

		if (match == null) {
			// A null match with no recorded exception falls back to a placeholder message.
			activity.showMatchLoadError(loadError == null ? "<unknown error>" : loadError.getMessage());
		} else {
			activity.startMatch(match, this.reloading);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// When the cancel came from the dialog's own listener, the dialog has already closed
		// itself.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
