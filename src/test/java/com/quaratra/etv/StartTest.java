/*
 * Checks that LandingActivity hands over to MainActivity with the programme title and five tab
 * indicators, and that checkNetwork alerts only once no connection is left. setUp starts the
 * EtvStub service that both tests load from.
 */
package com.quaratra.etv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppRun.stub();
	}

	@Test
	public void landingLeadsToMainWithTitleBarAndFiveTabs() throws Exception {
		MainActivity main = AppRun.start(0);
		TextView title = (TextView) main.getWindow().findViewById(R.id.headerTitleTxtVw);
		assertEquals(main.getString(R.string.programme_title), title.getText().toString());
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Exactly five tabs are added.
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		int[] names = { R.string.main_title, R.string.timetable_title, R.string.news_title,
				R.string.about_title, R.string.setting_title };
		for (int i = 0; i < 5; i++) {
			// Each indicator holds a TextView with id title, and the names array follows the tab
			// order.
			TextView tabTitle = (TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.title);
			assertEquals(main.getString(names[i]), tabTitle.getText().toString());
		}
		assertNoDialogShows();
	}

	/** The landing's progress dialog is gone, and no alert took its place. */
	private void assertNoDialogShows() {
		// getLatestAlertDialog gives null when no alert was ever created, and the check accepts
		// that case.
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(latest == null || !latest.isShowing());
	}

	@Test
	public void networkCheckAlertsOnlyWithoutMobileOrWifi() throws Exception {
		MainActivity main = AppRun.start(0);
		// While connected, checkNetwork returns true and shows nothing.
		assertTrue(main.checkNetwork());
		assertNoDialogShows();

		// Only mobile data is turned off, which leaves no network at all, so checkNetwork must
		// return false and show the alert.
		AppRun.offline(main);
		assertFalse(main.checkNetwork());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(main.getString(R.string.network_alert_message), shadowOf(alert).getMessage().toString());
	}
}
