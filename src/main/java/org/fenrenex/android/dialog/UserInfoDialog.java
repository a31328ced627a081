/*
 * Shows a panel with a player's name, account details and ratings, and lets the viewer report that
 * player for abuse. The constructor sets the title at once, then starts a UserInfoTask whose
 * result comes back through onUserInfo or onError. onUserInfo fills the details text and feeds the
 * fetched ratings into a throwaway MemoryRatingStore for a RatingPanel to show. The report button
 * opens a confirmation ChoiceDialog, and confirming starts a ReportTask whose outcome is shown as
 * a toast through onSuccess or onFailure. Both tasks use the game server client from the
 * activity's application.
 */
package org.fenrenex.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.fenrenex.account.PrincipalImpl;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.ChoiceDialog;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingInfo;
import org.fenrenex.game.rating.RatingSystem2;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.gamestore.client.GameServerClient;
import org.fenrenex.gamestore.client.MemoryRatingStore;

public class UserInfoDialog extends ActivityDialog implements View.OnClickListener, ReportTask.Callback, UserInfoTask.UserInfoCallback
{
	private final TextView titleView;

	private final TextView detailsView;

	private final LinearLayout ratingPanel;

	private final View progressView;

	private final ImageButton closeButton;

	private final G4AButton reportButton;

	/**
	 * Server id of the shown player, used both to load the info and as the target of a report.
	 */
	private final int userId;

	/**
	 * Name given by the caller, shown as the title and used in the abuse message and the report;
	 * onUserInfo uses the server's display name instead.
	 */
	private final String userName;
	/**
	 * Sent with the info request and handed on to the rating panel.
	 */
	private final long variantId;
	
	/**
	 * Resolves each fetched rating's type id to its descriptor in onUserInfo.
	 */
	private final RatingSystem2 ratingSystem;

	public UserInfoDialog(FenreNexActivity gameActivity, int userId, String userName, long variantId)
	{
		super(gameActivity, android.R.style.Theme_Panel);

		this.userId = userId;
		this.userName = userName;
		this.variantId = variantId;
		
		setContentView(R.layout.g4a_user_info_dialog);

		titleView = (TextView) findViewById(R.id.g4a_userInfoTitle);
		titleView.setText(userName);

		detailsView = (TextView) findViewById(R.id.g4a_userInfoUserDetails);
		// Placeholder until onUserInfo replaces it with the formatted details.
		detailsView.setText("-");

		ratingPanel = (LinearLayout) findViewById(R.id.g4a_userInfoDialogRatingPanel);
		// Kept hidden until onUserInfo has filled it; at that point the progress view is hidden as
		// well.
		ratingPanel.setVisibility(View.INVISIBLE);

		progressView = findViewById(R.id.g4a_userInfoDialogProgress);

		closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);
		
		reportButton = (G4AButton) findViewById(R.id.g4a_userInfoReportButton);
		reportButton.setOnClickListener(this);

		GameServerClient gameServerClient = gameActivity
				.getGameApplication().getGameStoreClient();

		// The task is started before ratingSystem is assigned; onUserInfo relies on the result
		// being delivered later on the UI thread, after the constructor has finished.
		UserInfoTask task = new UserInfoTask(gameServerClient, userId, variantId, this);
		task.execute();
		
		ratingSystem = gameServerClient.getRatings();
	}

	@Override
	public void onClick(View view)
	{
		if (view == closeButton)
		{
			dismiss();
		}
		else if (view == reportButton)
		{
			// Two-button confirmation: button 0 reports, button 1 cancels.
			ChoiceDialog dialog = new ChoiceDialog(getGameActivity(), 2);
			dialog.setTitle(R.string.g4a_abuseDialogTitle);
			// The abuse message is a format resource that takes the player's name as its argument.
			dialog.setMessageText(getContext().getResources().getString(R.string.g4a_abuseDialogMessage, userName));
			dialog.setButtonTextResource(0,
					R.string.g4a_abuseDialogReport);
			dialog.setButtonTextResource(1,
					R.string.g4a_cancelButton);
			dialog.setOnButtonClickListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only the report button, index 0, sends anything; cancel needs no action
					// here.
					if (which == 0)
					{
						sendReport();
					}
				}
			});
			dialog.show();
		}
	}

	void sendReport()
	{
		GameServerClient gameServerClient = getGameActivity()
				.getGameApplication().getGameStoreClient();

		// The third argument is an empty string; the outcome comes back to onSuccess or onFailure
		// on this dialog.
		ReportTask task = new ReportTask(gameServerClient, userId, userName, "", this);
		task.execute();	
	}

	@Override
	public void onUserInfo(UserInfo userInfo)
	{
		// Formats the date in the long style of the default locale.
		DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.LONG);
		String creation = df.format(userInfo.getCreation());
		// The details resource is a format string that takes the creation date and the login-day
		// count.
		String details = getContext().getResources().getString(
				R.string.g4a_userInfoDetails, creation,
				userInfo.getLoginDays());
		detailsView.setText(details);

		RatingPanel panel = new RatingPanel(ratingPanel);
		// Shadows the field: the rating panel gets the server's display name, while the title
		// keeps the name given to the constructor.
		String userName = userInfo.getDisplayName();
		
		final boolean throttle = true;
		// The principal and each rating stored below share the id 1, which ties the stored ratings
		// to this principal.
		PrincipalImpl principal = new PrincipalImpl(1, userName, userName, userInfo.getCreation());
		// A fresh in-memory store for each call, holding only this player's fetched ratings.
		MemoryRatingStore memoryRatingStore = new MemoryRatingStore(throttle);

		for(RatingInfo ratingInfo : userInfo.getRatings())
		{
			long ratingTypeId = ratingInfo.getRatingTypeId();
			// The descriptor is registered before the rating is stored under it.
			RatingDescriptor descriptor = ratingSystem.getDescriptor(ratingTypeId);
			memoryRatingStore.registerDescriptor(descriptor);
			memoryRatingStore.updateRating(1, descriptor, ratingInfo.getRating(), ratingInfo.getValue(), ratingInfo.getRanking());
		}

		panel.populate(principal, variantId, memoryRatingStore, null);

		// The panel is made visible and the progress indicator hidden only after populate has run.
		ratingPanel.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onError()
	{
		// One-button error dialog; dismissing it also dismisses this dialog, so a failed load
		// leaves no empty panel open.
		ChoiceDialog dialog = new ChoiceDialog(getGameActivity(), 1);
		dialog.setTitle(R.string.g4a_userInfoErrorTitle);
		dialog.setMessageResource(R.string.g4a_userInfoErrorMessage);
		dialog.setButtonTextResource(0, R.string.g4a_closeButton);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()	
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				UserInfoDialog.this.dismiss();
			}
			
		});
		dialog.show();
	}

	@Override
	public void onSuccess(String result)
	{
		// The result text is not shown; the toast always uses a fixed success message.
		Toast.makeText(getContext(), R.string.g4a_abuseDialogReportSucceeded, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailure(String error)
	{
		// The error text is dropped in favour of a fixed failure message.
		Toast.makeText(getContext(), R.string.g4a_abuseDialogReportFailed, Toast.LENGTH_LONG).show();
	}
}
