/*
 * Month calendar that opens the timetable list for the day the user taps. onCreateView sets the
 * background, builds a Calendar set to day 1 of the current month, passes it to CalendarAdapter
 * for the grid and shows the month title. The previous and next labels change that same Calendar
 * object in place and call refreshCalendar, which has the adapter rebuild its days and redraws the
 * title. Tapping a day cell replaces the tab_2 container with a TimetableList for that date,
 * written as yyyy-MM-dd.
 */
package com.quaratra.etv.timetable;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratra.etv.MainActivity;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Formatter;
import com.quaratra.etv.include.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimetableFragment extends Fragment {

	/**
	 * Passed to CalendarAdapter at creation and changed in place by the month buttons and read by
	 * the day-click handler, so replacing it with a new object would split them.
	 */
	public Calendar month;
	public CalendarAdapter adapter;
	public Handler handler;
	public ArrayList<String> items;

	private View mRoot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.timetable_page, container, false);

		LinearLayout bg = (LinearLayout) mRoot
				.findViewById(R.id.timetable_page_layout);
		Drawable dr = new BitmapDrawable(getResources(), Utils.readBitMap(
				getActivity(), R.drawable.white_bg));
		int sdk = Build.VERSION.SDK_INT;
		if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
			bg.setBackgroundDrawable(dr);
		} else {
			bg.setBackground(dr);
		}

		month = Calendar.getInstance();
		// Day 1, so that stepping the month never overflows past a shorter month's end.
		month.set(Calendar.DAY_OF_MONTH, 1);


		items = new ArrayList<String>();

		adapter = new CalendarAdapter(getActivity(), month);

		GridView gridview = (GridView) mRoot.findViewById(R.id.gridview);
		gridview.setAdapter(adapter);

		// The month is formatted to text and parsed back into a Date only so that
		// Formatter.fromatMonthToString can render the title.
		String datestr = (String) DateFormat.format(
				"yyyy-MM-dd hh:mm:ss", month);
		Date datevalue = Formatter.fromatDateTimeWithString(datestr);
		TextView title = (TextView) mRoot.findViewById(R.id.title);
		title.setText(Formatter.fromatMonthToString(datevalue));

		TextView previous = (TextView) mRoot.findViewById(R.id.previous);

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In January, the actual minimum month, the year drops by one and the date becomes
				// December 1; otherwise only the month field drops. Day 1 stays valid in every
				// month.
				if (month.get(Calendar.MONTH) == month
						.getActualMinimum(Calendar.MONTH)) {
					month.set((month.get(Calendar.YEAR) - 1),
							month.getActualMaximum(Calendar.MONTH), 1);
				} else {
					month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
				}
				refreshCalendar();
			}
		});

		TextView next = (TextView) mRoot.findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reverse of previous: in December the year rises by one and the date becomes
				// January 1; otherwise the month rises by one.
				if (month.get(Calendar.MONTH) == month
						.getActualMaximum(Calendar.MONTH)) {
					month.set((month.get(Calendar.YEAR) + 1),
							month.getActualMinimum(Calendar.MONTH), 1);
				} else {
					month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
				}
				refreshCalendar();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				TextView date = (TextView) v.findViewById(R.id.date);
				// Cells whose date text is empty are ignored.
				if (date instanceof TextView && !date.getText().equals("")) {
					// the first row holds the weekday headers
					if (position < 7)
						return;

					Intent intent = new Intent();

					String day = date.getText().toString();

					// A one-digit day gets a leading zero, so "7" becomes "07" and the string
					// keeps the two-digit yyyy-MM-dd day.
					if (day.length() == 1) {
						day = "0" + day;
					}

					// Year and month come from the shared Calendar, so tapping day 7 yields that
					// month's yyyy-MM prefix followed by "-07".
					String datmonth = DateFormat.format(
							"yyyy-MM", month) + "-" + day;
					FragmentManager fm = getFragmentManager();
					// Replaces tab_2 with tag "0"; TimetableList's back button puts a fresh
					// TimetableFragment back the same way.
					fm.beginTransaction()
							.replace(R.id.tab_2, new TimetableList(datmonth), "0")
							.commit();

				} else {
					return;
				}

			}
		});

		// Writes the screen title into MainActivity's static header view.
		MainActivity.headerTitle.setText(R.string.timetable_title);

		return mRoot;

	}

	/**
	 * Runs after each month step. The adapter rebuilds its days from month before
	 * notifyDataSetChanged redraws the grid, and then the title is formatted the same way as in
	 * onCreateView.
	 */
	public void refreshCalendar() {
		TextView title = (TextView) mRoot.findViewById(R.id.title);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();

		String datestr = (String) DateFormat.format(
				"yyyy-MM-dd hh:mm:ss", month);
		Date datevalue = Formatter.fromatDateTimeWithString(datestr);

		title.setText(Formatter.fromatMonthToString(datevalue));
	}

}
