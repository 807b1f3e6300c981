package com.brarolia.shb.ui.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one task on the main thread now and then every few seconds until removed.
 */
public class QueryStatusTask {

	public interface QueryTask {
		void execute();
	}

	private static final long INTERVAL = 5000;
	private static final QueryStatusTask instance = new QueryStatusTask();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private QueryTask queryTask;

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (queryTask != null) {
				queryTask.execute();
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public static QueryStatusTask getInstance() {
		return instance;
	}

	public void setQueryTask(QueryTask queryTask) {
		this.queryTask = queryTask;
	}

	public void runTask() {
		handler.removeCallbacks(runnable);
		runnable.run();
	}

	/**
	 * Stops the runs; with forget the task is dropped too.
	 */
	public void removeCallbacks(boolean forget) {
		handler.removeCallbacks(runnable);
		if (forget) {
			queryTask = null;
		}
	}
}
