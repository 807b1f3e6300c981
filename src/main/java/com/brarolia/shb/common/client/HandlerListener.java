package com.brarolia.shb.common.client;

import android.os.Handler;

import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;

/**
 * Hands an answer to a handler with the codes the screens share: 0 with the parameters, -100
 * with the status code and result in arg1 and arg2, -101 when no answer came.
 */
public class HandlerListener implements MspActionListener {

	private final Handler handler;

	public HandlerListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(long seq, MspActionResult resp) {
		if (resp == null) {
			handler.sendEmptyMessage(-101);
		} else if (resp.getResult() == 0) {
			handler.sendMessage(handler.obtainMessage(0, resp.getParameters()));
		} else {
			handler.sendMessage(handler.obtainMessage(-100, resp.getStatusCode(), resp.getResult()));
		}
	}
}
