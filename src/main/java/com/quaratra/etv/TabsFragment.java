/*
 * Builds a five-tab screen on a TabHost and fills each tab's container with its page fragment the
 * first time that tab is shown. The tabs are made in onCreateView. onActivityCreated restores the
 * last tab from the static mCurrentTab and runs onTabChanged once by hand. Every later switch goes
 * through onTabChanged, which adds the fragment if needed, records the index and rewrites the
 * activity's header bar.
 */
package com.quaratra.etv;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.about.aboutFragment;
import com.quaratra.etv.news.NewsFragment;
import com.quaratra.etv.programme.ProgrammeFragment;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.Video;
import com.quaratra.etv.setting.SettingFragment;
import com.quaratra.etv.timetable.TimetableFragment;

import java.util.ArrayList;

public class TabsFragment extends Fragment implements TabHost.OnTabChangeListener{

	
	private View mRoot;
	private TabHost mTabHost;
	/**
	 * Static, so the selected index (0 to 4) outlives this fragment instance and is shared by
	 * every instance in the process; index i maps to tab id "tab"+(i+1).
	 */
	public static int mCurrentTab=0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mRoot = inflater.inflate(R.layout.main, null);
		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
		setupTabs();
		
		return mRoot;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		
		// Attached only after setupTabs has added all tabs, so adding them does not trigger
		// onTabChanged.
		mTabHost.setOnTabChangedListener(this);	
		mTabHost.setCurrentTab(mCurrentTab);
		// Called directly so the content fragment and header for the restored tab are set even
		// when setCurrentTab reports no change; for example mCurrentTab 2 gives "tab3" and loads
		// the news page.
		onTabChanged("tab"+(mCurrentTab+1));

	}
	
	private void setupTabs() {
		mTabHost.setup();
		// The order of addTab calls fixes the indices stored in mCurrentTab; each tab's content is
		// the container with the given id, into which updateTab later places a fragment.
		mTabHost.addTab(newTab("1", getResources().getString(R.string.main_title),
				R.drawable.tab_bar01, R.id.tab_1));
		mTabHost.addTab(newTab("2", getResources().getString(R.string.timetable_title),
				R.drawable.tab_bar02, R.id.tab_2));
		mTabHost.addTab(newTab("3", getResources().getString(R.string.news_title),
				R.drawable.tab_bar03, R.id.tab_3));
		mTabHost.addTab(newTab("4", getResources().getString(R.string.about_title),
				R.drawable.tab_bar04, R.id.tab_4));
		mTabHost.addTab(newTab("5", getResources().getString(R.string.setting_title),
				R.drawable.tab_bar05, R.id.tab_5));
		

	}

	private TabHost.TabSpec newTab(String labelId, String lableName, int drawableId,
			int tabContentId) {
	
		// Inflated with the tab widget as layout parent but not attached (false), so the TabHost
		// adds it itself when the spec is added.
		View indicator = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab_indicator,
				(ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
		

		ImageView icon=(ImageView) indicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		 TextView title = (TextView) indicator.findViewById(R.id.title);
		 title.setText(lableName);

		 
		// The tag, e.g. "tab3", is the id that onTabChanged and updateTab compare against, and
		// also the fragment tag updateTab uses.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + labelId);
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(tabContentId);

		return tabSpec;
	}
  
	@Override
	public void onTabChanged(String tabId) {
	
		if (tabId.equals("tab1")) {
			
			updateTab(tabId, R.id.tab_1);
			mCurrentTab=0;
			
			setProgrammeHeaderTitle(getString(R.string.programme_title));
			
		} else if (tabId.equals("tab2")) {
			updateTab(tabId, R.id.tab_2);
			mCurrentTab=1;
			setHeaderTitle(getString(R.string.timetable_title));
			
		}else if (tabId.equals("tab3")) {
			updateTab(tabId, R.id.tab_3);
			mCurrentTab=2;
			setHeaderTitle(getString(R.string.news_title));
			
		}else if (tabId.equals("tab4")) {
			updateTab(tabId, R.id.tab_4);
			mCurrentTab=3;
			setHeaderTitle(getString(R.string.about_title));
			
		}else if (tabId.equals("tab5")) {
			updateTab(tabId, R.id.tab_5);
			mCurrentTab=4;
			setHeaderTitle(getString(R.string.setting_title));
			
		}
		
		
	}
	
	
	private void updateTab(String tabId, int placeholder) {
		
		FragmentManager fm = getFragmentManager();
		
		if (tabId.equals("tab1")) {
			
			// A fragment is created only when none with this tag exists, so each tab's page is
			// built once and then kept in its container while TabHost switches the visible
			// container.
			if (fm.findFragmentByTag(tabId) == null) {
				// The programme page starts from the latest Global.VIDEOS_NUMBER videos, read when
				// tab 1 is first filled.
				ArrayList<Video> list = DataManager.getLatestVideos(Global.VIDEOS_NUMBER);
				fm.beginTransaction().replace(placeholder, new ProgrammeFragment(list,false), tabId).commit();
			}
			
		} else if (tabId.equals("tab2")) {
			
			if (fm.findFragmentByTag(tabId) == null) {
			    fm.beginTransaction().replace(placeholder, new TimetableFragment() ,tabId).commit();
			}
			
		}else if (tabId.equals("tab3")) {
			
			if (fm.findFragmentByTag(tabId) == null) {
				fm.beginTransaction().replace(placeholder, new NewsFragment(), tabId).commit();
				
			}
			
		}else if (tabId.equals("tab4")) {
			
			if (fm.findFragmentByTag(tabId) == null) {
				
				fm.beginTransaction().replace(placeholder, new aboutFragment(), tabId).commit();
			}
			
		}else if (tabId.equals("tab5")) {
			
			if (fm.findFragmentByTag(tabId) == null) {
				
				fm.beginTransaction().replace(placeholder, new SettingFragment(), tabId).commit();
			}
			
			
			
		}
	
		}
	
	
	/**
	 * Header for every tab but the first: back and search become INVISIBLE and keep their space in
	 * the bar, while refresh becomes GONE and takes none; the views are looked up in the
	 * activity's window, so its layout must hold all four ids.
	 */
	private void setHeaderTitle(String msg){
		
		TextView headerTitle = (TextView) getActivity().getWindow().findViewById(R.id.headerTitleTxtVw);
		headerTitle.setText(msg);
		
		Button btn_back = (Button) getActivity().getWindow().findViewById(R.id.barbtn_back);
		btn_back.setVisibility(View.INVISIBLE);
		
		Button btn_refresh = (Button) getActivity().getWindow().findViewById(R.id.barbtn_refresh);
		btn_refresh.setVisibility(View.GONE);
		
		ImageButton btn_search = (ImageButton) getActivity().getWindow().findViewById(R.id.barbtn_search);
		btn_search.setVisibility(View.INVISIBLE);
		
				
		
	}
	
	/**
	 * Header for the programme tab: back is hidden and takes no space, and refresh and search are
	 * shown with new listeners from ProgrammeFragment on each call, replacing earlier ones.
	 */
	public void setProgrammeHeaderTitle(String msg){
		  
		TextView headerTitle = (TextView) getActivity().getWindow().findViewById(R.id.headerTitleTxtVw);
		headerTitle.setText(msg);
		
		Button btn_back = (Button) getActivity().getWindow().findViewById(R.id.barbtn_back);
		btn_back.setVisibility(View.GONE);
		
		Button btn_refresh = (Button) getActivity().getWindow().findViewById(R.id.barbtn_refresh);
		btn_refresh.setOnClickListener(new ProgrammeFragment.refreshButtonListener(getActivity()));
		btn_refresh.setVisibility(View.VISIBLE);
		
		ImageButton btn_search = (ImageButton) getActivity().getWindow().findViewById(R.id.barbtn_search);
		btn_search.setOnClickListener(new ProgrammeFragment.searchButtonListener(getFragmentManager()));
		btn_search.setVisibility(View.VISIBLE);
		
		
	}





	

}
