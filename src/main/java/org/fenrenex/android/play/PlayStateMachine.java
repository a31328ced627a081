/*
 * Registers the game screen's states and transitions on a StateMachine and reacts through handlers
 * marked with the OnEnter, OnExit and OnEvent annotations given to the base constructor. Outside
 * callers queue events on the shared ControlledScheduler through sendEvent. isTestBuild decides
 * which login transitions exist: other builds go from RESUME straight to offline loading, while
 * test builds add the account selection and login states. A load either resumes a stored game into
 * PLAYING or, when none loads or the stored one is at Stage.SESSION, asks the server for a new
 * match.
 */
package org.fenrenex.android.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.EnumSet;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.account.CreateAccountDialog;
import org.fenrenex.android.account.LoginExistingDialog;
import org.fenrenex.android.account.LoginTask;
import org.fenrenex.android.account.OnlineOrOfflineDialog;
import org.fenrenex.android.account.SocialLoginDialog;
import org.fenrenex.android.card.HandController;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.game.controller.session.LifecycleController;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.ModelCallback;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionSource;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.option.SingleVariantOptionSource;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameServerClient;
import org.fenrenex.schedule.ControlledScheduler;
import org.fenrenex.statemachine.ConsoleTransitionListener;
import org.fenrenex.statemachine.StateMachine;

/**
 * Drives the game screen through its lifecycle, from start through help, options, login, loading
 * and playing, to pause and stop. Entry handlers may fire further events synchronously through
 * fireEvent, so one event can pass through several states.
 */
public class PlayStateMachine extends StateMachine<PlayState, PlayEvent> {

	private final GamePlayActivity activity;

	/**
	 * This scheduler is shared with the hand controllers, queued events and the robot-joining
	 * task, and exitPlaying clears its queue.
	 */
	private final ControlledScheduler executor;

	/**
	 * Set once a help or application dialog has been shown, so RESUME offers it only once until
	 * eventRestart clears the flag.
	 */
	private boolean helpShown;

	private final MatchSession game;

	private final GameApplication application;

	public PlayStateMachine(GamePlayActivity activity, ControlledScheduler executor) {
		super(null, PlayState.class, PlayEvent.class, OnEnter.class, OnExit.class, OnEvent.class);
		this.application = activity.getGameApplication();
		this.game = activity.getGameController();

		listen(new ConsoleTransitionListener("GamePlay"));

		// These fields are assigned before defineTransitions and enterState because both read the
		// activity, and enterStart also needs the executor.
		this.activity = activity;
		this.executor = executor;

		defineTransitions();

		enterState(PlayState.START);
	}

