package com.quaratra.etv.include;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmap helpers for the screens' backgrounds.
 */
public class Utils {

	/**
	 * Decodes a drawable resource straight from its raw stream, with no density scaling, as RGB_565
	 * to keep the large backgrounds small in memory.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
}
