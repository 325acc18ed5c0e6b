/*
 * Drives the about and settings tabs and the Language helpers through AppRun against the EtvStub
 * service that setUp starts. Each tab test opens MainActivity on a tab index through
 * LandingActivity, then reads views by id and what Robolectric's shadows recorded: WebView loads,
 * toasts and started intents. Because choose follows each language change through the old
 * activity's finish and the restart intent, tests that chain choose calls must carry the returned
 * MainActivity forward.
 */
package com.quaratra.etv;

import static com.quaratra.etv.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.quaratra.etv.include.Language;
import com.quaratra.etv.setting.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		AppRun.stub();
	}

	@Test
	public void aboutShowsItsHeaderAndText() throws Exception {
		// Tab index 3 is the about tab, whose fragment lives in the R.id.tab_4 container, since
		// indices count from 0 and the container ids from 1.
		MainActivity main = AppRun.start(3);
		View page = main.getSupportFragmentManager().findFragmentById(R.id.tab_4).getView();
		// The title is expected in traditional Chinese, the language the app starts in here, as
		// the zht button being selected in the next test also shows.
		assertEquals("關於教育電視", text(page, R.id.about_title));
		// The page is checked by contains on the last HTML passed to loadDataWithBaseURL, not by
		// exact match, so the surrounding markup can change.
		String html = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
		for (int content : new int[] { R.string.about_content1, R.string.about_content2,
				R.string.about_content3, R.string.about_content4 }) {
			assertTrue(html.contains(main.getString(content)));
		}
		// This checks that the page's style carries the 16 font size.
		assertTrue(html.contains("font-size:16"));
	}

	@Test
	public void settingsShowTheVersionAndFlipToTheLanguages() throws Exception {
		// Tab index 4 is settings, whose fragment sits in tab_5.
		View page = settings(AppRun.start(4));
		assertEquals("版本 : 1.0", text(page, R.id.txt_version));
		ViewGroup container = (ViewGroup) page.findViewById(R.id.container);
		// The container starts as the ViewSwitcher sets it, with child 0 shown and child 1 GONE.
		assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
		assertEquals(View.GONE, container.getChildAt(1).getVisibility());
		page.findViewById(R.id.btn_language).performClick();
		assertEquals(View.GONE, container.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());
		// The button of the language in use is disabled and selected, and the other two stay
		// enabled.
		assertFalse(page.findViewById(R.id.btn_zht).isEnabled());
		assertTrue(page.findViewById(R.id.btn_zht).isSelected());
		assertTrue(page.findViewById(R.id.btn_zhs).isEnabled());
		assertTrue(page.findViewById(R.id.btn).isEnabled());
		// btn_back swaps the panels again, bringing the first one back.
		page.findViewById(R.id.btn_back).performClick();
		assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
	}

	@Test
	public void eachLanguageRestartsTheAppOnTheSettingsTab() throws Exception {
		MainActivity main = AppRun.start(4);
		// The order zhs, then en, then zht makes each choice differ from the language in use at
		// the time.
		main = choose(main, R.id.btn_zhs, "语言已更改", "设定");
		assertEquals(Global.LANG_ZHS, Language.getLang());
		assertFalse(settings(main).findViewById(R.id.btn_zhs).isEnabled());
		// the Chinese data is converted
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		AppRun.idle();
		ListFragment programmes = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_1);
		// The row is built straight from the adapter, so it does not depend on the list having
		// been laid out.
		View row = programmes.getListAdapter().getView(1, null, programmes.getListView());
		assertEquals("水的循环", text(row, R.id.title));
		assertEquals("科学科", text(row, R.id.kla));

		main = choose(main, R.id.btn, "The language has been changed", "Settings");
		assertEquals(Global.LANG_EN, Language.getLang());
		main = choose(main, R.id.btn_zht, "語言已更改", "設定");
		assertEquals(Global.LANG_ZHT, Language.getLang());
	}

	@Test
	public void big5ToGbConvertsOnlyTheCharactersItKnows() throws Exception {
		// Locale.CHINA is set first, and Language.init then loads the shipped conversion tables.
		AppRun.language(Locale.CHINA);
		// Latin letters, digits, spaces and punctuation pass through unchanged, and only the known
		// traditional characters are swapped.
		assertEquals("ETV 教育电视：节目表 (1) 中文", Language.big5ToGb("ETV 教育電視：節目表 (1) 中文"));
		assertEquals("", Language.big5ToGb(""));
		// Characters missing from the table, including one made of a surrogate pair, come back
		// unchanged.
		assertEquals("ñ😀", Language.big5ToGb("ñ😀"));
	}

	@Test
	public void localesMapToTheThreeLanguagesAndBack() throws Exception {
		// The locales and langs arrays are parallel: zh with no region and zh_HK both map to ZHT,
		// and French falls back to EN.
		Locale[] locales = { Locale.TAIWAN, new Locale("zh", "HK"), new Locale("zh"), Locale.CHINA, Locale.US, Locale.FRENCH };
		int[] langs = { Global.LANG_ZHT, Global.LANG_ZHT, Global.LANG_ZHT, Global.LANG_ZHS, Global.LANG_EN, Global.LANG_EN };
		for (int i = 0; i < locales.length; i++) {
			AppRun.language(locales[i]);
			// The locale's name is the assertion message, so a failure shows which locale was
			// being checked.
			assertEquals(locales[i].toString(), langs[i], Language.getLang());
		}

		// each resume sets the locale of the language chosen
		AppRun.start(0);
		Locale[] chosen = { new Locale("zh", "HK"), Locale.CHINA, Locale.FRENCH };
		// Each resume sets the locale of the chosen language, not the chosen one itself: zh_HK
		// gives Locale.TAIWAN, and French gives en with an empty country.
		Locale[] set = { Locale.TAIWAN, Locale.CHINA, new Locale("en", "") };
		for (int i = 0; i < chosen.length; i++) {
			AppRun.language(chosen[i]);
			// The default is set to German first, so a match after resume proves that resume
			// itself set the locale.
			Locale.setDefault(Locale.GERMAN);
			AppRun.main.pause().resume();
			assertEquals(set[i], Locale.getDefault());
			assertEquals(set[i], AppRun.main.get().getResources().getConfiguration().locale);
		}
	}

	/** Chooses a language on the settings tab, and follows the restart that it causes. */
	private MainActivity choose(MainActivity main, int button, String toast, String title) throws Exception {
		// Opens the language panel, clicks the chosen button, then idles so the posted toast and
		// the restart run.
		View page = settings(main);
		page.findViewById(R.id.btn_language).performClick();
		page.findViewById(button).performClick();
		AppRun.idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// The old activity must be finishing, and the new one is opened from the intent it
		// started, on the settings tab.
		assertTrue(main.isFinishing());
		main = AppRun.open(AppRun.nextStartedActivity());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_5) instanceof SettingFragment);
		assertEquals(title, text(main.getWindow().getDecorView(), R.id.headerTitleTxtVw));
		return main;
	}

	/**
	 * This returns the view of the settings fragment held in the tab_5 container.
	 */
	private static View settings(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.tab_5).getView();
	}

}
