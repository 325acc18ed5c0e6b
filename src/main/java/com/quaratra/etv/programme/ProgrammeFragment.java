/*
 * Shows a list of videos and, when one is tapped, fetches that video's statistics on a worker
 * thread before replacing the tab_1 container with a ProgrammeDetail page. The video list and a
 * search flag travel in the fragment arguments, and onCreate reads them back whichever constructor
 * built the fragment. The flag picks how the activity's shared title bar is set up: search results
 * get a back button leading to SearchFragment, while the plain list gets refresh and search
 * buttons. The nested listeners either swap SearchFragment into the tab or reload videos behind a
 * progress dialog.
 */
package com.quaratra.etv.programme;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quaratra.etv.R;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.Video;

import java.util.ArrayList;
import java.util.Arrays;

public class ProgrammeFragment extends ListFragment {

	/**
	 * True when the list holds search results; it picks the header variant and is passed on to
	 * ProgrammeDetail.
	 */
	private boolean is_search;
	private ArrayList<Video> list;
	/**
	 * Statistics for the last tapped video, written by the worker thread; the fallback is two
	 * zeros.
	 */
	private ArrayList<Integer> staList;
	ProgrammeAdapter adapter;
	ListView listView;

	/**
	 * For the framework, which rebuilds the fragment after a rotation or restore; the list and the
	 * search flag come back from the arguments.
	 */
	public ProgrammeFragment() {
	}

	/**
	 * The values go into the arguments Bundle as well as the fields, because the framework
	 * rebuilds the fragment with the no-arg constructor and only the arguments survive;
	 * putSerializable needs every Video in the list to be serializable.
	 */
	public ProgrammeFragment(ArrayList<Video> aList, boolean anSearch) {
		list = aList;
		is_search = anSearch;
		Bundle args = new Bundle();
		args.putSerializable("list", aList);
		args.putBoolean("is_search", anSearch);
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = (ArrayList<Video>) getArguments().getSerializable("list");
		is_search = getArguments().getBoolean("is_search");
		// The adapter is built from this same list, so a list position maps straight to
		// list.get(position) in onListItemClick.
		adapter= new ProgrammeAdapter(this, list);
		this.setListAdapter(adapter);
	}

	/**
	 * The header is set here, not in onCreate: a fragment rebuilt after a rotation is created
	 * before the activity has its title bar.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (is_search) {
			setBackHeaderTitle(getString(R.string.programme_title));
		} else {
			setHeaderTitle(getString(R.string.programme_title));
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		final Video m = list.get(position);
		 // The fetch runs on its own thread so the click handler returns at once; the detail page
		 // is opened from the finally block, after staList has been set either way.
		 Thread t = new Thread() {
			@Override
			public void run() {
				try {
					staList = DataManager.fetchStatisticByLid(m.lid);
				} catch (Exception e) {
					e.printStackTrace();
					// Counts that could not be read show as 0, as when the server can't be reached.
					staList = new ArrayList<Integer>(Arrays.asList(0, 0));
				} finally {
					// Open the detail page even if the statistics could not be fetched
					FragmentManager fm = getFragmentManager();

			        FragmentTransaction ft = fm.beginTransaction();
			        // Tag "0" is the tag every screen swapped into tab_1 uses here; the detail
			        // page also gets the list and the search flag.
			        ft.replace(R.id.tab_1, new ProgrammeDetail(m, list, staList, is_search), "0").commit();
				}
			}

		};
		t.start();	
	}
	
	/**
	 * Header for the plain list: back hidden, refresh wired to reload the videos, search wired to
	 * open SearchFragment.
	 */
	public void setHeaderTitle(String msg) {
		TextView headerTitle = (TextView) getActivity().getWindow()
				.findViewById(R.id.headerTitleTxtVw);
		headerTitle.setText(msg);
		Button btn_back = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_back);
		btn_back.setVisibility(View.GONE);
		Button btn_refresh = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_refresh);
		btn_refresh.setOnClickListener(new refreshButtonListener(getActivity()));
		btn_refresh.setVisibility(View.VISIBLE);
		
		ImageButton btn_search = (ImageButton) getActivity().getWindow().findViewById(
				R.id.barbtn_search);
		btn_search.setOnClickListener(new searchButtonListener(getFragmentManager()));
		btn_search.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Header for search results: back leads to SearchFragment, refresh is GONE, and search is
	 * INVISIBLE, which keeps its space in the bar unlike GONE.
	 */
	public void setBackHeaderTitle(String msg) {
		TextView headerTitle = (TextView) getActivity().getWindow()
				.findViewById(R.id.headerTitleTxtVw);
		headerTitle.setText(msg);
		Button btn_back = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_back);
		btn_back.setText(getString(R.string.back));
		btn_back.setOnClickListener(new backButtonListener(getFragmentManager()));
		btn_back.setVisibility(View.VISIBLE);
		Button btn_refresh = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_refresh);
		btn_refresh.setVisibility(View.GONE);
		ImageButton btn_search = (ImageButton) getActivity().getWindow().findViewById(
				R.id.barbtn_search);
		btn_search.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Holds only a FragmentManager; after swapping in SearchFragment it hides the tapped search
	 * button, which the search page's own header leaves alone.
	 */
	public static class searchButtonListener implements View.OnClickListener {
		private FragmentManager fm;

		public searchButtonListener(FragmentManager aFm) {
			fm = aFm;
		}

		@Override
		public void onClick(View v) {
			fm.beginTransaction().replace(R.id.tab_1, new SearchFragment(), "0")
					.commit();
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	public static class refreshButtonListener implements View.OnClickListener {
		ProgressDialog pDialog = null;
		Context context;
		
		public refreshButtonListener(Context aContext) {
			context = aContext;
		}

		@Override
		public void onClick(View v) {
			// The dialog is shown before the thread starts and dismissed in finally, so it closes
			// whether fetchVideo returns or throws.
			pDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.load_data));
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						DataManager.fetchVideo();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						pDialog.dismiss();
					}
				}

			};
			t.start();
			
		}
	}
	
	/**
	 * Does the same as searchButtonListener: from search results, back returns to the search form.
	 */
	private class backButtonListener implements View.OnClickListener {
		private FragmentManager fm;
		
		public backButtonListener(FragmentManager aFm) {
			fm = aFm;
		}
		
		@Override
		public void onClick(View v) {
			fm.beginTransaction().replace(R.id.tab_1, new SearchFragment(), "0")
			.commit();
			v.setVisibility(View.INVISIBLE);
		}
	}
}
