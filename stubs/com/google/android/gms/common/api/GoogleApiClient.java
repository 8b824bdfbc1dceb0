/*
 * Stand-in for Google Play services' GoogleApiClient. There is no Play services host program here:
 * connect() succeeds at once and reports onConnected on the main thread; the location it serves
 * (LocationServices.FusedLocationApi) comes from Android's LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connected = false;
	/** Undo actions of what was registered through this client, run on disconnect. */
	private final List<Runnable> onDisconnect = new ArrayList<Runnable>();

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
	}

	/** The context the client was built with; the location stand-in asks its LocationManager. */
	public Context getContext() {
		return context;
	}

	public void connect() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (connected) {
					return;
				}
				connected = true;
				for (ConnectionCallbacks c : callbacks) {
					c.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
		List<Runnable> undo;
		synchronized (onDisconnect) {
			undo = new ArrayList<Runnable>(onDisconnect);
			onDisconnect.clear();
		}
		for (Runnable r : undo) {
			r.run();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** Used by the location stand-in so a disconnect stops the updates it started. */
	public void addOnDisconnect(Runnable undo) {
		synchronized (onDisconnect) {
			onDisconnect.add(undo);
		}
	}
}
