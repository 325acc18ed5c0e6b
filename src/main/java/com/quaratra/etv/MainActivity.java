/*
 * Sets up the app's main screen. On creation it installs a custom title bar and registers a
 * receiver for the app's locale broadcast. It also loads GB and Big5 text from assets into
 * Language, warns when neither mobile nor Wi-Fi is connected, and hands DataManager a device
 * identifier. Each resume reapplies the locale matching Language.getLang(). A locale broadcast
 * shows the sender's name and restarts the activity on tab 4. playVideo launches VideoPlayer with
 * the URL and Video object as extras.
 */
package com.quaratra.etv;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quaratra.etv.include.Language;
import com.quaratra.etv.include.VideoPlayer;
import com.quaratra.etv.session.DataManager;
import com.quaratra.etv.session.Video;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

public class MainActivity extends FragmentActivity {
      
    /**
     * Public and static, it holds the title TextView found by the most recent setHeaderTitle call.
     */
    public static TextView headerTitle = null;
    
    private BroadcastReceiver br = new LocaleBroadcastReceiver();
    
    private AlertDialog.Builder alert;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// This must precede setContentView. setHeaderTitle then supplies the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_main);
        setHeaderTitle(getString(R.string.app_name));
        
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.quaratra.etv.locale");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(br, filter);  
        
        /* Parsing GB, Big5 */
        String gb_string = readFile("GB.txt");
        String big5_string = readFile("BIG5.txt");
        Language.init(this, gb_string, big5_string);
        
        checkNetwork();
        /* Get device UUID */
        String uuid = getMyUUID();
        DataManager.setUUID(uuid);
    }
    
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(br); 
    }
    
    @Override protected void onResume() {
        super.onResume();
        updateLocale();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back or Home ends the whole process with System.exit instead of just finishing this
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME ){
            System.exit(0);
            result = true;
        } 
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * This has to run after the window was created with FEATURE_CUSTOM_TITLE. It hides the bar's
     * back button on this screen.
     */
    public void setHeaderTitle(String msg){
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
    	headerTitle = (TextView) getWindow().findViewById(R.id.headerTitleTxtVw);
    	headerTitle.setText(msg);
    	Button btnBack = (Button) getWindow().findViewById(R.id.barbtn_back);
    	btnBack.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Relaunches the activity with its original intent. startActivity only queues the launch, so
     * mCurrentTab is already 4 when the new instance is created.
     */
    public void restart(){
    	Intent intent = getIntent(); 
    	finish(); 
    	startActivity(intent);
    	TabsFragment.mCurrentTab = 4;
    }
    
    private String readFile(String filePath) {
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	try {
    		int i;
    		InputStream inputStream = getAssets().open(filePath);
    		// Reads one byte at a time until read returns -1 at the end of the stream.
    		i = inputStream.read();
    		while (i != -1){
    			byteArrayOutputStream.write(i);
    			i = inputStream.read();
    		}
    		inputStream.close();
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    	// The bytes are decoded with the platform default charset.
    	return byteArrayOutputStream.toString();
    }
    
    private String getMyUUID(){
    	final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

    	final String tmDevice, tmSerial, androidId;
    	// Concatenating with an empty string turns a null result into the text "null", so the
    	// later hashCode calls cannot fail.
    	tmDevice = "" + tm.getDeviceId();
    	tmSerial = "" + tm.getSimSerialNumber();

    	androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), 
    			android.provider.Settings.Secure.ANDROID_ID);

    	// The Android ID hash forms the high 64 bits. The low 64 bits combine the device ID hash,
    	// shifted up by 32, ORed with the SIM serial hash.
    	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
    	String uniqueId = deviceUuid.toString();
    	return uniqueId;
    }
    
	public void playVideo(String url, Video video){
		Intent i = new Intent(this, VideoPlayer.class);
		i.putExtra("url", url);
		i.putExtra("video", video);
		startActivity(i);
	}

	private void updateLocale() {
		// Defaults to English. Only the two Chinese codes from Global select zh-TW or zh-CN.
		String lang = "en";
		String country = "";
		if (Language.getLang() == Global.LANG_ZHT){
			lang = "zh";
			country = "TW";
		}else
		if (Language.getLang() == Global.LANG_ZHS){
			lang = "zh";
			country = "CN";
		}
		Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources()
                .getDisplayMetrics());
	}
	
	public boolean checkNetwork(){
    	boolean networkReady = true;

    	final ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    	/* Devices without a mobile radio report no mobile network info */
    	NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	// A link that is connected or still connecting counts as available. Null info means that
    	// network type is absent, which counts as unavailable.
    	Boolean is3g = mobileInfo != null && mobileInfo.isConnectedOrConnecting(); 
    	Boolean isWifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting(); 
    	if (!is3g && !isWifi){
    		networkReady = false;
    		alert = new AlertDialog.Builder(this);

			alert.setTitle(getResources().getText(R.string.app_name));
			alert.setIcon(android.R.drawable.ic_dialog_info);
			// A null listener means the OK button only closes the dialog.
			alert.setPositiveButton(getResources().getText(R.string.alert_ok), null);
			alert.setMessage(getResources().getText(R.string.network_alert_message)); 
			alert.show();
    	}
    	
		return networkReady;
	}
	
	private class LocaleBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The sender_name extra is shown as a long toast before the restart. The new instance
			// then reapplies the locale in onResume.
			String sender = intent.getStringExtra("sender_name");
			Toast.makeText(context, sender, Toast.LENGTH_LONG).show();
			restart();
		}
	}
}
