/*
 * Asks one of two ad servers which ad kind to show for the device's country and caches a short
 * reply in default shared preferences. Each onStart starts a thread running updateTask, which
 * calls fetchAdCode to build and send the POST. onCreate registers a broadcast receiver that
 * onDestroy unregisters. onDestroy also stops and interrupts the worker thread.
 */
package com.tordaro.SmartQuickSettings.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tordaro.SmartQuickSettings.util.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AdServerService extends Service {
  /**
   * Replaced on each onStart call, so onDestroy interrupts only the most recent thread.
   */
  private Thread workerThread;
  
  private boolean running = true;
  private long updateInterval = 1000 * 60 * 1; //60sec

  SharedPreferences preferences;

  private ActivityDataReceiver receiver;
  
  /**
   * Holds the cached kind read at the start of a pass. adCode starts from it and is then replaced
   * by the server reply or by the fallback "3".
   */
  String savedAdKind;
  long adUpdatedTime;
  String adCode;

  public IBinder onBind(Intent intent) {
	DebugLog.trace("AdServerService", "QuickSettings", "onBind()");
	// Returning null means clients cannot bind to this service.
	return null;
  }

  public void onCreate() {
	DebugLog.trace("AdServerService", "QuickSettings", "onCreate()");
	super.onCreate();
	
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    
	IntentFilter filter = new IntentFilter("com.tordaro.SmartQuickSettings.action.CC_A_TO_S_BROADCAST");
	receiver =  new ActivityDataReceiver();
	// This registration is paired with the unregisterReceiver call in onDestroy.
	registerReceiver(receiver, filter);
  }

  public void onDestroy() {
	DebugLog.trace("AdServerService", "QuickSettings", "onDestroy()");
	super.onDestroy();
	// The flag is cleared before the interrupt so the worker does not start another pass.
	this.running = false;
	workerThread.interrupt();
	
	unregisterReceiver(receiver);
  }

  public void onRebind(Intent intent) {
	DebugLog.trace("AdServerService", "QuickSettings", "onRebind()");
  }

  public void onStart(Intent intent, int startId) {
	DebugLog.trace("AdServerService", "QuickSettings", "onStart()");
	super.onStart(intent, startId);
	
	try {
	  this.running = true;
	  // The network call must stay off the main thread, so each start runs updateTask on its own
	  // thread.
	  workerThread = new Thread(updateTask);
	  workerThread.start();
	} catch(NullPointerException ne) {
	} catch (Exception e) {
	}
  }
  

  private Runnable updateTask = new Runnable() {
	
	// This is synchronized on the shared Runnable, so threads started by repeated onStart calls
	// run their passes one at a time.
	public synchronized void run() {
		do {
			long now = System.currentTimeMillis();
		
			String country;
			
			savedAdKind = preferences.getString("PREFERENCE_AD_KIND", "3");
		    adUpdatedTime = preferences.getLong("PREFERENCE_AD_UPDATED_TIME", 0);
		    adCode = savedAdKind;
			DebugLog.debug("AdServerService", "QuickSettings", "preferenceAdKind : " + savedAdKind);
			DebugLog.debug("AdServerService", "QuickSettings", "preferenceAdUpdatedTime : " + adUpdatedTime);
			
			try {
				Configuration config = getResources().getConfiguration(); 
				country = config.locale.getCountry();
				DebugLog.debug("AdServerService", "QuickSettings", "usedLanguage : " + country);
				
				// The locale country code, such as "KR", is sent to the server. trim drops
				// surrounding whitespace from the response body.
				adCode = fetchAdCode("check", "com.tordaro.SmartQuickSettings", country).trim();
				
				if(!TextUtils.isEmpty("")) adCode = "";
				// fetchAdCode returns "0" when the host cannot be resolved. That case falls back
				// to kind "3" and leaves the preferences unchanged.
				if (adCode.equals("0")) {
					DebugLog.debug("AdServerService", "QuickSettings", "Site not connected!!");
					adCode = "3";
				} else {
					// A reply of three or more characters is not used as a code. It falls back to
					// "3", and the cache stays as it was.
					if (adCode.length() > 2) {
						DebugLog.debug("AdServerService", "QuickSettings", "selectedAdCode : " + adCode);
						adCode = "3";
					} else {
						DebugLog.debug("AdServerService", "QuickSettings",  "Server data is : " + adCode);
						
						// Only a reply of one or two characters, such as "1", is stored, together
						// with this pass's timestamp.
						SharedPreferences.Editor ed = preferences.edit();
						ed.putString("PREFERENCE_AD_KIND", adCode);
					  	ed.putLong("PREFERENCE_AD_UPDATED_TIME", now);
					  	ed.commit();
				  	}
				}
			} catch (Exception e) {
				// This also catches the RuntimeException that fetchAdCode wraps around I/O
				// failures.
				adCode = "3";
				DebugLog.debug("AdServerService", "QuickSettings", "Server connection Exception!!");
			}

			// Clearing the flag here ends the loop after a single pass.
			running = false;
		} while (running);
	}
  };
  
	public boolean onUnbind(Intent intent) {
		DebugLog.trace("AdServerService", "QuickSettings", "onUnbind()");
		return false;
	}

  private String fetchAdCode(String version, String appName, String lang) {
    // pick one of the ad servers at random
    String[] downSites = {"http://ads-one.example/AppAdCheck.php", "http://ads-two.example/AppAdCheck.php"};
    // For country "KR" the URL is "<site>?kind=com.tordaro.SmartQuickSettings&lang=KR".
    String accessUrl = downSites[new Random().nextInt(downSites.length)] + "?kind=" + appName + "&lang=" + lang;

    DebugLog.debug("AdServerService", "QuickSettings", accessUrl);
    HttpPost request = Request(version, accessUrl);
    HttpClient client = new DefaultHttpClient();

    BasicResponseHandler responseHandler = new BasicResponseHandler();

    String response = "0";

    try {
      // UnknownHostException is a subclass of IOException and is caught first, so an unresolvable
      // host returns the default "0".
      response = (String)client.execute(request, responseHandler);
    } catch (UnknownHostException e) {
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      // A client is built per call, and its connections are released on every path.
      client.getConnectionManager().shutdown();
    }

    return response;
  }

  private HttpPost Request(String version, String accessSite) {
    HttpPost request = new HttpPost(accessSite);
    Vector vector = new Vector();
    // The request body is a single form field: version=check.
    vector.add(new BasicNameValuePair("version", version));

    request.setEntity(encodeForm(vector));
    return request;
  }

  private HttpEntity encodeForm(Vector<NameValuePair> vector) {
    UrlEncodedFormEntity entity = null;
    try {
      // Returns null if the form cannot be encoded.
      entity = new UrlEncodedFormEntity(vector);
    } catch (UnsupportedEncodingException e) {}

    return entity;
  }

  public class ActivityDataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      DebugLog.trace("AdServerService", "QuickSettings", "receive data from activity >>>>>");
    }
  }
}
