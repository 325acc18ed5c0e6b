package com.quaratra.etv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quaratra.etv.include.Language;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.concurrent.Callable;

import etvstub.EtvStub;

/**
 * Runs the app the way the phone does: the stand-in of stubs/ on a free port with a copy of its
 * data, Global pointed at it, LandingActivity until it starts MainActivity.
 */
public class AppRun {

	static HttpServer server;
	public static EtvStub service;
	/** the MainActivity last opened */
	public static ActivityController<MainActivity> main;
	static File data;

	public static void pointAt(String base) {
		Global.XML_HANDLER = base + "/handler.php";
		Global.XML_NEWSLIST = base + "/news_xml_list.aspx";
		Global.XML_TIMETABLELIST = base + "/timetable_xml_list.aspx";
		Global.NEWSURLBASE = base;
	}

	/** The stand-in, started once per sandbox; returns its base address. */
	public static String stub() throws Exception {
		if (server == null) {
			data = Files.createTempDirectory("etv-data").toFile();
			new File(data, "images").mkdir();
			for (String name : new String[] { "curriculum.tsv", "videos.tsv", "news.tsv", "timetable.tsv",
					"images/thumb1.png", "images/thumb2.png", "images/thumb3.png" }) {
				Files.copy(new File("stubs/data", name).toPath(), new File(data, name).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
			service = new EtvStub(data);
			server = service.start(0);
		}
		String base = "http://localhost:" + server.getAddress().getPort();
		pointAt(base);
		return base;
	}

	/** Runs the action while the stand-in holds one more video, lesson 110, newer than the rest. */
	public static void withNewVideo(Callable<?> action) throws Exception {
		File videos = new File(data, "videos.tsv");
		byte[] before = Files.readAllBytes(videos.toPath());
		try {
			Files.write(videos.toPath(), "110\t5\t新節目\tNew Programme\t\t\t\t1\t2026-12-10 08:00:00\n".getBytes("UTF-8"),
					StandardOpenOption.APPEND);
			action.call();
		} finally {
			Files.write(videos.toPath(), before);
		}
	}

	/** LandingActivity's loading, then the MainActivity that it started, on the given tab. */
	public static MainActivity start(int tab) throws Exception {
		TabsFragment.mCurrentTab = tab;
		Robolectric.buildActivity(LandingActivity.class).setup();
		return open(nextStartedActivity());
	}

	/** MainActivity as its starter's intent opens it. */
	public static MainActivity open(Intent intent) {
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return main.get();
	}

	/** A rotation: MainActivity is rebuilt from its saved state. */
	public static MainActivity rotate() {
		main.recreate();
		idle();
		return main.get();
	}

	/** Waits for the app, on whichever thread, to start an activity. */
	public static Intent nextStartedActivity() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The locale as the app sets it, then Language.init with the shipped GB.txt and BIG5.txt. */
	public static void language(Locale locale) throws Exception {
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		Language.init(RuntimeEnvironment.getApplication(), asset("GB.txt"), asset("BIG5.txt"));
	}

	private static String asset(String name) throws Exception {
		return new String(Files.readAllBytes(new File("src/main/assets", name).toPath()), "UTF-8");
	}

	/** Mobile data off; Wi-Fi is off already. */
	public static void offline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; background threads go on meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			Thread.sleep(20);
		}
		idle();
	}
}
