/*
 * Adapts an Employee list to a ListView. Each row inflates attendance_row only when there is no
 * recycled view, then fills its three text fields with the entry's time, IN/OUT value and
 * location.
 */
package com.dorbevik.mypayrollmaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// One row a check in or check out: the time, IN or OUT, and the location
public class MyAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Employee> employeeList;

	public MyAdapter(Context context, ArrayList<Employee> employeeList) {
		this.context = context;
		// The caller's list is kept by reference, so the caller's later changes show on the next
		// redraw.
		this.employeeList = employeeList;
	}

	@Override
	public int getCount() {
		return employeeList.size();
	}

	@Override
	public Object getItem(int position) {
		return employeeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different entry once the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its three texts are overwritten below.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.attendance_row, parent, false);
		Employee emp = employeeList.get(position);
		((TextView) convertView.findViewById(R.id.row_time)).setText(emp.getTime());
		((TextView) convertView.findViewById(R.id.row_in_out)).setText(emp.getInOut());
		((TextView) convertView.findViewById(R.id.row_location)).setText(emp.getLocation());
		return convertView;
	}
}
