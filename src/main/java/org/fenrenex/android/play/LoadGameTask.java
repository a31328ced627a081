/*
 * Loads a saved game by id through the application's game store client on a background thread.
 * Back on the UI thread it hands the game's model and moves to the activity, or shows a failure
 * dialog with the error's message and code.
 */
package org.fenrenex.android.play;

import android.os.AsyncTask;

import org.fenrenex.android.GameApplication;
import org.fenrenex.gamestore.client.LoadGameFailedException;
import org.fenrenex.gamestore.client.SavedGame;

public class LoadGameTask extends AsyncTask<Void, Void, Void> {

	private SavedGame savedGame;

	private final GamePlayActivity activity;

	private final int gameId;

	private LoadGameFailedException loadError;

	public LoadGameTask(GamePlayActivity activity, int gameId) {
		this.activity = activity;
		this.gameId = gameId;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		// Both fields are cleared before the call, so what onPostExecute sees comes only from this
		// run.
		this.loadError = null;
		this.savedGame = null;
		GameApplication application = (GameApplication) activity.getApplication();
		try {
			this.savedGame = application.getGameStoreClient().loadGame(gameId);
		} catch (LoadGameFailedException e) {
			this.loadError = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		// A null saved game counts as failure, and the error caught above supplies the dialog's
		// text.
		if (savedGame != null) {
			activity.restoreGame(savedGame.getModel(), savedGame.getMoves());
		} else {
			activity.showLoadFailedDialog(loadError.getMessage(), loadError.getCode());
		}
	}
}
