/*
 * Supplies the rows of the programme list. Each row shows a Video's title in the current language,
 * three labels looked up by cid through DataManager, a thumbnail and a play button. The play
 * button checks the network through MainActivity and shows a progress dialog. A worker thread then
 * fetches a timestamp, derives a key, puts it into the video URL and asks MainActivity to play.
 */
package com.quaratra.etv.programme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.MainActivity;
import com.quaratra.etv.R;
import com.quaratra.etv.include.ImageLoader;
import com.quaratra.etv.include.Language;
import com.quaratra.etv.include.Utils;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.Video;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ProgrammeAdapter extends BaseAdapter {

	private ProgrammeFragment activity;
	protected ArrayList<Video> data;
	protected ListView listView;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader; 

	public ProgrammeAdapter(ProgrammeFragment a, ArrayList<Video> list) {
		activity = a;
		data=list;
		inflater = (LayoutInflater)activity.getActivity().getSystemService(Context.
				LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getActivity().getApplicationContext());
		listView=activity.listView;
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
		if(convertView==null)
		{
			vi = inflater.inflate(R.layout.programme_row, null);
		}

		RelativeLayout bg=(RelativeLayout)vi.findViewById(R.id.programme_row_layout); 

		Drawable dr= new BitmapDrawable(activity.getResources(), Utils.readBitMap(activity.getActivity(), R.drawable.news_cell_bg));

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			bg.setBackgroundDrawable(dr);
		else
			bg.setBackground(dr);

		Resources rs = activity.getResources();

		TextView title = (TextView)vi.findViewById(R.id.title); 
		TextView kla = (TextView)vi.findViewById(R.id.kla); 
		TextView subject = (TextView)vi.findViewById(R.id.subject); 
		TextView year = (TextView)vi.findViewById(R.id.year); 
		ImageView thumb = (ImageView)vi.findViewById(R.id.list_image); 
		ImageButton btn_play = (ImageButton)vi.findViewById(R.id.list_btn_play); 

		title.setTextColor(rs.getColor(R.color.newsTitle));

		Video v = data.get(position);

		// Traditional Chinese shows title as stored, Simplified converts it with big5ToGb, and any
		// other language uses etitle.
		if (Language.getLang() == Global.LANG_ZHT)
			title.setText(v.title);
		else if (Language.getLang() == Global.LANG_ZHS)
			title.setText(Language.big5ToGb(v.title));
		else
			title.setText(v.etitle);

		kla.setTextColor(rs.getColor(R.color.newsTitle));
		subject.setTextColor(rs.getColor(R.color.newsTitle));
		year.setTextColor(rs.getColor(R.color.newsTitle));
		// The result is read by index: 0 is kla, 1 is subject, 2 is year. The default of three
		// empty entries remains only when the lookup throws IOException.
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("", "", ""));
		try {
			list=  DataManager.getCLArrayByCid(v.cid);
		} catch (IOException e) {
			e.printStackTrace();
		}
		kla.setText(list.get(0));
		subject.setText(list.get(1));
		year.setText(list.get(2));

		// An empty imageurl shows the bundled no_pic image; any other value is handed to
		// ImageLoader for this ImageView.
		if(v.imageurl.equals("")){
			thumb.setImageResource(R.drawable.no_pic);  
		}else{
			imageLoader.DisplayImage(v.imageurl, thumb);    
		}

		// A new listener is attached on every call, so a recycled row's button plays the video it
		// now shows.
		btn_play.setOnClickListener(new playButtonListener(v));
		return vi;
	}

	private class playButtonListener implements View.OnClickListener {
		private Video video;

		public playButtonListener(Video aVideo) {
			video = aVideo;
		}

		/**
		 * Assigned before the worker starts, so the finally block below can always dismiss it.
		 */
		private ProgressDialog pDialog = null;

		@Override
		public void onClick(View arg0) {
			if ((((MainActivity)activity.getActivity()).checkNetwork())) {
				pDialog = ProgressDialog.show(activity.getActivity(), activity
						.getString(R.string.app_name), activity
						.getString(R.string.load_data));

				Thread newSessionThread = new Thread() {
					public void run() {
						try {
							// Server timestamp. When it is empty, the device clock is used
							// instead, as a 14-digit year-month-day-hour-minute-second string.
							String datetime = DataManager.fetchtimestamp();
							if (datetime.equals("")) {
								Date date = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								datetime = sdf.format(date);
							}

							String key = DataManager.key(datetime);

							// Every "#key#" placeholder in videourl_hi is replaced with the
							// derived key.
							String url = video.videourl_hi.replace("#key#", key);

							((MainActivity) activity.getActivity()).playVideo(url, video);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs whether playVideo was reached or an exception was caught, so
							// the dialog never stays open.
							pDialog.dismiss();
						}

					}
				};

				newSessionThread.start();

			}
		}

	}

}
