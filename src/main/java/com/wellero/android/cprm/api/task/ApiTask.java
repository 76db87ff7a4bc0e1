/*
 * Base class for one-shot HTTP API calls. A subclass builds an IConnection2 in execute() and hands
 * it to request(), which replaces any running connection, attaches the shared listener and the
 * TCCErrorHandler, and connects. On success the listener first offers the raw stream to
 * onHandlerConnected. If that returns false, it reads the stream into a string and posts
 * onConnected through a UIHandler. Failures reach onConnectFailed, which posts the code and
 * message to the registered OnApiErrorListener.
 */
package com.wellero.android.cprm.api.task;

import android.content.Context;

import com.rokejits.android.tool.connection2.ConnectionListener;
import com.rokejits.android.tool.connection2.IConnection2;
import com.rokejits.android.tool.os.UIHandler;
import com.rokejits.android.tool.utils.IOUtils;
import com.wellero.android.cprm.api.TCCErrorHandler;

import java.io.InputStream;

public abstract class ApiTask {

	private TCCErrorHandler errorHandler;
	private Context context;

	public ApiTask(Context context) {
		this.context = context;
		this.errorHandler = new TCCErrorHandler(context);
	}

	protected Context getContext() {
		return context;
	}

	protected String getError(int code, String error) {
		return errorHandler.handlerError(code, error);
	}

	protected void request(IConnection2 clientConnection) {
		// Stopping and clearing the previous connection first means one task drives at most one
		// connection, and stop() later acts only on the latest one.
		stop();
		this.clientConnection = clientConnection;
		clientConnection.setConnectionListener(connectionListener);
		clientConnection.setErrorHandler(errorHandler);
		clientConnection.connect();
	}

	public void stop() {
		if (clientConnection != null) {
			clientConnection.stopConnect();
			clientConnection = null;
		}
	}

	private IConnection2 clientConnection;

	public abstract void execute();

	public void setOnApiErrorListener(OnApiErrorListener onApiErrorListener) {
		this.onApiErrorListener = onApiErrorListener;
	}

	private OnApiErrorListener onApiErrorListener;

	protected void onConnected(String result) {

	}

	/**
	 * Returning true consumes the stream and skips reading it as a string.
	 */
	protected boolean onHandlerConnected(InputStream inputStream) {
		return false;
	}

	/**
	 * Subclasses that override this must call super to reach the listener. If no listener is set,
	 * the posted runnable does nothing and the error is dropped.
	 */
	protected void onConnectFailed(final int errorCode, final String error) {
		UIHandler uiHandler = new UIHandler();
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != onApiErrorListener) {
					onApiErrorListener.onApiError(errorCode, error);
				}
			}
		});
	}

	private ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void onConnectFailed(IConnection2 connection, final int errorCode, final String error) {
			ApiTask.this.onConnectFailed(errorCode, error);
		}

		@Override
		public void onConnected(IConnection2 connection, InputStream inputStream) {
			// This runs on the listener's callback thread, not through UIHandler, so a subclass
			// that consumes the stream must do its own thread hand-off.
			if (ApiTask.this.onHandlerConnected(inputStream)) {
				return;
			}
			final String result = IOUtils.readStringFromInputStream(inputStream);
			UIHandler uiHandler = new UIHandler();
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					if (result != null)
						ApiTask.this.onConnected(result);
					else {
						// A stream that could not be read as a string is turned into a failure
						// with this fixed code, and the message comes from the error handler for
						// that code with an empty detail.
						ApiTask.this.onConnectFailed(16776962,
								getError(16776962, ""));
					}
				}
			});

		}
	};
}
