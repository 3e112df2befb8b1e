/*
 * Feeds a list of Locations to a list view, one row each, binding the time and location strings
 * into the location_row layout's two text views. The adapter keeps a reference to the caller's
 * list rather than a copy.
 */
package com.dorbevik.mypayrollmaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// One row a location update: the time and the location
public class Madapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Locations> locationList;

	public Madapter(Context context, ArrayList<Locations> locationList) {
		this.context = context;
		this.locationList = locationList;
	}

	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public Object getItem(int position) {
		return locationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only a missing one is inflated, with attachToRoot false so the
		// list view attaches it.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.location_row, parent, false);
		Locations loc = locationList.get(position);
		((TextView) convertView.findViewById(R.id.row_time)).setText(loc.getTime());
		((TextView) convertView.findViewById(R.id.row_location)).setText(loc.getLocation());
		return convertView;
	}
}
