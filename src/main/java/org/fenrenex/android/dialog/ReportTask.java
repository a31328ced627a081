package org.fenrenex.android.dialog;

import android.os.AsyncTask;

import org.fenrenex.gamestore.client.GameServerClient;

/**
 * Sends a report in the background and notifies a {@link Callback} of the result.
 */
public class ReportTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Listener to get notified after sending a report of abuse.
	 */
	public interface Callback {
	
		/**
		 * This method gets called after successfully sending a report of an abuse.
		 */
		void onSuccess(String key);
		
		/**
		 * This method gets called when the abuse report failed.
		 * 
		 * @param key Key to report
		 */
		void onFailure(String key);
		
	}
	
    private final GameServerClient client;
        
    private final int userId;
    
    private final String key;
    
    private final String note;
    
    private final Callback listener;
    
    /**
     * @param listener Callback to deliver result to
     */
    public ReportTask(GameServerClient client, int userId, String key, String note, Callback listener) {
        this.client = client;
        this.userId = userId;
        this.key = key;
        this.note = note;
        this.listener = listener;
    }

    /**
     * Sends the report.
     */
    protected Boolean submit(Void... params) {
    	// Runs on the background thread; the Boolean result decides which callback is used.
    	return client.reportAbuse(userId, key, note);
    }

    /**
     * Make a callback after the asynch. task is completed.
     */
    protected void dispatchResult(Boolean result) {
    	// Unboxing a null result would throw here, so submit must return true or false.
    	if (result) {
    		listener.onSuccess(key);
    	} else {
    		listener.onFailure(key);
    	}
    }

    /**
     * Dispatch result to callback.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        dispatchResult(result);
    }

    /**
     * Sends the report in the background.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        return submit(params);
    }
}
