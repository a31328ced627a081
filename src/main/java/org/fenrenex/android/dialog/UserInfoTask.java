/*
 * Loads a player's info from the game server off the UI thread and hands it to a UserInfoCallback.
 * doInBackground calls loadUserInfo on a worker thread, then onPostExecute passes the result to
 * deliverResult on the UI thread, which calls onError for a null result and onUserInfo otherwise.
 */
package org.fenrenex.android.dialog;

import android.os.AsyncTask;

import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.gamestore.client.GameServerClient;

public class UserInfoTask extends AsyncTask<Void, Void, UserInfo>
{
	public static interface UserInfoCallback 
	{
		public void onUserInfo(UserInfo userInfo);
		
		public void onError();
	}

	final private GameServerClient client;

	final private int userId;
	final private long variantId;
	private final UserInfoCallback listener;
	
	public UserInfoTask(GameServerClient client, int userId, long variantId, UserInfoCallback listener)
	{
		this.client = client;
		this.userId = userId;
		this.variantId = variantId;
		this.listener = listener;
	}

	@Override
	protected UserInfo doInBackground(Void... parameters)
	{
		return loadUserInfo(parameters);
	}

	@Override
	protected void onPostExecute(UserInfo userInfo)
	{
		deliverResult(userInfo);
	}

	/**
	 * Overridable hook for the fetch; the task's execute parameters are ignored.
	 */
	protected UserInfo loadUserInfo(Void... parameters)
	{
		return client.getUserInfo(userId, variantId);
	}
	
	protected void deliverResult(UserInfo userInfo)
	{
		// A null from the client is the only error signal handled here.
		if (userInfo == null)
			listener.onError();
		else
			listener.onUserInfo(userInfo);	
	}
}
