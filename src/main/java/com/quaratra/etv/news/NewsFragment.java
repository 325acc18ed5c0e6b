/*
 * Builds the news tab. It inflates news_page with a background and asks DataManager for news with
 * a language selector. It shows the newest month's items through NewsAdapter, with that month as
 * the bar header, and sets the activity title. Tapping a row replaces tab_3 with a NewsDetail for
 * that item; NewsDetail's back button later replaces it with a new instance of this fragment.
 */
package com.quaratra.etv.news;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.MainActivity;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Formatter;
import com.quaratra.etv.include.Language;
import com.quaratra.etv.include.Utils;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.News;

import java.util.ArrayList;
import java.util.Date;

public class NewsFragment extends ListFragment {
	
	private View mRoot;
	ArrayList<News> list;
	NewsAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mRoot = inflater.inflate(R.layout.news_page, container, false);
		LinearLayout bg=(LinearLayout)mRoot.findViewById(R.id.news_layout); 
    	
		Drawable dr= new BitmapDrawable(getResources(), Utils.readBitMap(getActivity(), R.drawable.news_bg));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			bg.setBackgroundDrawable(dr);
		else
			bg.setBackground(dr);

		// Traditional and Simplified Chinese both map to 1 and any other language to 0, so both
		// Chinese variants get the same news data.
		int lang=0;
		if(Language.getLang()==Global.LANG_ZHT || Language.getLang()==Global.LANG_ZHS)
			lang=1;
		
		ArrayList<Object> objectList =DataManager.getNews(lang);
		// Only the first element of getNews, its newest month, is used. It is a two-entry list:
		// the month Date, then the ArrayList<News>.
		ArrayList<Object> tmpList =(ArrayList<Object>)objectList.get(0);
		Date tMonth = (Date)tmpList.get(0);
		String tMotnStr=Formatter.fromatMonthToString(tMonth);
		list = (ArrayList<News>)tmpList.get(1);
		
		adapter=new NewsAdapter(this,list);
		setListAdapter(adapter);
		
		TextView header = (TextView)mRoot.findViewById(R.id.newsbar_header);
		header.setText(tMotnStr);
		
		
		// headerTitle is a static field on MainActivity and is set directly.
		MainActivity.headerTitle.setText(R.string.news_title);
	
		return mRoot;
	
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes the same list the adapter displays, so the tapped row and the item
		// match.
		News n = list.get(position);

		FragmentManager managers = getFragmentManager();

		// Replaced under tag "0" without adding to the back stack.
		managers.beginTransaction().replace(R.id.tab_3,
				new NewsDetail(n), "0").commit();
	}
	
	
}
