package com.galtatra.utils;

import android.util.Log;

import com.galtatra.ui.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Async task for running a task in background.
 *
 * Example usage:
 *
 * new AsyncTask<Integer, String>(activity) {
 *
 * 		protected String doInBackground(Integer... params) {
 * 			//Gets called on background thread.
 * 			return String.valueOf(params[0]); //type of return value needs to match second type param of AsyncTask
 * 		}
 *
 * 		protected void onPostExecute(String result) {
 * 			//Gets called on ui thread with result of doInBackground method.
 * 		}
 *
 * }.execute(0, 1, 2); // doInBackground receives the values 0, 1, 2.
 *
 *
 * @param <ParamType> Type of parameters to pass when executing async task.
 * @param <ResultType> Type of result value to pass when returning in onPostExecute method.
 *
 */
public abstract class AsyncTask<ParamType, ResultType> {

	// Maximum number of thread used for executing tasks.
    private static final int THREAD_COUNT = 3;

    private Future<?> futureTask; // Contains reference to the submitted future.
    /**
     * volatile because cancel() writes it on the caller's thread while the worker and UI threads
     * read it.
     */
    private volatile boolean cancelled = false;
    private BaseActivity activity;
    private static final String TAG = "LSAsyncTask";
	
    public AsyncTask(BaseActivity activity) {
    	this.activity = activity;
    }
	
	/**
	 * Run in UI thread this method is called when an error occurs doing background work.
	 */
	protected void onError(Exception e) {
		Log.e(TAG, "Failed to run async task", e);
	}
	
	private ExecutorService getExecutor() {
		return Executors.newFixedThreadPool(THREAD_COUNT);
	}

	/**
	 * Execute the async task with given parameter(s).
	 *
	 * @param params
	 */
    public void execute(ParamType... params) {
		// Each execute() builds a new pool of THREAD_COUNT threads and submits one job to it, so
		// at most one of those threads does work. The pool is shut down once that job is in, so
		// its thread ends with the job.
		ExecutorService executor = getExecutor();
		 if (executor == null) {
			 return;
		 }
		 // cancelled is checked before doInBackground and again on the UI thread before any
		 // callback. A cancel at any point before delivery therefore suppresses onPostExecute and
		 // onError, though doInBackground itself may still run to the end.
		 futureTask = executor.submit(() -> {

             if (cancelled) {
                 return;
             }

             try {

                 // Do some work in the background.
                 ResultType result = doInBackground(params);

                 // Do something with the results in the UI thread.
                 performOnUIThreadIfNotCancelled(() -> onPostExecute(result));

             } catch (Exception e) {
                 // Only Exception subclasses thrown by doInBackground reach onError; other
                 // Throwables are not caught here.
                 performOnUIThreadIfNotCancelled(() -> onError(e));
             }


         });
		 executor.shutdown();
	}

    /**
     * Cancel a running AsyncTask.
     */
    public void cancel() {
        cancelled = true;
        // Requires a prior execute(); before that futureTask is null and this throws
        // NullPointerException.
        futureTask.cancel(true);
    }

    protected boolean isCancelled() {
        return cancelled;
    }

	// Do something with the given runnable on the UI thread, but only if
	// the task was not cancelled yet.
    private void performOnUIThreadIfNotCancelled(Runnable runnable) {
        activity.runOnUiThread(() -> {
            if (!cancelled) {
                runnable.run();
            }
        });
    }

	/**
	 * Will be called on background thread to do actual work.
	 */
    protected abstract ResultType doInBackground(ParamType... params) throws Exception;

	/**
	 * Will be called on UI thread as soon as backgound work is done.
	 *
	 * @param result
	 */
	protected abstract void onPostExecute(ResultType result);
	
}
