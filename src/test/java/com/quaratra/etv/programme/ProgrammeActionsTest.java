/*
 * Tests the programme tab's actions against the EtvStub service: refresh, the detail's counts,
 * likes, playing, the player's reports and the offline case. setUp starts the service and
 * MainActivity on the programmes tab. shown() reads the tab_1 container, which swaps between the
 * list and a detail, while programmes() finds the list by its tag. likes reads the app's SQLite
 * database directly, and waitForClick polls the service for the last click reported for a lesson,
 * because reports are sent off the main thread.
 */
package com.quaratra.etv.programme;

import static com.quaratra.etv.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.quaratra.etv.AppRun;
import com.quaratra.etv.Global;
import com.quaratra.etv.MainActivity;
import com.quaratra.etv.R;
import com.quaratra.etv.include.VideoPlayer;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeActionsTest {

	private String base;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		base = AppRun.stub();
		main = AppRun.start(0);
	}

	@Test
	public void refreshFetchesAVideoThatTheServiceGainedAfterStart() throws Exception {
		// withNewVideo appends lesson 110 to the service's videos file only while the action runs
		// and restores the file afterwards, so other tests see the original data.
		AppRun.withNewVideo(new Callable<Void>() {
			public Void call() throws Exception {
				main.getWindow().findViewById(R.id.barbtn_refresh).performClick();
				// The refresh loads on another thread, so the test pumps the main looper until
				// lesson 110 heads the newest videos.
				AppRun.waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return DataManager.getLatestVideos(Global.VIDEOS_NUMBER).get(0).lid == 110;
					}
				});
				return null;
			}
		});
	}

	@Test
	public void detailShowsTheCountsAndBackReturnsToTheList() throws Exception {
		// Lesson 108 is the lesson of row 1, as the play intent below shows, and the detail then
		// reads one like from the service.
		DataManager.setLikeCount(108);
		final ProgrammeDetail detail = openDetail(1);
		View view = detail.getView();
		assertEquals("瀏覽次數：0", text(view, R.id.pd_views));
		assertEquals("1 個讚", text(view, R.id.pd_likes));
		assertEquals("水的循環", text(view, R.id.pd_title));
		assertEquals("認識蒸發、凝結和降水。", text(view, R.id.pd_desc));
		assertEquals("水的循環", text(main.getWindow().getDecorView(), R.id.headerTitleTxtVw));
		detail.getView().findViewById(R.id.pd_btn_play).performClick();
		// The detail's play button starts an activity whose video extra is lesson 108.
		assertEquals(108, ((Video) AppRun.nextStartedActivity().getSerializableExtra("video")).lid);

		main.getWindow().findViewById(R.id.barbtn_back).performClick();
		AppRun.idle();
		ProgrammeFragment list = (ProgrammeFragment) shown();
		assertEquals(9, list.getListAdapter().getCount());

		// counts that can't be read on a list's first click show as 0
		Global.XML_HANDLER = Global.XML_TIMETABLELIST;
		view = openDetail(1).getView();
		AppRun.pointAt(base);
		assertEquals("瀏覽次數：0", text(view, R.id.pd_views));
		assertEquals("0 個讚", text(view, R.id.pd_likes));
		// rotations rebuild the detail, then the tab's list, from their arguments
		main = AppRun.rotate();
		assertEquals(9, ((ProgrammeFragment) shown()).getListAdapter().getCount());
		main = AppRun.rotate();
		assertEquals(9, ((ProgrammeFragment) shown()).getListAdapter().getCount());
	}

	@Test
	public void likeIsReportedOnceAndMarksEveryRowOfTheLesson() throws Exception {
		// Row 8 is lesson 101, which has two rows in the Video table.
		ProgrammeDetail detail = openDetail(8);
		detail.getView().findViewById(R.id.pd_btn_likes).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The like is sent in the background, so the test waits until both rows of lesson
				// 101 read Y.
				return likes(101).equals(Arrays.asList("Y", "Y"));
			}
		});
		// The second statistic goes from 0 to 1 with the one reported like, while lesson 102 stays
		// untouched.
		assertEquals(Arrays.asList(0, 1), DataManager.fetchStatisticByLid(101));
		assertEquals(Arrays.asList("N"), likes(102));

		// only a lesson not liked yet is reported
		DataManager.setLike(102, "Y");
		assertEquals(Arrays.asList(0, 0), DataManager.fetchStatisticByLid(102));
		assertEquals(Arrays.asList("N"), likes(102));
		DataManager.setLike(102, "N");
		assertEquals(Arrays.asList(0, 1), DataManager.fetchStatisticByLid(102));
		assertEquals(Arrays.asList("Y"), likes(102));
	}

	@Test
	public void playOpensThePlayerWithTheKeyedUrlAndReportsTheWatchedTime() throws Exception {
		ListView list = programmes().getListView();
		list.getAdapter().getView(8, null, list).findViewById(R.id.list_btn_play).performClick();
		Intent play = AppRun.nextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		String url = play.getStringExtra("url");
		// The url joins the service base, the lesson's video file and a key.
		String prefix = base + "/video/101_hi.mp4?key=";
		assertTrue(url, url.startsWith(prefix));
		String key = url.substring(prefix.length());
		// The key is 14 digits followed by 32 lowercase hex digits, and DataManager.key rebuilds
		// the whole key from those 14 digits alone, so the prefix fixes the rest.
		assertTrue(key, key.matches("\\d{14}[0-9a-f]{32}"));
		assertEquals(DataManager.key(key.substring(0, 14)), key);
		assertEquals(101, ((Video) play.getSerializableExtra("video")).lid);

		// a pause keeps the player and its place, and resuming plays on from there
		ActivityController<VideoPlayer> paused = Robolectric.buildActivity(VideoPlayer.class, play).setup();
		VideoView view = (VideoView) paused.get().findViewById(R.id.videoView);
		// The player is seeked to 5000 ms, paused and resumed, and it must start again from 5000
		// rather than 0.
		view.seekTo(5000);
		paused.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
		paused.resume();
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		assertEquals(5000, view.getCurrentPosition());

		// back before the video was prepared reports 0 seconds, with the curriculum's ids
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
		// onKeyDown consumes back and finishes the player after reporting.
		assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(player.isFinishing());
		Map<String, String> click = waitForClick("101");
		assertEquals("0", click.get("playDuration"));
		// The reported kla, subject and level ids are 71, 87 and 99, as the curriculum data gives
		// them.
		assertEquals(Arrays.asList("71", "87", "99"),
				Arrays.asList(click.get("kla_id"), click.get("subject_id"), click.get("level_id")));
	}

	@Test
	public void thePlayerReportsOnItsEndAndOnAnIoErrorOnly() throws Exception {
		// The player uses the newest video, lesson 109, and a file name the service does not
		// serve.
		Intent play = new Intent(main, VideoPlayer.class).putExtra("url", base + "/video/x.mp4")
				.putExtra("video", DataManager.getLatestVideos(1).get(0));
		ActivityController<VideoPlayer> ended = Robolectric.buildActivity(VideoPlayer.class, play).setup();
		VideoView view = (VideoView) ended.get().findViewById(R.id.videoView);
		// The completion listener is called directly, which finishes the player and reports a
		// click with number 1.
		shadowOf(view).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(ended.get().isFinishing());
		assertEquals("1", waitForClick("109").get("number"));

		ActivityController<VideoPlayer> failed = Robolectric.buildActivity(VideoPlayer.class, play).setup();
		view = (VideoView) failed.get().findViewById(R.id.videoView);
		// A malformed-media error is not handled, so the listener returns false and the player
		// stays open.
		assertFalse(shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), 1, MediaPlayer.MEDIA_ERROR_MALFORMED));
		assertFalse(failed.get().isFinishing());
		// Only an I/O error is handled: the listener returns true and the player finishes.
		assertTrue(shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), 1, MediaPlayer.MEDIA_ERROR_IO));
		assertTrue(failed.get().isFinishing());
		// The I/O error's report is awaited through lesson 109's first statistic reaching 2.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.fetchStatisticByLid(109).get(0) == 2;
			}
		});
	}

	@Test
	public void withoutNetworkThePlayButtonsDoNothing() throws Exception {
		// The test goes offline after setUp, so the list was already loaded before the play
		// buttons are tried.
		AppRun.offline(main);
		ListView list = programmes().getListView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.list_btn_play).performClick();
		ProgrammeDetail detail = openDetail(0);
		detail.getView().findViewById(R.id.pd_btn_play).performClick();
		// The sleep gives any background thread time to start an activity before the check.
		Thread.sleep(300);
		AppRun.idle();
		// A null intent shows that neither play button started anything.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private ListFragment programmes() {
		// The tag finds the list even while tab_1 holds a detail.
		return (ListFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
	}

	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.tab_1);
	}

	private ProgrammeDetail openDetail(int position) throws Exception {
		ListView list = ((ListFragment) shown()).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The test polls, pumping the main looper, until the container holds a ProgrammeDetail
		// whose view has been created.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown() instanceof ProgrammeDetail && shown().getView() != null;
			}
		});
		return (ProgrammeDetail) shown();
	}

	/**
	 * Returns the form fields of the last click the service recorded for this lesson id, once one
	 * exists.
	 */
	private Map<String, String> waitForClick(final String lid) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.service.lastClick(lid) != null;
			}
		});
		return AppRun.service.lastClick(lid);
	}


	/** is_like of every row of the lesson, whether listed or not */
	private static List<String> likes(long lid) {
		File db = RuntimeEnvironment.getApplication().getDatabasePath("Etv.db");
		SQLiteDatabase dbRead = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Ordering by vid keeps the list stable for comparisons such as Y, Y.
		Cursor c = dbRead.rawQuery("select is_like from Video where lid=? order by vid", new String[] { "" + lid });
		List<String> likes = new ArrayList<String>();
		while (c.moveToNext()) likes.add(c.getString(0));
		c.close();
		dbRead.close();
		return likes;
	}
}
