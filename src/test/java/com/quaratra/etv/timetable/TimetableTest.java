/*
 * Robolectric tests cover the timetable tab. setUp starts MainActivity with AppRun.start(1), and
 * shown() reads the fragment in container tab_2. The first test clicks today's cell in the month
 * grid, checks the day's TimetableList rows in three languages, goes back with the bar button and
 * then rotates the activity. The other two build a CalendarAdapter directly to check its weekday
 * headers and leading blanks, and step TimetableFragment's previous and next buttons across a year
 * end. Grid positions 0 to 6 hold the weekday headers, so day cells are looked up from position 7
 * on.
 */
package com.quaratra.etv.timetable;

import static com.quaratra.etv.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.quaratra.etv.AppRun;
import com.quaratra.etv.MainActivity;
import com.quaratra.etv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	/**
	 * Reassigned from AppRun.rotate() so that shown() reads the activity that exists after
	 * rotation.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppRun.stub();
		main = AppRun.start(1);
	}

	@Test
	public void theMonthGridOpensADaysProgrammesAndBackReturns() throws Exception {
		View page = shown().getView();
		Calendar now = Calendar.getInstance();
		// The grid opens on the current month, titled with a four-digit year and a zero-padded
		// month.
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(now.getTime()), text(page, R.id.title));
		GridView grid = (GridView) page.findViewById(R.id.gridview);
		// Days are matched by their text from position 7 on, so headers and blank cells never
		// match.
		int today = position(grid.getAdapter(), "" + now.get(Calendar.DAY_OF_MONTH));
		// performItemClick needs the cell view, its position and an id; the position is passed as
		// the id too.
		grid.performItemClick(grid.getAdapter().getView(today, null, grid), today, today);
		AppRun.idle();

		TimetableList day = (TimetableList) shown();
		String date = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
		// The day's date goes to the header title in the activity's window, outside the fragment.
		assertEquals(date, text(main.getWindow().getDecorView(), R.id.headerTitleTxtVw));
		assertEquals(3, day.getListAdapter().getCount());
		View row = day.getListAdapter().getView(0, null, day.getListView());
		// The section title joins the time range and the channel name in the current language.
		assertEquals("09:00-09:20 港台電視31", text(row, R.id.timetable_section_title));
		assertEquals("中國語文", text(row, R.id.timetable_row_subject));
		assertEquals("詩歌朗誦", text(row, R.id.timetable_row_name));
		assertEquals("小四", text(row, R.id.timetable_row_form));

		AppRun.language(Locale.CHINA);
		// The row is built again after each language switch, so getView is expected to pick up the
		// language without reloading data.
		row = day.getListAdapter().getView(0, null, day.getListView());
		assertEquals("09:00-09:20 港台电视31", text(row, R.id.timetable_section_title));
		assertEquals("诗歌朗诵", text(row, R.id.timetable_row_name));
		AppRun.language(Locale.ENGLISH);
		row = day.getListAdapter().getView(0, null, day.getListView());
		assertEquals("09:00-09:20 RTHK 31", text(row, R.id.timetable_section_title));
		assertEquals("Chinese Language", text(row, R.id.timetable_row_subject));
		assertEquals("Reciting Poems", text(row, R.id.timetable_row_name));
		assertEquals("Primary 4", text(row, R.id.timetable_row_form));

		main.getWindow().findViewById(R.id.barbtn_back).performClick();
		AppRun.idle();
		// Back from the day's list restores the month grid.
		assertTrue(shown() instanceof TimetableFragment);

		// a rotation rebuilds the day's list from its arguments, then the tab shows its grid
		grid = (GridView) shown().getView().findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(today, null, grid), today, today);
		AppRun.idle();
		main = AppRun.rotate();
		assertTrue(shown() instanceof TimetableFragment);
	}

	@Test
	public void theGridStartsWithWeekdayHeadersAndBlankPadding() {
		Calendar month = Calendar.getInstance();
		// Day 14 is set, not day 1, so the layout must come from the month as a whole, whatever
		// day the Calendar holds.
		month.set(2026, Calendar.FEBRUARY, 14);
		// The adapter keeps this Calendar, and refreshDays is expected to reread it, so changing
		// the same object and refreshing shows the new month.
		CalendarAdapter adapter = new CalendarAdapter(main, month);
		// 1 February 2026 is a Sunday: six blanks, then 28 days
		assertEquals(7 + 6 + 28, adapter.getCount());
		// The count is 7 header cells, plus blanks before the 1st, plus the days of the month; the
		// headers run Monday to Sunday, so a month starting on Sunday needs six blanks.
		assertEquals(Arrays.asList("一", "二", "三", "四", "五", "六", "日", "", "", "", "", "", "", "1"),
				Arrays.asList(cells(adapter, 14)));
		month.set(2026, Calendar.JUNE, 30);
		adapter.refreshDays();
		// 1 June 2026 is a Monday
		assertEquals(7 + 30, adapter.getCount());
		// A month starting on Monday has no blanks, so day 1 sits right after the headers at
		// position 7.
		assertEquals("1", adapter.getItem(7));
	}

	@Test
	public void previousAndNextStepWholeMonthsAcrossTheYearsEnd() throws Exception {
		TimetableFragment grid = (TimetableFragment) shown();
		// the shared Calendar holds day 1, so no step overflows from the 29th to the 31st
		assertEquals(1, grid.month.get(Calendar.DAY_OF_MONTH));
		// The fragment's own month field is moved, so this relies on the buttons stepping that
		// same Calendar.
		grid.month.set(2026, Calendar.DECEMBER, 1);
		View next = grid.getView().findViewById(R.id.next);
		View previous = grid.getView().findViewById(R.id.previous);
		// No idle runs between clicks, so each click is expected to update the title and the
		// adapter at once.
		next.performClick();
		assertEquals("2027年01月", text(grid.getView(), R.id.title));
		// 1 January 2027 is a Friday
		assertEquals(7 + 4 + 31, grid.adapter.getCount());
		// Four blanks precede a Friday start in a week that opens on Monday.
		previous.performClick();
		previous.performClick();
		assertEquals("2026年11月", text(grid.getView(), R.id.title));
		for (int i = 0; i < 3; i++) next.performClick();
		// Three steps forward from November cross the year end again and land on February, reached
		// without skipping it.
		assertEquals("2027年02月", text(grid.getView(), R.id.title));
		next.performClick();
		assertEquals("2027年03月", text(grid.getView(), R.id.title));
	}

	/**
	 * The fragment now in tab_2, either the month grid or a day's list.
	 */
	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.tab_2);
	}

	/**
	 * Reads the first count cells of the adapter as strings.
	 */
	private static String[] cells(ListAdapter adapter, int count) {
		String[] cells = new String[count];
		for (int i = 0; i < count; i++) cells[i] = (String) adapter.getItem(i);
		return cells;
	}

	/**
	 * Returns the first day cell with the given text; throws AssertionError, failing the test,
	 * when there is none.
	 */
	private static int position(ListAdapter adapter, String day) {
		for (int i = 7; i < adapter.getCount(); i++) {
			if (day.equals(adapter.getItem(i))) return i;
		}
		throw new AssertionError("no cell " + day);
	}

}