	private void defineTransitions() {
		// Each of these states goes back through RESUME on ON_RESUME, so entering RESUME reruns
		// the help, options and login checks.
		addTransitions(EnumSet.of(PlayState.START, PlayState.PAUSE, PlayState.SHOW_HELP, PlayState.SELECT_DEFAULT_OPTIONS), PlayEvent.ON_RESUME,
				PlayState.RESUME);

		addTransition(PlayState.RESUME, PlayEvent.HELP_REQUIRED, PlayState.SHOW_HELP);
		addTransition(PlayState.RESUME, PlayEvent.DEFAULT_OPTIONS_REQUIRED, PlayState.SELECT_DEFAULT_OPTIONS);

		// Only one branch is registered, so GO_OFFLINE from RESUME exists only in non-test builds
		// and the login states only in test builds; enterResume fires events to match.
		if (!activity.getGameApplication().isTestBuild()) {
			addTransition(PlayState.RESUME, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);
		} else {

			addTransition(PlayState.RESUME, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);

			addTransition(PlayState.RESUME, PlayEvent.LOGIN_REQUIRED, PlayState.SELECT_LOGIN);
			addTransition(PlayState.SELECT_LOGIN, PlayEvent.CREATE_ACCOUNT, PlayState.CREATE_ACCOUNT);
			addTransition(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_EXISTING, PlayState.LOGIN_EXISTING);
			addTransition(PlayState.SELECT_LOGIN, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);
			addTransition(PlayState.SELECT_LOGIN, PlayEvent.LOGGED_IN, PlayState.LOAD_CURRENT);
			addTransition(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);

			addTransition(PlayState.CREATE_ACCOUNT, PlayEvent.LOGIN_SENT, PlayState.CREATING_ACCOUNT);
			addTransition(PlayState.CREATE_ACCOUNT, PlayEvent.CREATE_CANCELLED, PlayState.SELECT_LOGIN);

			addTransition(PlayState.CREATING_ACCOUNT, PlayEvent.LOGIN_FAILED, PlayState.CREATE_ACCOUNT);
			addTransition(PlayState.CREATING_ACCOUNT, PlayEvent.LOGGED_IN, PlayState.LOAD_CURRENT);

			addTransition(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_CANCELLED, PlayState.SELECT_LOGIN);
			addTransition(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);
			addTransition(PlayState.LOGGING_IN, PlayEvent.LOGGED_IN, PlayState.LOAD_CURRENT);

			addTransition(PlayState.LOGGING_IN, PlayEvent.LOGIN_FAILED, PlayState.SELECT_LOGIN);

			addTransition(PlayState.DOWNLOADING_MATCH, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);

			addTransition(PlayState.PLAYING, PlayEvent.GAME_DOWNLOAD_INITIATED, PlayState.DOWNLOADING_GAME);

			addTransition(PlayState.DOWNLOADING_GAME, PlayEvent.GAME_DOWNLOAD_SUCCEEDED, PlayState.REPLAYING);

			addTransition(PlayState.DOWNLOADING_GAME, PlayEvent.GAME_DOWNLOAD_FAILED, PlayState.LOAD_CURRENT);
		}

		// enterResume fires LOAD_NEEDED in both kinds of build when the account manager reports it
		// is modified.
		addTransition(PlayState.RESUME, PlayEvent.LOAD_NEEDED, PlayState.LOAD_CURRENT);

		addTransition(PlayState.PLAYING, PlayEvent.MATCH_ENDED, PlayState.RESUME);

		addTransition(PlayState.PLAYING, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);

		// we can reset back to resume while playing
		addTransition(PlayState.PLAYING, PlayEvent.RESET, PlayState.RESUME);

		addTransition(PlayState.PLAYING, PlayEvent.LOGIN_REQUIRED, PlayState.SELECT_LOGIN);

		// exitPlaying saves the game first, so LOAD_CURRENT then loads it with the new options.
		addTransition(PlayState.PLAYING, PlayEvent.OPTIONS_CHANGED, PlayState.LOAD_CURRENT);

		// we can start a replay when playing
		addTransition(PlayState.PLAYING, PlayEvent.REPLAY_STARTED, PlayState.REPLAYING);

		addTransition(PlayState.PLAYING, PlayEvent.ON_DESTROY, PlayState.STOP);

		// enterNewMatch fires DOWNLOAD_MATCH_STARTED at once, so NEW_MATCH is only passed through.
		addTransition(PlayState.NEW_MATCH, PlayEvent.DOWNLOAD_MATCH_STARTED, PlayState.DOWNLOADING_MATCH);

		addTransition(PlayState.DOWNLOADING_MATCH, PlayEvent.MATCH_LOADED, PlayState.PLAYING);

		// Both a failed load and a game already at Stage.SESSION lead on to a new match.
		addTransition(PlayState.LOAD_CURRENT, PlayEvent.LOAD_FAILED, PlayState.NEW_MATCH);

		addTransition(PlayState.LOAD_CURRENT, PlayEvent.LOADED_MATCH_DONE, PlayState.NEW_MATCH);

		addTransition(PlayState.LOAD_CURRENT, PlayEvent.LOAD_SUCCEEDED, PlayState.PLAYING);

		addTransition(PlayState.REPLAYING, PlayEvent.RESUME_REPLAYED, PlayState.LOAD_CURRENT);

		addTransition(PlayState.REPLAYING, PlayEvent.RESET, PlayState.LOAD_CURRENT);

		// any pausable state
		for (PlayState state : PlayState.class.getEnumConstants()) {
			if (state.is(PlayState.Marker.PAUSABLE)) {
				addTransition(state, PlayEvent.ON_PAUSE, PlayState.PAUSE);
				addTransition(state, PlayEvent.ON_DESTROY, PlayState.STOP);
			}
		}

		addTransition(PlayState.PAUSE, PlayEvent.ON_DESTROY, PlayState.STOP);

		// eventRestart runs on RESTART and resets helpShown, so the help is offered again when
		// RESUME is entered.
		addTransition(PlayState.PLAYING, PlayEvent.RESTART, PlayState.RESUME);
		addTransition(PlayState.DOWNLOADING_MATCH, PlayEvent.RESTART, PlayState.RESUME);
	}

	public GamePlayActivity getActivity() {
		return activity;
	}

	/**
	 * Queues the event on the scheduler instead of handling it at once, so it is processed after
	 * the current work item finishes. Handlers in this class call fireEvent directly because
	 * they already run inside a transition.
	 */
	public void sendEvent(final PlayEvent event) {
		executor.enqueue(new Runnable() {

			@Override
			public void run() {
				fireEvent(event);
			}
		}, "EVENT: " + event);
	}

	@OnEnter(PlayState.START)
	public void enterStart() {
		// eventRestart repeats this screen setup.
		HandController handController = new HandController(activity, executor, null);
		activity.setScreen(handController);
	}

