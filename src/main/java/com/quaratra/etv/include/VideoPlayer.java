/*
 * Full-screen activity that plays the URL from the "url" extra. When playback completes, fails
 * with an I/O error, cannot be set up, or the back key is pressed, it reports the Video from the
 * "video" extra and the seconds watched to DataManager.setClickCount on a background thread, then
 * finishes. A progress dialog covers loading until the player is prepared, which also starts the
 * timing. onPause and onResume keep the playback position across interruptions.
 */
package com.quaratra.etv.include;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import com.quaratra.etv.Global;
import com.quaratra.etv.R;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.Video;

import java.util.Locale;

public class VideoPlayer extends Activity {

	private Video cVideo;
	private MyVideoView mVideoView;
	private long startTime;
	/** where playback stood when the activity paused; onResume goes on from there */
	private int position;
	private ProgressDialog progressDialog;		

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Window feature and fullscreen flags are set before setContentView, which
		// requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.video_page);
		
		// Runs before any string is read, so the loading message below uses the app's language
		// rather than the system's.
		updateLocale();

		mVideoView = (MyVideoView) this.findViewById(R.id.videoView);
		
		Intent i = this.getIntent();
		String url = (String) i.getSerializableExtra("url");
		cVideo = (Video) i.getSerializableExtra("video");
		// Zero marks "not yet prepared"; setClickCount then reports a duration of 0.
		startTime = 0;
		progressDialog = ProgressDialog.show(VideoPlayer.this, "", this.getString(R.string.load_video), true);
		progressDialog.setCancelable(true);	
				
		playVideo(url);
	}
	
	private void updateLocale(){
		String lang="en";
		String country="";
		
		if(Language.getLang()==Global.LANG_ZHT){
			lang="zh";
			country="TW";
		}else if(Language.getLang()==Global.LANG_ZHS){	
			lang="zh";
			country="CN";				
		}
		
		// English gets Locale("en",""); the call also replaces the process-wide default locale.
		Locale locale = new Locale(lang,country); 
		Locale.setDefault(locale); 
		Configuration config = new Configuration(); 
		config.locale = locale; 
		getResources().updateConfiguration(config, getResources().getDisplayMetrics()); 
	}
	
	private void playVideo(String url) {
		
		try {
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(mVideoView);
			Uri video = Uri.parse(url);
			mVideoView.setMediaController(mediaController);
			mediaController.setMediaPlayer(mVideoView);
			mVideoView.setVideoURI(video);
			mVideoView.requestFocus();
			
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					
					// Timing starts here, not in onCreate, so loading before playback is not
					// counted.
					startTime = System.currentTimeMillis();
					progressDialog.dismiss();
					mVideoView.start();
				}
			});	
			
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					
					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						public boolean onInfo(MediaPlayer mp, int what, int extra) 
						{
						   if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) 
							   return true;
						   else
							   return false;
						}
					});		
					
					mVideoView.stopPlayback();
					mp.release();
					setClickCount();
					VideoPlayer.this.finish();	
				}
			});	
			
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					
					// Only an I/O error, carried in extra, ends the activity here; other errors
					// return false and are left to VideoView's own handling.
					if( extra == MediaPlayer.MEDIA_ERROR_IO )
					{
						mVideoView.stopPlayback();
						mp.release();
						setClickCount();
						VideoPlayer.this.finish();
						return true;
					}
					else
						return false;
				}
			});	
		} 
		catch (Exception e) 
		{
			progressDialog.dismiss();	
			setClickCount();
			VideoPlayer.this.finish();
		}
	}

	@Override
	protected void onResume() {
		// On the first resume position is still 0, so playback starts from the beginning.
		mVideoView.seekTo(position);
		mVideoView.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Playback is paused, keeping the player, and onResume calls start again.
		position = mVideoView.getCurrentPosition();
		mVideoView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		progressDialog.dismiss();
		super.onDestroy();
	}
	
	  @Override    
	  public boolean onKeyDown(int keyCode, KeyEvent event) {      
	        // Back is consumed: the watch time is reported and the activity finishes.
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) {      
	        	
	        	setClickCount();
	        	VideoPlayer.this.finish();	  
	        			
	        	return true;      
	        } else {      
	            return super.onKeyDown(keyCode, event);      
	        }      
	            
	    }      
	
	public void setClickCount(){
		
		// Runs on a new thread so the report does not hold up the caller, which finishes the
		// activity right after.
		new Thread() {
	        @Override
	        public void run() {
	        	
	        	try {
	        		int timeDuration = 0;
	        		
			        if (startTime != 0) 
			        {
			        	long endTime = System.currentTimeMillis();
			        	// Whole seconds, truncated: prepared at 10,000 ms and stopped at 135,900
			        	// ms gives 125.
			        	timeDuration = (int) ((endTime - startTime)/1000);
			        }
			        
			        DataManager.setClickCount(cVideo, timeDuration);
	        	} 
	        	catch (Exception e) 
	        	{
					e.printStackTrace();
				}
	        } 
	    }.start();
	}
}
