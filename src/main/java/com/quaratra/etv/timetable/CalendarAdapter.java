package com.quaratra.etv.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaratra.etv.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Cells of the month grid: seven weekday headers from Monday, blank cells before the 1st, then
 * the day numbers. The month is read from the Calendar that TimetableFragment shares.
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int[] WEEKDAYS = { R.string.tt_mon, R.string.tt_tue, R.string.tt_wed,
			R.string.tt_thu, R.string.tt_fri, R.string.tt_sat, R.string.tt_sun };

	private Context mContext;
	private Calendar month;
	private ArrayList<String> days = new ArrayList<String>();

	public CalendarAdapter(Context c, Calendar monthCalendar) {
		mContext = c;
		month = monthCalendar;
		refreshDays();
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, null);
		}
		TextView date = (TextView) v.findViewById(R.id.date);
		date.setText(days.get(position));
		return v;
	}

	/**
	 * Rebuilds the cells for the month the Calendar now holds.
	 */
	public void refreshDays() {
		days.clear();
		for (int resId : WEEKDAYS) {
			days.add(mContext.getString(resId));
		}
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Monday is column 0, Sunday column 6.
		int blanks = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < blanks; i++) {
			days.add("");
		}
		int lastDay = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= lastDay; d++) {
			days.add(String.valueOf(d));
		}
	}
}
