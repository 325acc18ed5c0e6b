/*
 * Shows one programme: view and like counts, title and description in the current language, a
 * thumbnail, and like and play buttons. The video, its source list, the counts and a search flag
 * travel in the arguments and are reread in onCreate. list and is_search are kept only so the back
 * button can rebuild ProgrammeFragment with them. Play follows the same timestamp, key and URL
 * steps as the list rows, and like posts through DataManager on a worker thread.
 */
package com.quaratra.etv.programme;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.MainActivity;
import com.quaratra.etv.R;
import com.quaratra.etv.include.Formatter;
import com.quaratra.etv.include.ImageLoader;
import com.quaratra.etv.include.Language;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProgrammeDetail extends Fragment {

	private Video video;
	private ArrayList<Video> list;
	/**
	 * Read by index: 0 is the view count, 1 the like count.
	 */
	private ArrayList<Integer> staList;
	private boolean is_search;
	public ImageLoader imageLoader;

	/**
	 * For the framework, which rebuilds the fragment after a rotation or restore; its state comes
	 * back from the arguments.
	 */
	public ProgrammeDetail() {
	}

	public ProgrammeDetail(Video aVideo, ArrayList<Video> aList,
			ArrayList<Integer> aStaList,boolean anSearch) {
		video = aVideo;
		list = aList;
		staList = aStaList;
		is_search=anSearch;
		Bundle args = new Bundle();
		args.putSerializable("video", aVideo);
		args.putSerializable("list", aList);
		args.putSerializable("staList", aStaList);
		// Everything the fragment needs goes into the Bundle, so a rebuilt instance gets the same
		// state through onCreate.
		args.putBoolean("is_search", anSearch);
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		video = (Video) getArguments().getSerializable("video");
		list = (ArrayList<Video>) getArguments().getSerializable("list");
		staList = (ArrayList<Integer>) getArguments().getSerializable("staList");
		is_search = getArguments().getBoolean("is_search");
		imageLoader=new ImageLoader(getActivity().getApplicationContext());		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.programme_detail, container,
				false);

		TextView views = (TextView) view.findViewById(R.id.pd_views);
		TextView likes = (TextView) view.findViewById(R.id.pd_likes);
		TextView title = (TextView) view.findViewById(R.id.pd_title);
		TextView desc = (TextView) view.findViewById(R.id.pd_desc);
		desc.setMovementMethod(new ScrollingMovementMethod());
		ImageView thumb = (ImageView) view.findViewById(R.id.pd_image);
		ImageButton likes_btn = (ImageButton) view
				.findViewById(R.id.pd_btn_likes);
		ImageButton play_btn = (ImageButton) view.findViewById(R.id.pd_btn_play);

		// Both Chinese branches put the views label before the count with no space; other
		// languages put the count first. Example: staList [12, 3] in English gives "12 " plus the
		// views label and "3 " plus the likes label.
		if (Language.getLang() == Global.LANG_ZHT) {
			views.setText(getString(R.string.movie_views) + staList.get(0));
			likes.setText(staList.get(1) + " " + getString(R.string.movie_likes));

			setHeaderTitle(video.title);
			title.setText(video.title);
			desc.setText(video.desc);
		} else if (Language.getLang() == Global.LANG_ZHS) {
			views.setText(getString(R.string.movie_views) + staList.get(0));
			likes.setText(staList.get(1) + " " + getString(R.string.movie_likes));

			setHeaderTitle(Language.big5ToGb(video.title));
			title.setText(Language.big5ToGb(video.title));
			desc.setText(Language.big5ToGb(video.desc));
		} else {
			views.setText(staList.get(0) + " " + getString(R.string.movie_views));
			likes.setText(staList.get(1) + " " + getString(R.string.movie_likes));

			setHeaderTitle(video.etitle);
			title.setText(video.etitle);
			desc.setText(video.edesc);
		}
		
		if(video.imageurl.equals(""))
		{
			thumb.setImageResource(R.drawable.no_pic);  
		}
		else
		{
			imageLoader.DisplayImage(video.imageurl, thumb);    
		}


		// Set first: setting a listener makes the button clickable again.
		likes_btn.setOnClickListener(btnlis_likes);

		// Only "Y" disables the button; any other value leaves it active.
		if (video.is_like.equals("Y")) {
			likes_btn.setClickable(false);
			likes_btn.setFocusable(false);
		} else {
			likes_btn.setClickable(true);
			likes_btn.setFocusable(true);
		}

		play_btn.setOnClickListener(btnlis_play);

		return view;
	}

	/**
	 * Sends the current is_like and, only if setLike does not throw, marks the video liked. The
	 * button's clickable state is set only in onCreateView, so it reflects the new value the next
	 * time the view is built.
	 */
	private View.OnClickListener btnlis_likes = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Thread newSessionThread = new Thread() {
				public void run() {
					try {
						DataManager.setLike(video.lid, video.is_like);
						video.is_like = "Y";
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			newSessionThread.start();
		}
	};

	/**
	 * Same flow as the list rows' play button, using this fragment's video.
	 */
	private View.OnClickListener btnlis_play = new View.OnClickListener() {
		private ProgressDialog pDialog = null;

		@Override
		public void onClick(View arg0) {
			if ((((MainActivity)getActivity()).checkNetwork())) {
				pDialog = ProgressDialog.show(getActivity(), getActivity()
						.getString(R.string.app_name), getActivity()
						.getString(R.string.load_data));

				Thread newSessionThread = new Thread() {
					public void run() {
						try {
							String datetime = DataManager.fetchtimestamp();
							if (datetime.equals("")) {
								Date date = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								datetime = sdf.format(date);
							}

							String key = DataManager.key(datetime);

							String url = video.videourl_hi.replace("#key#", key);

							((MainActivity) getActivity()).playVideo(url, video);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}

					}
				};

				newSessionThread.start();

			}
		}

	};

	/**
	 * Shortens the title to fit the header, then sets up the bar buttons. The limits are 25 for
	 * multibyte text and 40 otherwise on a tablet, and 8 and 15 on a phone. Example: a
	 * 20-character ASCII title on a phone becomes its first 15 characters plus "...", 18 in total.
	 */
	public void setHeaderTitle(String msg) {

		TextView headerTitle = (TextView) this.getActivity().getWindow().findViewById(
				R.id.headerTitleTxtVw);

		if (Formatter.isTablet(getActivity())) {
			if (DataManager.checkContainMultibyte(msg)){
				if (msg.length() > 25) {
					msg = msg.substring(0, 25);
					msg = msg + "...";
				}
			}
			else{
				if (msg.length() > 40) {
					msg = msg.substring(0, 40);
					msg = msg + "...";
				}
			}
		}else{
			if (DataManager.checkContainMultibyte(msg)){
				if (msg.length() > 8) {
					msg = msg.substring(0, 8);
					msg = msg + "...";
				}
			}
			else{
				if (msg.length() > 15) {
					msg = msg.substring(0, 15);
					msg = msg + "...";
				}
			}
		}

		headerTitle.setText(msg);

		Button btn_back = (Button) this.getActivity().getWindow()
				.findViewById(R.id.barbtn_back);
		btn_back.setText(getString(R.string.back));
		btn_back.setOnClickListener(new backButtonListener(
				getFragmentManager()));
		btn_back.setVisibility(View.VISIBLE);
		Button btn_refresh = (Button) this.getActivity().getWindow()
				.findViewById(R.id.barbtn_refresh);
		btn_refresh.setVisibility(View.GONE);
		ImageButton ib_search = (ImageButton) this.getActivity().getWindow()
				.findViewById(R.id.barbtn_search);
		// Search is hidden with INVISIBLE, keeping its space, while refresh uses GONE.
		ib_search.setVisibility(View.INVISIBLE);

	}

	private class backButtonListener implements Button.OnClickListener {
		/**
		 * The FragmentManager is captured when setHeaderTitle runs and used later on click.
		 */
		private FragmentManager fm;

		public backButtonListener(FragmentManager aFm) {
			fm = aFm;
		}

		@Override
		public void onClick(View v) {
			// Rebuilds the list in tab_1 from the saved list and search flag, under tag "0" with
			// no back-stack entry.
			fm.beginTransaction().replace(R.id.tab_1,
					new ProgrammeFragment(list, is_search), "0").commit();
			v.setVisibility(View.INVISIBLE);
		}
	}
}
