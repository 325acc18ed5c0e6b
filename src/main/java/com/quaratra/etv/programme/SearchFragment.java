/*
 * Builds the search page with two modes, search by title and search by category, shown one at a
 * time through a ViewSwitcher over search_container. Each mode's submit button asks DataManager
 * for matching videos and replaces tab_1 with a ProgrammeFragment flagged as search results. The
 * three spinners form a cascade: a KLA choice reloads the subject list from a TreeList, a subject
 * choice reloads the level list, and the level choice is stored in the TreeList, from which the
 * category submit reads all three back. The header's back button leaves the search and shows the
 * latest videos again.
 */
package com.quaratra.etv.programme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Utils;
import com.quaratra.etv.include.ViewSwitcher;
import com.quaratra.etv.session.Curriculum;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.TreeList;
import com.quaratra.etv.session.Video;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

	/**
	 * The two mode buttons are enabled alternately, so only the inactive mode's button can call
	 * swap, and each tap flips the shown panel once.
	 */
	private ViewSwitcher viewSwitcher;
	private View mRoot;
	private Activity activity;
	private Button btn_search_title;
	private Button btn_search_category;
	private EditText et_search_tilte;
	private InputMethodManager mgr;
	private Spinner sp_kla;
	private Spinner sp_subject;
	private Spinner sp_level;
	/**
	 * Holds the category choices; the spinner listeners feed it and spSubmitButtonListener reads
	 * kla, subject and level from it.
	 */
	private TreeList treeList;
	private FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.search_page, container, false);
		activity = getActivity();
		fm = getFragmentManager();
		
		LinearLayout bg = (LinearLayout) mRoot.findViewById(R.id.search_layout);
		Drawable dr = new BitmapDrawable(getResources(), Utils.readBitMap(this.getActivity(), R.drawable.search_bg));
		// setBackground exists only from API 16 (Jelly Bean), so older devices take the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bg.setBackgroundDrawable(dr);
		} else {
			bg.setBackground(dr);
		}		

		ViewGroup container1 = (ViewGroup) mRoot
				.findViewById(R.id.search_container);
		viewSwitcher = new ViewSwitcher(container1);
		
		btn_search_title = (Button) mRoot.findViewById(R.id.btn_search_title);
		btn_search_title.setOnClickListener(new searchTitleButtonListener());
		btn_search_category = (Button) mRoot
				.findViewById(R.id.btn_search_category);
		btn_search_category
				.setOnClickListener(new searchCategoryButtonListener());

		// The start state matches what searchCategoryButtonListener leaves: category is the active
		// mode, so its button is disabled and only the title button can switch.
		btn_search_title.setEnabled(true);
		btn_search_category.setEnabled(false);
		
		
		
		et_search_tilte = (EditText) mRoot.findViewById(R.id.et_searchtxt);
		
		mgr = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard on the title field; the back, category-mode and
		// title-submit listeners hide it again through mgr.
		mgr.showSoftInput(et_search_tilte, InputMethodManager.SHOW_IMPLICIT);

		Button btn_st_submit = (Button) mRoot.findViewById(R.id.btn_st_submit);
		btn_st_submit.setOnClickListener(new stSubmitButtonListener());

		sp_kla = (Spinner) mRoot.findViewById(R.id.sp_kla);
		sp_subject = (Spinner) mRoot.findViewById(R.id.sp_subject);
		sp_level = (Spinner) mRoot.findViewById(R.id.sp_level);

		treeList = new TreeList();
		
		List<String> list = treeList.getKLAList();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// All three spinners start with the KLA list; subject and level get their own lists only
		// when the spinner above reports a selection.
		sp_kla.setAdapter(dataAdapter);
		sp_subject.setAdapter(dataAdapter);
		sp_level.setAdapter(dataAdapter);
		
		sp_kla.setOnItemSelectedListener(new klaSPListener());
		sp_subject.setOnItemSelectedListener(new subjectSPListener());
		sp_level.setOnItemSelectedListener(new levelSPListener());
		
		
		Button btn_sp_submit = (Button) mRoot.findViewById(R.id.btn_sp_submit);
		btn_sp_submit.setOnClickListener(new spSubmitButtonListener());
		
		setHeaderTitle(getString(R.string.programme_title));
		return mRoot;
	}

	/**
	 * The search button is left untouched here, since both routes into this page leave it
	 * INVISIBLE: the search listener hides the tapped button and the results header hides it.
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
			mgr.hideSoftInputFromWindow(
					et_search_tilte.getWindowToken(), 0);
			// Leaving the search rebuilds the default list of Global.VIDEOS_NUMBER latest videos
			// with is_search false, so ProgrammeFragment shows the refresh and search header.
			ArrayList<Video> list = DataManager.getLatestVideos(Global.VIDEOS_NUMBER);
			fm.beginTransaction().replace(R.id.tab_1, new ProgrammeFragment(list, false), "0")
					.commit();
			v.setVisibility(View.INVISIBLE);
		}
	}

	private class searchTitleButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			viewSwitcher.swap();
			btn_search_title.setEnabled(false);
			btn_search_category.setEnabled(true);
			btn_search_title.setBackgroundResource(R.drawable.btn_search_on);
			btn_search_category.setBackgroundResource(R.drawable.btn_search_off);
		}
	}

	private class searchCategoryButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mgr.hideSoftInputFromWindow(
					et_search_tilte.getWindowToken(), 0);
			viewSwitcher.swap();
			btn_search_title.setEnabled(true);
			btn_search_category.setEnabled(false);
			btn_search_title.setBackgroundResource(R.drawable.btn_search_off);
			btn_search_category.setBackgroundResource(R.drawable.btn_search_on);
		}
	}
	
	private class stSubmitButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mgr.hideSoftInputFromWindow(
					et_search_tilte.getWindowToken(), 0);
			String st_string = et_search_tilte.getText().toString();
			
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(getResources().getText(R.string.app_name));
			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setPositiveButton(getResources().getText(R.string.alert_ok), null);
			
			// An empty field shows an alert and stays on the page; any other text, spaces
			// included, is passed to getVideosByTitle as typed.
			if (st_string.equals("")) {
				alert.setMessage(getResources().getText(R.string.search_name_alert));
				alert.show();
			} else {
				ArrayList<Video> list = DataManager.getVideosByTitle(st_string);
				
				fm.beginTransaction().replace(R.id.tab_1, new ProgrammeFragment(list, true), "0")
				.commit();
				v.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private class klaSPListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos is the KLA position and picks the subject list; at position 0, or when the new
			// list has a single entry, the subject spinner stays disabled. For example, a KLA at
			// pos 3 whose list has 4 entries leaves it enabled.
			List<String> list = treeList.getSubjectList(pos);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_subject.setAdapter(dataAdapter);
			
			sp_subject.setEnabled(true);
			sp_subject.setClickable(true);
			if (pos == 0 || list.size() == 1) {
				sp_subject.setEnabled(false);
				sp_subject.setClickable(false);
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	private class subjectSPListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// The same cascade one step down: the subject position picks the level list, and
			// position 0 or a one-entry list disables the level spinner.
			List<String> list = treeList.getLevelList(pos);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_level.setAdapter(dataAdapter);
			
			sp_level.setEnabled(true);
			sp_level.setClickable(true);
			if (pos == 0 || list.size() == 1) {
				sp_level.setEnabled(false);
				sp_level.setClickable(false);
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	private class levelSPListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Only the level choice is stored explicitly here; spSubmitButtonListener reads it
			// back with getLevel.
			treeList.setLevel(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	private class spSubmitButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			et_search_tilte.getText().toString();
			
			TreeList.Tree kla = treeList.getKla();
			TreeList.Tree subject = treeList.getSubject();
			TreeList.Tree level = treeList.getLevel();
			
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(getResources().getText(R.string.app_name));

			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setPositiveButton(getResources().getText(R.string.alert_ok), null);
			
			// Only a missing KLA blocks the search; a null subject or level is passed on as a null
			// string, and each id present is turned into text with +"".
			if (kla == null) {
				alert.setMessage(getResources().getText(R.string.search_kla_alert));
				alert.show();
			} else {
				
				String klaStr = null;
				String subjectStr = null;
				String levelStr = null;
				
				if (kla != null) klaStr = kla.id+"";
				if (subject != null) subjectStr = subject.id+"";
				if (level != null) levelStr = level.id+"";
				
				// Two-step lookup: first the curriculum entries matching the chosen KLA, subject
				// and level, then the videos belonging to those entries.
				ArrayList<Curriculum> cids = DataManager.getCLByKla(klaStr, subjectStr, levelStr);
				ArrayList<Video> list = DataManager.getVideosByCid(cids);
				fm.beginTransaction().replace(R.id.tab_1, new ProgrammeFragment(list, true), "0")
				.commit();
				v.setVisibility(View.INVISIBLE);
			}
			
		}
	}


}
