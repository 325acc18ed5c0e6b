package com.quaratra.etv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, as the README runs it: the phone's part, played by Robolectric. It launches
 * LandingActivity against the service at -Detv.server, opens the MainActivity that it started,
 * saves a picture of the screen to -Detv.picture and prints the title bar and the shown tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun.pointAt(System.getProperty("etv.server", "http://localhost:8089"));
		MainActivity main = AppRun.start(0);
		// the thumbnails load in the background
		Thread.sleep(1500);
		AppRun.idle();

		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		String file = System.getProperty("etv.picture", "target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		TextView title = (TextView) main.getWindow().findViewById(R.id.headerTitleTxtVw);
		System.out.println("Title bar: " + title.getText());
		System.out.println("Shown tab:");
		print((View) main.findViewById(android.R.id.tabcontent), "  ");
		System.out.println("Picture: " + file);
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			boolean row = g.getParent() instanceof AbsListView;
			if (row) System.out.println(indent + "-");
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), row ? indent + "  " : indent);
			}
		}
	}
}