	@OnEvent(PlayEvent.RESTART)
	public void eventRestart() {
		this.helpShown = false;
		HandController handController = new HandController(activity, executor, null);
		activity.setScreen(handController);
		// The game view then stays hidden until enterResume gets past the help step and calls
		// showGameView.
		if (this.application.isRobotRatingEnabled()) {
			activity.hideGameView();
		}
	}

	@OnEnter(PlayState.RESUME)
	public void enterResume() {

		// The application's own dialog takes precedence, and the help dialog is tried only when it
		// returns null. If both are null, this step is skipped and the checks below go on.
		if (!this.helpShown) {
			ActivityDialog dialog = this.application.createDialog(activity);
			if (null == dialog) {
				dialog = HelpDialog.showHelp(activity);
			}
			if (null != dialog) {
				// helpShown is set before HELP_REQUIRED is fired, so the next pass through RESUME
				// skips the dialog. Cancelling the dialog goes to the activity's onHelpCancelled.
				this.helpShown = true;
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getActivity().onHelpCancelled();
					}
				});
				// Returning ends this pass, and the machine waits in SHOW_HELP for ON_RESUME.
				fireEvent(PlayEvent.HELP_REQUIRED);
				return;
			}
		}

		activity.showGameView();

		// handle options
		{
			// Defaults are needed only when the activity has neither override nor saved options. A
			// single-variant source builds and saves them here, while any other source opens the
			// options dialog through SELECT_DEFAULT_OPTIONS.
			if (!activity.hasOverrideOptions() && activity.getDefaultOptions() == null) {
				OptionSource optionSource = application.getOptionsStore();
				if (!(application.getOptionsStore() instanceof SingleVariantOptionSource)) {
					fireEvent(PlayEvent.DEFAULT_OPTIONS_REQUIRED);
					return;
				}
				activity.saveDefaultOptions((GameOptions) optionSource.createOptions());
			}
		}

		AccountManager accountManager = application.getStoreConnection();

		// When the account manager reports it is modified, loading starts with no login step.
		if (accountManager.isModified()) {
			fireEvent(PlayEvent.LOAD_NEEDED);
		} else {
			if (!application.isTestBuild()) {
				fireEvent(PlayEvent.GO_OFFLINE);
			} else {

				// With no stored account, the user chooses a login. FACEBOOK and GOOGLEPLUS fire
				// no event here. FENRENEX starts a background login with the stored password and
				// progress texts, and any other type throws with the type's name.
				String lastLogin = accountManager.getLastAccount();
				AccountType lastAccountType = accountManager.getAccountType();
				if (lastLogin == null) {
					fireEvent(PlayEvent.LOGIN_REQUIRED);
				} else {
					switch (lastAccountType) {
					case FACEBOOK:
					case GOOGLEPLUS:
						break;
					case FENRENEX:
						Resources resources = application.getResources();
						String dialogTitle = resources.getString(R.string.g4a_loginProgressTitle);

						String dialogMessage = resources.getString(R.string.g4a_loginProgressMessage, lastLogin);

						GameServerClient client = application.getGameStoreClient();

						LoginTask task = new LoginTask(this, client, client.getLoginUrl());

						task.start(lastAccountType, lastLogin, accountManager.getStoredPassword(lastLogin), null,
								"",
								dialogTitle, dialogMessage);

						break;
					default:
						throw new RuntimeException(String.valueOf(accountManager.getAccountType()));
					}
				}
			}
		}
	}

	@OnEnter(PlayState.SELECT_DEFAULT_OPTIONS)
	public void enterSelectDefaultOptions() {
		activity.showOptionsDialog();
	}

	@OnEnter(PlayState.SELECT_LOGIN)
	public void enterSelectLogin() {
		ActivityDialog dialog;
		// isTestMode, which is separate from isTestBuild, picks the social login dialog over the
		// online-or-offline choice.
		if (application.isTestMode()) {
			dialog = new SocialLoginDialog(activity, this);
		} else {
			dialog = new OnlineOrOfflineDialog(activity, this);
		}
		dialog.show();
	}

	@OnEnter(PlayState.CREATE_ACCOUNT)
	public void enterCreateAccount() {
		CreateAccountDialog dialog = new CreateAccountDialog(activity, this, application.getGameStoreClient());
		dialog.show();
	}

	@OnEnter(PlayState.LOGIN_EXISTING)
	public void enterLoginExisting() {
		LoginExistingDialog dialog = new LoginExistingDialog(activity, this, application.getGameStoreClient());
		dialog.show();
	}

	@OnEvent(PlayEvent.LOGGED_IN)
	public void onLoggedIn() {
		// The client's getMessage value, when not null, is parsed as a URI and opened with
		// ACTION_VIEW. The flag lets that activity be cleared if the task is reset.
		String loginUrl = application.getGameStoreClient().getMessage();
		if (loginUrl != null) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(loginUrl));
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			activity.startActivity(i);
		}
	}

	@OnEnter(PlayState.LOGGING_IN)
	public void enterLoggingIn() {
		// The local game store is emptied on each login attempt.
		application.getGameStore().clear();
	}

	@OnEvent(PlayEvent.GO_OFFLINE)
	public void eventGoOffline() {
		// Going offline ends the server session and empties the local game store, then asks the
		// activity to process the match result.
		application.getStoreConnection().clearSession();
		application.getGameStore().clear();
		activity.processMatchResult();
	}

	@OnEnter(PlayState.PLAYING)
	public void enterPlaying() {
		boolean loggedIn = application.getStoreConnection().isLoggedIn();
		activity.setAccountConnected(loggedIn);

		// History is sent only while logged in.
		game.setSendHistory(loggedIn);

		final GameModel gameModel = game.getModel();
		// tell match report the model it is going to report on
		application.getMatchReport().setModel(gameModel);

		addPlayers();

		// The test harness is set up here and torn down in exitPlaying.
		application.getTestHarness().setUpTest();

		activity.playMusic(application.getOrientation());
	}

	@OnExit(PlayState.PLAYING)
	public void exitPlaying() {
		// This runs on every exit from PLAYING. saveGame comes before game.clear so the session is
		// saved before it is emptied, and clearing the queue drops any work still pending from
		// this match.
		activity.stopMusic();
		application.getTestHarness().tearDown();
		activity.saveGame();
		game.clear();
		executor.clearQueue();
	}

	@OnEnter(PlayState.LOAD_CURRENT)
	public void enterLoadCurrent() {
		// If nothing loads, the machine goes to NEW_MATCH, and a loaded game at Stage.SESSION also
		// goes there. A loaded game at any other stage goes straight to PLAYING.
		boolean isLoaded = activity.loadGame();

		if (isLoaded) {
			if (game.getModel().getStage() == Stage.SESSION) {
				fireEvent(PlayEvent.LOADED_MATCH_DONE);
			} else {

				fireEvent(PlayEvent.LOAD_SUCCEEDED);
			}
		} else {
			fireEvent(PlayEvent.LOAD_FAILED);
		}
	}

	@OnEnter(PlayState.NEW_MATCH)
	public void enterNewMatch() {
		// Fired before downloadNextMatch, so the machine is already in DOWNLOADING_MATCH, since
		// LoadMatchTask drops results that arrive in any other state.
		fireEvent(PlayEvent.DOWNLOAD_MATCH_STARTED);
		activity.downloadNextMatch();
	}

	private void addPlayers() {
		final MatchSession gameController = activity.getGameController();
		final GameOptions options = application.getGameModel().getOptions();
		final String localPlayerName = activity.getResources().getString(R.string.g4a_player);
		final PlayerInfo playerInfo = new PlayerInfo(localPlayerName, 0, false);
		final PlayerOptions playerOptions = new PlayerOptionsImpl();
		// The local player takes seat 0, and robots fill the rest.
		gameController.join(playerInfo, playerOptions);

		// on Chromium, save the game whenever the lifecycle controller reports a change
		if (MarketConfig.isChromium()) {
			GameController chromiumGameController = gameController.getSeatController(0);
			if (chromiumGameController != null) {
				Controller controller = chromiumGameController.getController();
				if (controller != null && (controller instanceof LifecycleController)) {
					LifecycleController lifecycleController = (LifecycleController) controller;
					lifecycleController.addChangeListener(new ModelCallback() {

						@Override
						public void onChange() {
							activity.saveGame();
						}
					});
				}
			}
		}

		// A configured robot name takes precedence, and otherwise the engine's first enabled robot
		// for these options is used.
		String robotName = application.getRobotOptions().getRobot();
		if (robotName == null) {
			robotName = activity.getGameEngine().firstEnabled(options);
		}
		// Copied into a final local so the anonymous Runnable can capture it.
		final String playerName = robotName;

		executor.execute(new Runnable() {

			@Override
			public void run() {

				int seatCount = options.getSeatCount();
				// Seats 1 to seatCount-1 are filled by the same robot. With 4 seats, robots join
				// at 1, 2 and 3.
				for (int playerIndex = 1; playerIndex < seatCount; playerIndex++) {
					PlayerInfo info = new PlayerInfo(playerName, playerIndex, true);
					gameController.joinAsRobot(info, playerOptions);
				}
			}
		});
		// Activation is scheduled after the robot-joining task has been handed to the scheduler.
		gameController.scheduleActivation();
	}

	@OnExit(PlayState.SELECT_LOGIN)
	public void exitSelectLogin() {
	}

	@OnEvent(PlayEvent.MATCH_ENDED)
	public void onMatchEnded() {
	}

	@OnEvent(PlayEvent.RESET)
	public void onReset() {
	}
}
