/*
 * Splash screen that forces a zh-TW locale, shows a fullscreen background and a progress dialog,
 * creates the database, then starts three worker threads that fetch news, the timetable, and
 * curriculum plus video data through DataManager. Only the third thread dismisses the dialog and
 * opens MainActivity. So the switch waits for curriculum and video fetching, but news or timetable
 * fetching may still be running when it happens.
 */
package com.quaratra.etv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quaratra.etv.include.Utils;
import com.quaratra.etv.session.DataManager;

import java.util.Locale;

public class LandingActivity extends Activity {
    private ProgressDialog pDialog = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is fixed to Traditional Chinese before the layout is inflated, so strings
		// resolved for this screen come from zh-TW resources.
		Locale locale = new Locale("zh", "TW");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources()
                .getDisplayMetrics());

        
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.landing_page);

		LinearLayout bg = (LinearLayout) findViewById(R.id.landing_layout);
        Drawable dr = new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.landing));
        // setBackground exists only from API 16, so older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	bg.setBackgroundDrawable(dr);
        }else{
        	bg.setBackground(dr);
        }
        
        /* Progress dialog */
        pDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.load_data)); 

        /* DB */
        DataManager.createDB(getApplicationContext());
        
        /* News */
        new Thread() {
            @Override
            public void run() { 
                try { 
                	DataManager.fetchNews();
                } catch (Exception e) { 
                    e.printStackTrace(); 
                }
            } 
        }.start();
            
        /* Timetable */
        new Thread() {
            @Override
            public void run() { 
                try { 
                	DataManager.fetchTimetable();
                } catch (Exception e) { 
                    e.printStackTrace(); 
                }
            } 
        }.start();            

        /* Videos */
        new Thread() {
            @Override
            public void run() { 
                try { 
                	DataManager.fetchCurriculum();
                	DataManager.fetchVideo();
                } catch (Exception e) { 
                    e.printStackTrace(); 
                } finally {
                	// This sits in finally so MainActivity opens even when a fetch throws.
                	// Curriculum is fetched before video within this one thread.
                	pDialog.dismiss();
                    Intent it = new Intent(getApplicationContext(), MainActivity.class); 
    	        	startActivity(it); 
    	        	finish();
                }
            } 
        }.start();      
	}

}
