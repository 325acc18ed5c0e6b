/*
 * onCreate reads the item back from the arguments, and onCreateView fills the views. For
 * Simplified Chinese, both title and body are converted. The body is wrapped by formHtml and
 * loaded into the WebView. The activity's header bar is set up to show back and hide refresh.
 * Back, whether from the bar button or the Back key, replaces the tab_3 content with a fresh
 * NewsFragment.
 */
package com.quaratra.etv.news;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Formatter;
import com.quaratra.etv.include.Language;
import com.quaratra.etv.include.Utils;
import com.quaratra.etv.session.News;

import java.util.Date;

/**
 * Shows one News item: title, date and HTML body in a WebView. The item is passed in through the
 * constructor and kept in the arguments, so a rebuilt fragment has it too.
 */
public class NewsDetail extends Fragment {

	/**
	 * Set by the constructor, but always reread from the arguments in onCreate, so after a rebuild
	 * the value comes from the Bundle.
	 */
	private News news;

	/**
	 * For the framework, which rebuilds the fragment after a rotation or restore.
	 */
	public NewsDetail() {
	}

	public NewsDetail(News aNews) {
		news = aNews;
		Bundle args = new Bundle();
		args.putSerializable("news", aNews);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments. The one-argument constructor sets them, and the framework restores them
		// when it rebuilds the fragment.
		news = (News) getArguments().getSerializable("news");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment

		View view = inflater.inflate(R.layout.news_detail, container, false);
		LinearLayout bg = (LinearLayout) view
				.findViewById(R.id.news_detail_layout);

		Drawable dr = new BitmapDrawable(getResources(), Utils.readBitMap(
				this.getActivity(), R.drawable.white_bg));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			bg.setBackgroundDrawable(dr);
		else
			bg.setBackground(dr);
		TextView title = (TextView) view.findViewById(R.id.nd_title);
		TextView date = (TextView) view.findViewById(R.id.nd_date);
		WebView wv = (WebView) view.findViewById(R.id.nd_web);

		String titleStr = news.title;
		String pageStr = news.page;
		if (Language.getLang() == Global.LANG_ZHS) {
			titleStr = Language.big5ToGb(titleStr);
			pageStr = Language.big5ToGb(pageStr);
		}

		title.setText(titleStr);

		Date newsDate = Formatter.fromatDateTimeWithString(news.datetime);
		date.setText(Formatter.fromatDateToString(newsDate));

		// Relative links and images in the body resolve against NEWSURLBASE. The last argument is
		// the history URL.
		wv.loadDataWithBaseURL(Global.NEWSURLBASE, formHtml(pageStr), "text/html",
				"UTF-8", " ");
		// The page body's background is transparent (see formHtml), so this colour shows behind
		// the text.
		wv.setBackgroundColor(getResources().getColor(R.color.newsDetailBg));

		setHeaderTitle();
		// The view must be focusable in touch mode to receive the key events handled below.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back acts once, on its release, and is consumed, so the activity does not also
				// handle it. Other keys go on to other handlers.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) backClick();
					return true;
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * The back and refresh buttons belong to the activity window, not this fragment's layout, so
	 * the changes made here stay until other code changes them.
	 */
	public void setHeaderTitle() {

		Button btn_back = (Button) this.getActivity().getWindow()
				.findViewById(R.id.barbtn_back);
		btn_back.setText(getString(R.string.back));
		btn_back.setOnClickListener(new backButtonListener());
		btn_back.setVisibility(View.VISIBLE);
		Button btn_refresh = (Button) this.getActivity().getWindow()
				.findViewById(R.id.barbtn_refresh);
		btn_refresh.setVisibility(View.GONE);

	}

	private class backButtonListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			backClick();
			// Only the bar button hides itself after navigating; the Back-key path calls backClick
			// alone.
			v.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Puts a new NewsFragment into tab_3 under tag "0" with no back-stack entry. The list is
	 * rebuilt from DataManager rather than restored.
	 */
	private void backClick() {
		FragmentManager managers = getFragmentManager();

		managers.beginTransaction()
				.replace(R.id.tab_3, new NewsFragment(), "0").commit();

	}

	/**
	 * Wraps the body in a full page. %1$s takes the table width and %2$s the body. Example: on a
	 * tablet the style reads "width: 640 px"; otherwise it reads 320.
	 */
	public String formHtml(String htmlStr) {
		String dispWidth = "320";
		if (Formatter.isTablet(this.getActivity())) {
			dispWidth = "640";
		}

		String htmlF = "<html><head><title>ETV</title><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=no;' /><style><!-- table {width: %1$s px !important;} body {background-color:transparent;padding: 5px;padding-top:0px;margin: 0px;font-family: Arial, Sans-Serif;}--></style></head><body><table cellspacing='5' cellpadding='5' border='0'><tr><td style=\'font-size:16\'><P>%2$s</P></td></tr></table></body></html>";

		// Only the template is parsed as a format string. Percent signs in the body are inserted
		// as plain text.
		htmlF = String.format(htmlF, dispWidth, htmlStr);

		return htmlF;
	}

}
