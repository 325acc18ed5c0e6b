/*
 * Adapter that turns a list of Timetable records into rows for TimetableList. Each row shows time
 * and channel as a section title, then subject, name and form. It picks the _zht, _zhs or _en
 * fields by Language.getLang() at the moment the row is drawn, and passes the _zhs texts through
 * Language.big5ToGb first. Rows are inflated from timetable_row or reused from convertView.
 */
package com.quaratra.etv.timetable;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaratra.etv.Global;
import com.quaratra.etv.R;
import com.quaratra.etv.include.ImageLoader;
import com.quaratra.etv.include.Language;
import com.quaratra.etv.session.Timetable;

import java.util.ArrayList;

public class TimetableListAdapter extends BaseAdapter{

	protected ArrayList<Timetable> data;
	/**
	 * Static, so each new adapter overwrites the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	private TimetableList activity;

	protected ListView listView;

	public ImageLoader imageLoader;

	/**
	 * The fragment must already be attached, because getActivity() supplies the inflater and the
	 * image loader's context; TimetableList builds this in onCreate, where that holds.
	 */
	public TimetableListAdapter(TimetableList a, ArrayList<Timetable> d) {
		activity = a;
		data = d;

		inflater = (LayoutInflater) activity.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(a.getActivity().getApplicationContext());


		// Copies whatever the fragment's listView field holds at construction time.
		listView = activity.listView;

	}


	@Override
	public int getCount() {
		// The row count follows the list passed in, so a change to that list shows only after the
		// adapter is notified.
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


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row already holds the timetable_row views, so inflation happens only when
		// none is offered; every text and color is then set below, so nothing from an earlier row
		// is left behind.
		if (convertView == null)
			vi = inflater.inflate(R.layout.timetable_row, null);

		Resources rs = activity.getResources();

		TextView section_title = (TextView) vi
				.findViewById(R.id.timetable_section_title);
		TextView subject = (TextView) vi.findViewById(R.id.timetable_row_subject);
		TextView name = (TextView) vi.findViewById(R.id.timetable_row_name);
		TextView form = (TextView) vi.findViewById(R.id.timetable_row_form);
		
		// Colors are set on every call, for recycled and new rows alike.
		section_title.setTextColor(rs.getColor(R.color.settingTitle));
		subject.setTextColor(rs.getColor(R.color.scheduleTitle));
		name.setTextColor(rs.getColor(R.color.scheduleTitle));
		form.setTextColor(rs.getColor(R.color.scheduleTitle));
		
		Timetable t = data.get(position) ;
		

		// The language is checked per row, so rows drawn after a locale change use the new
		// language; any value other than the two Chinese ones falls back to English.
		if ( Language.getLang() == Global.LANG_ZHT ) {
			section_title.setText(t.time + " " + t.channel_zht);
			subject.setText(t.subject_zht);		
			// Only the name is trimmed of surrounding whitespace; the other fields are shown as
			// stored.
			name.setText(t.name_zht.trim());
			form.setText(t.form_zht);
		} else if ( Language.getLang() == Global.LANG_ZHS ) {
			// The time prefix is the same in every language; only channel, subject, name and form
			// switch.
			section_title.setText(t.time + " " + Language.big5ToGb(t.channel_zhs));
			subject.setText(Language.big5ToGb(t.subject_zhs));	
			name.setText(Language.big5ToGb(t.name_zhs.trim()));
			form.setText(Language.big5ToGb(t.form_zhs));

		} else{
			section_title.setText(t.time + " " + t.channel_en);
			subject.setText(t.subject_en);	
			name.setText(t.name_en.trim());
			form.setText(t.form_en);

		}

		return vi;
	}

}
