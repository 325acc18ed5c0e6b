/*
 * Settings screen that shows the app version and three language buttons that switch the app's
 * locale. onCreateView inflates the layout, sets the background, fills in the version label and
 * wires up the buttons. It builds the ViewSwitcher last; the language and back buttons both step
 * it through btn_lis_swap. Each flag button calls setLanguage, which changes the default locale
 * and the base context's configuration and then sends a broadcast. The button for the language
 * already active starts disabled and selected.
 */
package com.quaratra.etv.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Language;
import com.quaratra.etv.include.Utils;
import com.quaratra.etv.include.ViewSwitcher;

import java.util.Locale;

public class SettingFragment extends Fragment {
	private View mRoot;
	private ViewSwitcher viewSwitcher;

	
	/**
	 * Shared by the language and back buttons; both only call swap on viewSwitcher, so one
	 * listener serves both directions.
	 */
	private android.view.View.OnClickListener btn_lis_swap = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewSwitcher.swap();
		}
	};
	
	private android.view.View.OnClickListener btn_lis_zht = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			// Locale zh_TW, for the button found by R.id.btn_zht; the zhs button uses zh_CN.
			setLanguage("zh", "TW");

		}
	};

	private android.view.View.OnClickListener btn_lis_zhs = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setLanguage("zh", "CN");

		}
	};

	
	private android.view.View.OnClickListener btn_lis_en = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty country string gives a locale with only the language set.
			setLanguage("en", "");

		}

		
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.setting_page, container, false);

		LinearLayout bg = (LinearLayout) mRoot.findViewById(R.id.setting_layout);
		
		// Utils.readBitMap loads the bitmap, and it is wrapped in a Drawable so it can be set as
		// the layout background.
		Drawable dr = new BitmapDrawable(getResources(), Utils.readBitMap(
				getActivity(), R.drawable.setting_bg));
		int sdk = Build.VERSION.SDK_INT;
		// setBackground exists only from Jelly Bean on; older releases need setBackgroundDrawable.
		if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
			bg.setBackgroundDrawable(dr);
		} else {
			bg.setBackground(dr);
		}

		Context context = getActivity().getBaseContext();

		String sPackName     = context.getPackageName();
		// Empty default, so if the lookup below fails the label still shows the title followed by
		// " : " and nothing else.
		String sVersionName = "" ;

		try {
			// The catch only prints the stack trace and leaves sVersionName empty.
			sVersionName = getActivity().getBaseContext().getPackageManager()
					.getPackageInfo(sPackName, 0).versionName;


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		TextView version = (TextView) mRoot.findViewById(R.id.txt_version);
		version.setText(getString(R.string.setting_ver_title) + " : "
				+ sVersionName);

		Button btn = (Button) mRoot.findViewById(R.id.btn_language);
		btn.setOnClickListener(btn_lis_swap);
		btn.setText(getString(R.string.setting_lang_title));

		
		
		
		ImageButton btn_tw = (ImageButton) mRoot.findViewById(R.id.btn_zht);
		btn_tw.setOnClickListener(btn_lis_zht);

		 // A disabled button for the active language cannot reapply the same locale, and the
		 // selected state marks it as current; the other two buttons follow the same rule.
		 if ( Language.getLang() == Global.LANG_ZHT ){
			 btn_tw.setEnabled(false);
			 btn_tw.setSelected(true);
		 }
		 
		ImageButton btn_cn = (ImageButton) mRoot.findViewById(R.id.btn_zhs);
		btn_cn.setOnClickListener(btn_lis_zhs);
		
		if ( Language.getLang() == Global.LANG_ZHS ) {
			 btn_cn.setEnabled(false) ;
			 btn_cn.setSelected(true);

		}
		// The English button uses the id R.id.btn.
		ImageButton btn_en = (ImageButton) mRoot.findViewById(R.id.btn);
		btn_en.setOnClickListener(btn_lis_en);
	

		if ( Language.getLang() == Global.LANG_EN ) {
			btn_en.setEnabled(false) ;
			btn_en.setSelected(true);

		}

		Button btn_back = (Button) mRoot.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(btn_lis_swap);
		btn_back.setText(getString(R.string.setting_back));
		
		
		
		// Built last; btn_lis_swap only reads viewSwitcher on a later click, by which time it is set.
		ViewGroup container2 = (ViewGroup) mRoot.findViewById(R.id.container);
		viewSwitcher = new ViewSwitcher(container2);
		
		
		return mRoot;
	}

	/**
	 * Sets the JVM default locale and updates the base context's resources, so strings loaded from
	 * those resources afterwards use the new language. Views that are already built keep their
	 * text; the broadcast with action com.quaratra.etv.locale is how other parts of the app learn
	 * of the change. The extra sender_name carries the R.string.locale_changed text.
	 */
	private void setLanguage(String setLanguageStr, String setCountryStr) {
		Locale myLocale = new Locale(setLanguageStr, setCountryStr);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getActivity()
				.getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getActivity().getBaseContext().getResources()
								.getDisplayMetrics());
		Intent intent = new Intent("com.quaratra.etv.locale");
		intent.putExtra("sender_name", getString(R.string.locale_changed));
		getActivity().sendBroadcast(intent);

	}
	
}
