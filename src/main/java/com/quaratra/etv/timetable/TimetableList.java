/*
 * List of the timetable entries for one date string, shown in place of the calendar. The date is
 * kept in the arguments bundle, so an instance that the framework rebuilds through the empty
 * constructor still finds it in onCreate. onCreate then fetches the rows from DataManager and
 * hands them to TimetableListAdapter. Once the activity exists, the shared header bar shows the
 * date and a back button that swaps a fresh TimetableFragment into tab_2.
 */
package com.quaratra.etv.timetable;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.R;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.Timetable;

import java.util.ArrayList;

public class TimetableList extends ListFragment  {
	private ArrayList<Timetable> list;
	private FragmentManager fm;
	TimetableListAdapter adapter;

	ListView listView;

	String dateStr;

	/**
	 * Stores the date both in the field and in the arguments; only the arguments survive
	 * recreation, and onCreate reads the date back from them.
	 */
	public TimetableList(String dateStr) {
		this.dateStr = dateStr;
		Bundle args = new Bundle();
		args.putString("dateStr", dateStr);
		setArguments(args);
	}

	/**
	 * For the framework, which rebuilds the fragment after a rotation or restore.
	 */
	public TimetableList() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the arguments rather than the field, so a restored instance gets the same date as
		// the one first shown.
		dateStr = getArguments().getString("dateStr");
		// Saved for the back button, which replaces the list with the calendar through this
		// manager.
		fm = getFragmentManager();

		list = DataManager.getTimetableByDate(dateStr);

		// Built here because the adapter calls getActivity(), which is already set by onCreate.
		adapter = new TimetableListAdapter(this, list);

		setListAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Touches views in the activity's window, which a fragment rebuilt after a rotation has
		// only from here on.
		setHeaderTitle(dateStr);
	}


	/**
	 * Uses views in the activity window's header bar: msg becomes the title, the back button is
	 * relabelled, shown and given a fresh listener, and refresh is hidden. Each call replaces the
	 * back listener, so only the latest list's handler runs.
	 */
	public void setHeaderTitle(String msg) {
		TextView headerTitle = (TextView) getActivity().getWindow()
				.findViewById(R.id.headerTitleTxtVw);
		headerTitle.setText(msg);

		Button btn_back = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_back);
		btn_back.setText(getString(R.string.back));
		btn_back.setOnClickListener(new backButtonListener());
		btn_back.setVisibility(View.VISIBLE);

		Button btn_refresh = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_refresh);
		btn_refresh.setVisibility(View.GONE);
	}

	private class backButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DataManager.getLatestVideos(Global.VIDEOS_NUMBER);
		
			// Swaps the calendar back into tab_2 under the same tag "0" that TimetableFragment
			// used to show this list.
			fm.beginTransaction()
					.replace(R.id.tab_2, new TimetableFragment(),
							"0").commit();
			
			// Hides the header back button again once the calendar is shown.
			v.setVisibility(View.INVISIBLE);

		}
	};

}
