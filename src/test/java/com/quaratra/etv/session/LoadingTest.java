/*
 * Robolectric tests cover the session layer: DataManager's fetch methods load curricula, videos,
 * news and timetable rows into the database, and its getters read them back by KLA, cid, date or
 * language. Tests that call DataManager directly first create the database with createDB and then
 * run a single fetch, so each fetch has to work on its own. The first test instead starts
 * MainActivity and checks that startup has filled all four tables and that the first tab lists the
 * videos, down to a thumbnail loaded in the background. The last test covers XMLParser's fallbacks
 * for malformed XML, missing tags and failed requests.
 */
package com.quaratra.etv.session;

import static com.quaratra.etv.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaratra.etv.AppRun;
import com.quaratra.etv.Global;
import com.quaratra.etv.MainActivity;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Formatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which the thumbnail check reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingTest {

	/**
	 * Address prefix returned by AppRun.stub(); the parser test builds failing addresses from it.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		base = AppRun.stub();
		// Traditional Chinese is set for every test, so expected strings such as 數學 and 水的循環 hold
		// unless a test switches the language itself.
		AppRun.language(Locale.TAIWAN);
	}

	@Test
	public void startLoadsTheFourTablesAndListsTheLatestVideos() throws Exception {
		MainActivity main = AppRun.start(0);
		// Startup has loaded all four tables: nine latest videos, cid 3 filed under Mathematics,
		// three timetable rows for today's date and three news items in language 1.
		assertEquals(9, DataManager.getLatestVideos(Global.VIDEOS_NUMBER).size());
		assertEquals("Mathematics", DataManager.getCLByCid(3).kla_etitle);
		assertEquals(3, DataManager.getTimetableByDate(Formatter.fromatUpdatetimeToString(new Date())).size());
		assertEquals(3, newsCount(DataManager.getNews(1)));

		ListFragment tab = (ListFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
		ListView list = tab.getListView();
		assertEquals(9, list.getAdapter().getCount());
		// newest first: the magazine, then the water cycle
		final View row = list.getAdapter().getView(1, null, list);
		// The row shows traditional Chinese names; the view named subject holds the level 中一 and
		// the one named year holds the subject title.
		assertEquals("水的循環", text(row, R.id.title));
		assertEquals("科學科", text(row, R.id.kla));
		assertEquals("中一", text(row, R.id.subject));
		assertEquals("初中科學科", text(row, R.id.year));
		// The thumbnail is set asynchronously, so AppRun.waitFor is given a condition that holds
		// only once the ImageView has a bitmap whose pixel at (5, 5) has the expected ARGB value.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView thumb = (ImageView) row.findViewById(R.id.list_image);
				return thumb.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5) == 0xFF70AD47;
			}
		});
		View noPicture = list.getAdapter().getView(0, null, list);
		// Row 0, the newest video, is expected to show the no_pic resource instead of a downloaded
		// picture; getCreatedFromResId tells which resource built the drawable.
		assertEquals(R.drawable.no_pic, shadowOf(
				((ImageView) noPicture.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fetchVideoAsksOnlyForNewerVideosAndSplitsTheirCids() throws Exception {
		// Only the database is created, without starting the activity, so the fetch below is the
		// only source of rows.
		DataManager.createDB(RuntimeEnvironment.getApplication());
		DataManager.fetchVideo();
		// lesson 101 is filed under 3|7: one row per cid, only the first listed
		ArrayList<Video> latest = DataManager.getLatestVideos(Global.VIDEOS_NUMBER);
		assertEquals(9, latest.size());
		// The list runs newest first, so the last entry is the oldest video: the row kept for
		// lesson 101's first cid and marked unique.
		Video first = latest.get(latest.size() - 1);
		assertEquals(1013, first.vid);
		assertEquals(3, first.cid);
		assertEquals("Y", first.is_unique);
		// every cid keeps to listed rows: lesson 101's row under 7 stays out
		ArrayList<Curriculum> cids = new ArrayList<Curriculum>();
		// An empty cid list yields no videos at all, not every video.
		assertEquals(0, DataManager.getVideosByCid(cids).size());
		// The Curriculum objects carry only a cid, so getVideosByCid is expected to read nothing
		// else from them.
		for (int cid : new int[] { 4, 7 }) {
			cids.add(new Curriculum());
			cids.get(cids.size() - 1).cid = cid;
		}
		assertEquals(Arrays.asList(104L, 102L), lids(DataManager.getVideosByCid(cids)));

		// A like is stored first so that the later check can tell whether the second fetch rewrote
		// rows that already existed.
		DataManager.setLikeInDb(102);
		// Within withNewVideo the fetch is expected to add one video, lid 110, which then heads
		// the latest list.
		AppRun.withNewVideo(new Callable<Void>() {
			public Void call() {
				DataManager.fetchVideo();
				return null;
			}
		});
		latest = DataManager.getLatestVideos(Global.VIDEOS_NUMBER);
		assertEquals(10, latest.size());
		assertEquals(110, latest.get(0).lid);
		// the older videos were not sent again, so lesson 102 stays liked
		for (Video v : latest) {
			assertEquals(v.lid == 102 ? "Y" : "N", v.is_like);
		}
	}

	@Test
	public void curriculumLookups() throws Exception {
		DataManager.createDB(RuntimeEnvironment.getApplication());
		DataManager.fetchCurriculum();
		// Every cid expected under KLA 71, in ascending order.
		List<Integer> maths = Arrays.asList(3, 4, 5, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41);
		assertEquals(maths, cids(DataManager.getCLByKla("71", null, null)));
		// Subject "0" counts as no subject and also makes the level filter ignored: with level 101
		// the full list still comes back.
		assertEquals(maths, cids(DataManager.getCLByKla("71", "0", "101")));
		// Subject 87 narrows the list to three cids, and adding level 101 leaves only cid 4.
		assertEquals(Arrays.asList(3, 4, 31), cids(DataManager.getCLByKla("71", "87", null)));
		assertEquals(Arrays.asList(4), cids(DataManager.getCLByKla("71", "87", "101")));

		// getCLArrayByCid returns the KLA, subject and level names of a cid in the current
		// language.
		assertEquals(Arrays.asList("數學", "第一學習階段 (小一至小三)", "小二"), DataManager.getCLArrayByCid(4));
		// cid 12 has no level name, which comes back as an empty string.
		assertEquals(Arrays.asList("教訊", "教訊", ""), DataManager.getCLArrayByCid(12));
		AppRun.language(Locale.CHINA);
		assertEquals(Arrays.asList("数学", "第一学习阶段 (小一至小三)", "小二"), DataManager.getCLArrayByCid(4));
		AppRun.language(Locale.ENGLISH);
		assertEquals(Arrays.asList("Mathematics", "Key Stage 1 (P1 - P3)", "Primary 2"), DataManager.getCLArrayByCid(4));
		// An unknown cid gives null for the KLA but empty strings for subject and level, so the
		// first element needs its own null check.
		assertEquals(Arrays.asList(null, "", ""), DataManager.getCLArrayByCid(999));
	}

	@Test
	public void newsComeByMonthNewestFirstInTheirLanguage() throws Exception {
		DataManager.createDB(RuntimeEnvironment.getApplication());
		DataManager.fetchNews();
		// Languages 0 and 1 are checked alike; each holds three items.
		for (int lang = 0; lang < 2; lang++) {
			ArrayList<Object> months = DataManager.getNews(lang);
			assertEquals(3, newsCount(months));
			Date previous = null;
			for (Object m : months) {
				// Each month entry is a two-element list: a Date bounding the month from below,
				// then that month's News.
				Date month = (Date) ((List<?>) m).get(0);
				// Months strictly descend, so no month appears twice.
				if (previous != null) assertTrue(month.before(previous));
				previous = month;
				// getNextMonth takes a month from 1 and a full year, hence the +1 and +1900 on the
				// deprecated Date getters, which count months from 0 and years from 1900.
				Date next = DataManager.getNextMonth(month.getMonth() + 1, month.getYear() + 1900);
				for (Object o : (List<?>) ((List<?>) m).get(1)) {
					News n = (News) o;
					assertEquals(lang, n.lang);
					Date d = Formatter.fromatDateTimeWithString(n.datetime);
					// Every item's datetime falls from the month's Date up to, but not including,
					// the next month.
					assertTrue(!d.before(month) && d.before(next));
				}
			}
			// The first item of the newest month must have its page text in the language being
			// checked.
			News today = (News) ((List<?>) ((List<?>) months.get(0)).get(1)).get(0);
			assertTrue(today.page.contains(lang == 1 ? "新一季" : "new season"));
		}
	}

	@Test
	public void aDaysTimetableIsOrderedByStartTime() throws Exception {
		DataManager.createDB(RuntimeEnvironment.getApplication());
		DataManager.fetchTimetable();
		ArrayList<Timetable> today = DataManager.getTodayTimetable();
		// Rows come out by start time, not by tid: tid 2 starts first.
		assertEquals(Arrays.asList(2, 1, 3), Arrays.asList(today.get(0).tid, today.get(1).tid, today.get(2).tid));
		assertEquals("09:00-09:20", today.get(0).time);
		// Channel names for every language are carried on each row, whatever the current language.
		assertEquals("港台电视31", today.get(0).channel_zhs);
	}

	@Test
	public void parserGivesEmptyValuesAndNullsOnFailure() throws Exception {
		XMLParser parser = new XMLParser();
		// Whitespace before the XML declaration is not well-formed XML; passing true is expected
		// to make getDomElement parse it anyway, while false gives null.
		String xml = "\n  <?xml version=\"1.0\"?><items><item><a>x</a><b></b></item></items>";
		assertNull(parser.getDomElement(xml, false));
		Document doc = parser.getDomElement(xml, true);
		Element item = (Element) doc.getElementsByTagName("item").item(0);
		// getValue gives "" for an empty element, a missing tag and a null element alike, so these
		// cases look the same to callers.
		assertEquals("x", parser.getValue(item, "a"));
		assertEquals("", parser.getValue(item, "b"));
		assertEquals("", parser.getValue(item, "c"));
		assertEquals("", parser.getValue(null, "a"));

		// A failed request gives null from getXmlFromUrl but an empty string from getHtmlFromUrl.
		assertNull(parser.getXmlFromUrl(base + "/nothing", null));
		assertEquals("", parser.getHtmlFromUrl(base + "/news/99.html"));
		assertNull(parser.getDomElement(null, true));
		// an unanswered statistics request leaves both counts at 0
		Global.XML_HANDLER = base + "/nothing";
		// Global.XML_HANDLER is static, so pointing it at an address with no answer makes the
		// statistics request fail, which must leave both counts at 0.
		assertEquals(Arrays.asList(0, 0), DataManager.fetchStatisticByLid(101));
	}

	/**
	 * Sums the sizes of the item lists of every month entry.
	 */
	static int newsCount(ArrayList<Object> months) {
		int count = 0;
		for (Object m : months) count += ((List<?>) ((List<?>) m).get(1)).size();
		return count;
	}


	/**
	 * Collects cids in list order, for comparison with Arrays.asList.
	 */
	private static List<Integer> cids(ArrayList<Curriculum> list) {
		List<Integer> cids = new ArrayList<Integer>();
		for (Curriculum c : list) cids.add(c.cid);
		return cids;
	}

	/**
	 * Collects lids in list order, for comparison with Arrays.asList.
	 */
	private static List<Long> lids(ArrayList<Video> list) {
		List<Long> lids = new ArrayList<Long>();
		for (Video v : list) lids.add(v.lid);
		return lids;
	}
}
