/*
 * Stand-in for Google Maps' MapFragment (platform fragment). The map renderer is not here: the
 * fragment shows an empty view and hands its in-memory GoogleMap to getMapAsync callbacks on the
 * main thread.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		final Context context = getActivity().getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (map == null) {
					map = new GoogleMap(context);
				}
				callback.onMapReady(map);
			}
		});
	}
}
