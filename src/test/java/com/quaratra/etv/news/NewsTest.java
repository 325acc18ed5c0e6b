/*
 * Exercises the news tab against the EtvStub service: the month's list, the detail page, its
 * closing by the bar button and by the back key, and rotation. The tab_3 container alternates
 * between NewsFragment and NewsDetail, so shown() reads whichever one is there now. open() clicks
 * a row, idles the main looper and expects a NewsDetail in its place.
 */
package com.quaratra.etv.news;

import static com.quaratra.etv.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.quaratra.etv.AppRun;
import com.quaratra.etv.Global;
import com.quaratra.etv.MainActivity;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Formatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private MainActivity main;

	@Test
	public void theNewestMonthsNewsOpenAndCloseByButtonAndKey() throws Exception {
		AppRun.stub();
		main = AppRun.start(2);
		NewsFragment list = (NewsFragment) shown();
		// the current month, not the older one that also has news
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), text(list.getView(), R.id.newsbar_header));
		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("新一季節目今日啟播", text(row, R.id.news_title));
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(row, R.id.news_date));
		// The loop runs to the adapter's count but reads the fragment's own list, so the two must
		// hold the same number of items.
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			assertEquals(1, list.list.get(i).lang);
		}

		NewsDetail detail = open(0);
		assertEquals("新一季節目今日啟播", text(detail.getView(), R.id.nd_title));
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.getView().findViewById(R.id.nd_web))
				.getLastLoadDataWithBaseURL();
		// The base URL is NEWSURLBASE, so the relative image path inside the news body resolves
		// against the service.
		assertEquals(Global.NEWSURLBASE, page.baseUrl);
		// The body is expected wrapped in a P element, with its inner markup left as the service
		// sent it.
		assertTrue(page.data, page.data.contains("<P><p>新一季的教育電視節目今日啟播，歡迎師生收看。</p><img src=\"/images/thumb1.png\"/></P>"));
		// A phone gets the 320 px page width, and aTabletGetsTheWiderPage checks 640 for xlarge.
		assertTrue(page.data.contains("width: 320 px"));

		main.getWindow().findViewById(R.id.barbtn_back).performClick();
		AppRun.idle();
		assertTrue(shown() instanceof NewsFragment);

		// back is consumed, so MainActivity doesn't end the app, and acts once, on its release
		detail = open(0);
		// Focus is requested first so that the key events reach the detail view's key handling.
		detail.getView().requestFocus();
		assertTrue(detail.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AppRun.idle();
		assertTrue(shown() instanceof NewsDetail);
		assertTrue(detail.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		AppRun.idle();
		assertTrue(shown() instanceof NewsFragment);

		// a rotation rebuilds the detail from its arguments, then the tab shows its list
		open(0);
		main = AppRun.rotate();
		assertTrue(shown() instanceof NewsFragment);
	}

	@Test
	public void aMonthWithoutNewsStillShowsTheList() throws Exception {
		AppRun.stub();
		// Pointing the list at an address the service has no list for gives no items, yet the
		// header still shows the current month.
		Global.XML_NEWSLIST = Global.NEWSURLBASE + "/nothing";
		main = AppRun.start(2);
		NewsFragment list = (NewsFragment) shown();
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), text(list.getView(), R.id.newsbar_header));
		assertEquals(0, list.getListAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void aTabletGetsTheWiderPage() throws Exception {
		AppRun.stub();
		main = AppRun.start(2);
		assertTrue(open(0).formHtml("Hi").contains("width: 640 px"));
	}

	@Test
	public void datesFollowTheLanguage() throws Exception {
		// One parsed date is formatted under each language: both Chinese locales give yyyy年MM月dd日,
		// and English gives "Mar 05, 2026" and "Mar, 2026".
		Date day = Formatter.fromatDateTimeWithString("2026-03-05 09:00:00");
		AppRun.language(Locale.TAIWAN);
		assertEquals("2026年03月05日", Formatter.fromatDateToString(day));
		assertEquals("2026年03月", Formatter.fromatMonthToString(day));
		AppRun.language(Locale.CHINA);
		assertEquals("2026年03月05日", Formatter.fromatDateToString(day));
		AppRun.language(Locale.ENGLISH);
		assertEquals("Mar 05, 2026", Formatter.fromatDateToString(day));
		assertEquals("Mar, 2026", Formatter.fromatMonthToString(day));
	}

	private NewsDetail open(int position) {
		NewsFragment list = (NewsFragment) shown();
		ListView listView = list.getListView();
		// The row view is built by the adapter, and the position is passed as the id too.
		listView.performItemClick(list.getListAdapter().getView(position, null, listView), position, position);
		AppRun.idle();
		return (NewsDetail) shown();
	}

	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.tab_3);
	}

}
