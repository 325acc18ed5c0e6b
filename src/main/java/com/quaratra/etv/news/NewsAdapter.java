/*
 * Supplies the rows of the news list. Each row gets a news_row layout, a background bitmap, the
 * item's title and its date re-formatted through Formatter. Items are read by position from the
 * list given to the constructor, which NewsFragment takes from DataManager. getItem and getItemId
 * both return the position, so callers look the News up in that same list.
 */
package com.quaratra.etv.news;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Formatter;
import com.quaratra.etv.include.ImageLoader;
import com.quaratra.etv.include.Language;
import com.quaratra.etv.include.Utils;
import com.quaratra.etv.session.News;

import java.util.ArrayList;
import java.util.Date;

public class NewsAdapter  extends BaseAdapter {
	
	private NewsFragment activity;
	protected ArrayList<News> data;
	/**
	 * Static, so every new adapter replaces the inflater used by all instances; it is set in the
	 * constructor from the fragment's activity.
	 */
	private static LayoutInflater inflater = null;
    public ImageLoader imageLoader; 
    
    public NewsAdapter(NewsFragment a, ArrayList<News> list)
    {
    	activity = a;
    	data=list;
    	inflater = (LayoutInflater)activity.getActivity().getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getActivity().getApplicationContext());
    }

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View vi=convertView;
    	// A recycled row skips inflation, but its background and texts are still reset below
    	// because it holds an earlier item's values.
    	if(convertView==null)
            vi = inflater.inflate(R.layout.news_row, null);
    	
    	RelativeLayout bg=(RelativeLayout)vi.findViewById(R.id.news_row_layout); 
    	
		// A new BitmapDrawable is built on every call, including for recycled rows.
		Drawable dr= new BitmapDrawable(activity.getResources(), Utils.readBitMap(activity.getActivity(), R.drawable.news_cell_bg));
		// setBackground exists only from API 16 (Jelly Bean); older versions use the deprecated
		// setBackgroundDrawable, hence the warning suppression.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			bg.setBackgroundDrawable(dr);
		else
			bg.setBackground(dr);
		
    	Resources rs = activity.getResources();
    	TextView title = (TextView)vi.findViewById(R.id.news_title); 
    	TextView date = (TextView)vi.findViewById(R.id.news_date); 
    	
    	title.setTextColor(rs.getColor(R.color.newsTitle));
    	date.setTextColor(rs.getColor(R.color.newsTitle));
    	
   	
    	title.setTextColor(rs.getColor(R.color.newsTitle));
    	News n = data.get(position);
    	
    	// Simplified Chinese converts the title with big5ToGb, as NewsDetail does.
    	title.setText(Language.getLang() == Global.LANG_ZHS ? Language.big5ToGb(n.title) : n.title);
    	// The stored datetime string is parsed into a Date, then formatted back into the display
    	// form.
    	Date newsDate = Formatter.fromatDateTimeWithString(n.datetime);
    	date.setText(Formatter.fromatDateToString(newsDate));
    	
		return vi;
	}

}
