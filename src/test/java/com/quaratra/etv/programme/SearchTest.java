/*
 * Robolectric tests drive the search page of MainActivity. setUp starts the activity through
 * AppRun.start(0), clicks the search bar button and keeps the view of the fragment held in
 * container tab_1. Title and category searches are submitted through the page's buttons and
 * spinners, and listed() reads the resulting ProgrammeFragment back as lids. The back bar button
 * is checked to step from the results to the search page and then to the latest videos. A separate
 * test works on TreeList alone: its lists start with a placeholder, and choosing position 0 clears
 * a choice and every choice below it.
 */
package com.quaratra.etv.programme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaratra.etv.AppRun;
import com.quaratra.etv.MainActivity;
import com.quaratra.etv.R;
import com.quaratra.etv.session.TreeList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * main is rebuilt for every test by setUp; page is the root view of the fragment last taken
	 * from tab_1, and it has to be fetched again after navigation changes that fragment.
	 */
	private MainActivity main;
	private View page;

	@Before
	public void setUp() throws Exception {
		AppRun.stub();
		main = AppRun.start(0);
		// The search button belongs to the activity's bar, not to the page, so it is found through
		// the window.
		main.getWindow().findViewById(R.id.barbtn_search).performClick();
		// The fragment change the click starts is only read after AppRun.idle(), so that tab_1
		// holds the search page when its view is taken.
		AppRun.idle();
		page = shown().getView();
	}

	@Test
	public void titleSearchListsMatchingVideosAndAlertsOnAnEmptyField() throws Exception {
		// Each panel is found as the parent of its first control, so this relies on sp_kla and
		// et_searchtxt sitting directly in the panel whose visibility the mode buttons switch.
		View categoryPanel = (View) page.findViewById(R.id.sp_kla).getParent();
		View titlePanel = (View) page.findViewById(R.id.et_searchtxt).getParent();
		assertEquals(View.VISIBLE, categoryPanel.getVisibility());
		assertEquals(View.GONE, titlePanel.getVisibility());
		// Title mode hides the category panel and disables the title button itself, leaving only
		// the other mode's button enabled.
		page.findViewById(R.id.btn_search_title).performClick();
		assertEquals(View.GONE, categoryPanel.getVisibility());
		assertEquals(View.VISIBLE, titlePanel.getVisibility());
		assertFalse(page.findViewById(R.id.btn_search_title).isEnabled());
		assertTrue(page.findViewById(R.id.btn_search_category).isEnabled());

		// An empty text field must raise the name alert instead of searching; assertAlert also
		// dismisses the dialog.
		page.findViewById(R.id.btn_st_submit).performClick();
		assertAlert(R.string.search_name_alert);

		((EditText) page.findViewById(R.id.et_searchtxt)).setText("the");
		page.findViewById(R.id.btn_st_submit).performClick();
		AppRun.idle();
		// The expected lids are in descending order, so this checks the order of the results as
		// well as their contents.
		assertEquals(Arrays.asList(108L, 107L, 106L), listed());

		// back from the results returns to the search page, and its back to the latest videos
		main.getWindow().findViewById(R.id.barbtn_back).performClick();
		AppRun.idle();
		// One back press is expected to restore the search page; the second must leave a
		// ProgrammeFragment in tab_1, because listed() casts without checking.
		assertTrue(shown() instanceof SearchFragment);
		main.getWindow().findViewById(R.id.barbtn_back).performClick();
		AppRun.idle();
		// Nine is the length of the latest-videos list, the same count LoadingTest expects from
		// DataManager.getLatestVideos.
		assertEquals(9, listed().size());

		// the category button swaps the panels back
		main.getWindow().findViewById(R.id.barbtn_search).performClick();
		AppRun.idle();
		// page is fetched again because the earlier view may no longer be the one shown in tab_1.
		page = shown().getView();
		page.findViewById(R.id.btn_search_title).performClick();
		// Title is pressed first so that category has a mode to swap back from; the enabled states
		// then end up the reverse of the title-mode checks.
		page.findViewById(R.id.btn_search_category).performClick();
		assertEquals(View.VISIBLE, ((View) page.findViewById(R.id.sp_kla).getParent()).getVisibility());
		assertEquals(View.GONE, ((View) page.findViewById(R.id.et_searchtxt).getParent()).getVisibility());
		assertTrue(page.findViewById(R.id.btn_search_title).isEnabled());
		assertFalse(page.findViewById(R.id.btn_search_category).isEnabled());
	}

	@Test
	public void categorySearchListsTheVideosOfMatchingCurriculaAndAlertsWithoutAKla() throws Exception {
		// Submitting with no KLA chosen raises the KLA alert instead of searching.
		page.findViewById(R.id.btn_sp_submit).performClick();
		assertAlert(R.string.search_kla_alert);

		// Spinner positions count the placeholder at 0, so the KLA choice is real only from
		// position 1; the next check expects a KLA choice to enable the subject spinner.
		select(R.id.sp_kla, 3); // Mathematics
		assertTrue(page.findViewById(R.id.sp_subject).isEnabled());
		// Each select idles, so whatever a selection triggers has been processed before the next
		// spinner is set.
		select(R.id.sp_subject, 1); // key stage 1
		select(R.id.sp_level, 2); // primary 2
		page.findViewById(R.id.btn_sp_submit).performClick();
		AppRun.idle();
		// KLA, subject and level together narrow the results to lesson 102 alone.
		assertEquals(Arrays.asList(102L), listed());

		main.getWindow().findViewById(R.id.barbtn_back).performClick();
		AppRun.idle();
		page = shown().getView();
		select(R.id.sp_kla, 3);
		page.findViewById(R.id.btn_sp_submit).performClick();
		AppRun.idle();
		// With only the KLA selected on the refetched page, the expected results widen to three
		// lessons, one on each side of 102.
		assertEquals(Arrays.asList(103L, 102L, 101L), listed());
	}

	@Test
	public void treeListOffsetsItsPlaceholderAndClearsSelections() throws Exception {
		// The language is set before the TreeList is built, since the names below are checked in
		// traditional Chinese.
		AppRun.language(Locale.TAIWAN);
		TreeList tree = new TreeList();
		// The KLA and level lists open with a placeholder string from resources, so real entries
		// start at position 1.
		assertEquals(Arrays.asList(main.getString(R.string.search_kla_placehoder), "中國語文", "English Language", "數學"),
				tree.getKLAList().subList(0, 4));
		// getSubjectList takes a KLA position and also records that KLA as chosen: position 3
		// makes getKla() report id 71.
		List<String> subjects = tree.getSubjectList(3);
		assertEquals(71, tree.getKla().id);
		assertEquals("第四學習階段 (中四至中六)", subjects.get(4));
		// getLevelList(4) likewise records subject position 4, the fourth real stage, which
		// getSubject() then reports as id 91.
		assertEquals(Arrays.asList(main.getString(R.string.search_level_placehoder), "中四", "中五", "中六"),
				tree.getLevelList(4));
		assertEquals(91, tree.getSubject().id);
		// Level position 2 is 中五 in the list above, whose id is 121.
		tree.setLevel(2);
		assertEquals(121, tree.getLevel().id);

		// Position 0 clears instead of choosing: setLevel(0) drops the level, getLevelList(0)
		// drops the subject, and getSubjectList(0) drops the KLA and returns the placeholder
		// alone.
		tree.setLevel(0);
		assertNull(tree.getLevel());
		tree.getLevelList(0);
		assertNull(tree.getSubject());
		assertEquals(1, tree.getSubjectList(0).size());
		assertNull(tree.getKla());

		// KLA names are checked on a new TreeList after each language change, while the subject
		// and level lists of the existing tree are expected to follow the new language.
		AppRun.language(Locale.CHINA);
		assertEquals("数学", new TreeList().getKLAList().get(3));
		assertEquals("第四学习阶段 (中四至中六)", tree.getSubjectList(3).get(4));
		assertEquals("中五", tree.getLevelList(4).get(2));
		AppRun.language(Locale.ENGLISH);
		assertEquals("Mathematics", new TreeList().getKLAList().get(3));
		assertEquals("Secondary 5", tree.getLevelList(4).get(2));
	}

	/**
	 * Sets a spinner on the current page and idles so that the selection's effects have run before
	 * the test goes on.
	 */
	private void select(int spinner, int position) {
		((Spinner) page.findViewById(spinner)).setSelection(position);
		AppRun.idle();
	}

	/**
	 * Checks that the latest dialog Robolectric recorded is showing with the given string resource
	 * as its message, compared through main.getString so that it follows the current locale, then
	 * dismisses it.
	 */
	private void assertAlert(int message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(main.getString(message), shadowOf(alert).getMessage().toString());
		alert.dismiss();
	}

	/**
	 * The fragment now in tab_1, whose class depends on how far navigation has gone, so callers
	 * cast it or test it with instanceof.
	 */
	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.tab_1);
	}

	/**
	 * Reads lids straight from the ProgrammeAdapter's data field in adapter order; a
	 * ClassCastException results if tab_1 holds another fragment or adapter.
	 */
	private List<Long> listed() {
		ProgrammeFragment list = (ProgrammeFragment) shown();
		List<Long> lids = new ArrayList<Long>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			lids.add(((ProgrammeAdapter) list.getListAdapter()).data.get(i).lid);
		}
		return lids;
	}
}
