package com.brarolia.shb.base.service;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A handler on the main thread for answers that arrive on the client's own thread.
 */
public class MspBaseHandler<T> extends Handler {

	protected final WeakReference<T> owner;

	public MspBaseHandler(T owner) {
		super(Looper.getMainLooper());
		this.owner = new WeakReference<T>(owner);
	}
}
