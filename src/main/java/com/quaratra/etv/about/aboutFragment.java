/*
 * Shows the about page: a background bitmap loaded through Utils, a title, and a WebView filled
 * with HTML that formHtml builds from four string resources, with larger text and spacing on
 * tablets.
 */
package com.quaratra.etv.about;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratra.etv.R;
import com.quaratra.etv.include.Formatter;
import com.quaratra.etv.include.Utils;

public class aboutFragment extends Fragment {
	
	WebView wv;
	private View mRoot;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	
		mRoot= inflater.inflate(R.layout.about_page, container, false);
		
	
		
		LinearLayout  bg = (LinearLayout) mRoot.findViewById(R.id.about_layout);
		
		Drawable dr;

		// Both branches build the same drawable; setBackground exists only from API 16, so older
		// versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			    dr = new BitmapDrawable(getResources(), Utils.readBitMap(getActivity(), R.drawable.about_bg));
			    bg.setBackgroundDrawable(dr);
		}
		else
		{
			    dr = new BitmapDrawable(getResources(), Utils.readBitMap(getActivity(), R.drawable.about_bg));
			    bg.setBackground(dr);
			    
		}
		 
        
		TextView title = (TextView) mRoot.findViewById(R.id.about_title);
		title.setText(getString(R.string.about_header));	
				
		wv = (WebView) mRoot.findViewById(R.id.wv);
		// Loaded as content with a UTF-8 encoding, not as a data URL, so the '#' of the colours
		// does not end the page.
		wv.loadDataWithBaseURL(null, formHtml(), "text/html", "UTF-8", null);
		wv.setBackgroundColor(getResources().getColor(R.color.aboutBg));
		
		return mRoot;
	}


	

	
	public String formHtml()
	{
		String lineSize="1.2";
		String fontSize="16";
		
		// Tablets get line height 1.5 and font size 20, other devices 1.2 and 16.
		if(Formatter.isTablet(this.getActivity())){
			lineSize="1.5";
			fontSize="20";
		}
		
		// The whole template passes through String.format, so its placeholders are positional
		// (%1$s line height, %2$s font size, %3$s to %6$s the four paragraphs) and any literal
		// percent sign added here must be written as %%. The content strings are inserted
		// unescaped, so markup in them is rendered as HTML.
		String s="<html><head><title>ETV</title><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><style><!-- "
			+ "* {color:#596B77;} "
    		+ "body {background-color:transparent;padding: 5px;padding-top:0px;padding-left:5px;margin: 0px;font-family: Arial, Sans-Serif;}"
    		+ "p {text-indent: 0px; text-align:justify; letter-spacing: 0px; line-height:%1$s}"
			+"--></style></head>"
			+"<body><table cellspacing='5' cellpadding='5' border='0'>"
			+ "<tr><td style='font-size:%2$s'>"
			+ "<P>%3$s <br> %4$s <br> %5$s <br> %6$s</P>"
			+"</td></tr></table></body></html>"; 
		
		String content = String.format(s, lineSize ,
						fontSize,
						getString(R.string.about_content1),
						getString(R.string.about_content2),
						getString(R.string.about_content3),
						getString(R.string.about_content4));
						
	
		return content;
	}

}
