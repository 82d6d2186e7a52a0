/*
 * Fetches a short ad-kind code from one of two servers picked at random, saves replies of at most
 * two characters in the default shared preferences, and falls back to "3" otherwise. onCreate
 * loads the preferences and registers a broadcast receiver that only logs. Each onStartCommand
 * starts a new worker thread that runs updateRunnable for one pass. onDestroy clears the loop
 * flag, interrupts the most recent worker and unregisters the receiver.
 */
package com.tordaro.SmartQuickSettings.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tordaro.SmartQuickSettings.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/******************************************************************
 * 서버에서 최신의 광고 정보를 가져온다.
 *
 */////////////////////////////////////////////////////////////////////////////////

public class AdServerServiceV2 extends Service {
	
	/**
	 * Holds only the newest worker; each start command replaces the reference, so onDestroy
	 * interrupts just that one.
	 */
	private Thread updateThread;
	/**
	 * Loop flag shared by the main thread and the worker; the worker clears it at the end of its
	 * first pass, so the body runs once per start.
	 */
	private boolean running = true;
	private long checkIntervalMillis = 60000;

	private ActivityReceiver activityReceiver;
	
	/**
	 * Assigned in onCreate and read by the worker, which only starts after onCreate has run.
	 */
	SharedPreferences prefs;
	String preferenceAdKind;
	String selectedAdCode;
	long preferenceAdUpdatedTime;

	//==============================================================================
	public String downloadText(String address) {

		// Returns the whole response body with line breaks removed, because readLine strips them
		// and the lines are appended directly, so "1\n2" becomes "12". Any exception, including an
		// HTTP error status that makes getInputStream throw, returns "0", which the worker treats
		// as a failed connection.
		HttpURLConnection con = null;
		BufferedReader rd = null;
		StringBuffer sb = new StringBuffer();

		try {
			URL url = new URL(address);

			//HttpURLConnection will be create
			con = (HttpURLConnection) url.openConnection();
			// The request goes out here; the stream is read as UTF-8 below.
			InputStream stream = con.getInputStream();

			//Line by Line reading
			rd = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			
			String line = null;
			
			while ((line = rd.readLine()) != null) {

				Logger.debug("AdServerServiceV2", "QuickSettings", "line:"+line);

				sb.append(line);
			}
		} catch (Exception ex) {
			//Error Processing
			ex.printStackTrace();
			// The finally block below still runs before this value is returned.
			return "0";

		} finally {

			//Connection close
			try {
				// Closing the reader also closes the connection's input stream, before the
				// connection is dropped.
				if (rd != null) rd.close();
				if (con != null) con.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	//==============================================================================
	@Override
	public IBinder onBind(Intent arg0) {
		Logger.debug("AdServerServiceV2", "QuickSettings", "onBind()");
		// Binding is not supported; the service is only started.
		return null;
	}
	//==============================================================================
	@Override
	public void onCreate() {
		Logger.debug("AdServerServiceV2", "QuickSettings", "onCreate()");

		//서비스가 생성되는 이곳에서 Receiver를 하나 만들고 
		//액티비티에서 상태 정보를 보내오면 그 값을 로그로 보여주도록 설정

		super.onCreate();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		//BroadcastRecevier 등록
		IntentFilter filter = new IntentFilter("com.tordaro.SmartQuickSettings.action.CC_A_TO_S_BROADCAST");
		this.activityReceiver = new ActivityReceiver();
		// Unregistered in onDestroy; the receiver only logs each broadcast.
		registerReceiver(activityReceiver, filter);

	}
	//==============================================================================
	@Override
	public void onDestroy() {
		Logger.debug("AdServerServiceV2", "QuickSettings", "onDestroy()");
		//액티비티가 보내오는 데이터를 받아 로그로 표시하는 Receiver를 서비스가 종료되는 곳에서 해제
		super.onDestroy();
		// Stops any further loop passes before the thread is interrupted.
		running = false;
		updateThread.interrupt();
		unregisterReceiver(activityReceiver);
	}
	//==============================================================================
	@Override
	public void onRebind(Intent intent) {
		Logger.debug("AdServerServiceV2", "QuickSettings", "onRebind()");
	}
	//==============================================================================
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("AdServerServiceV2", "QuickSettings", "onStartCommand()");

		try {
			// Reset for the new worker, since an earlier worker clears it after its single pass.
			running = true;

			updateThread = new Thread(updateRunnable);
			updateThread.start();

		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
		
		// START_NOT_STICKY: if the process is killed, the check is not retried until the service
		// is started again.
		return START_NOT_STICKY;
	}
	//==============================================================================
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug("AdServerServiceV2", "QuickSettings", "onUnbind()");
		return false;
	}
	
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {

			do {
				
				// Captured before the network call, so the stored update time is when the fetch
				// began.
				long nowDate = System.currentTimeMillis();
				
				// 저장된 정보가 있는지
				preferenceAdKind=prefs.getString("PREFERENCE_AD_KIND", "3"); //기본은 3번
				preferenceAdUpdatedTime = prefs.getLong("PREFERENCE_AD_UPDATED_TIME", 0);
				
				// Starts as the stored value and is replaced by the server reply or by the
				// fallback below.
				selectedAdCode = preferenceAdKind;

				Logger.info("AdServerServiceV2", "QuickSettings", "preferenceAdKind : "+preferenceAdKind);
				Logger.info("AdServerServiceV2", "QuickSettings", "preferenceAdUpdatedTime : "+preferenceAdUpdatedTime);

				//현재 국가
				try {
					
					// Two-letter country of the current locale, e.g. "KR", sent as the lang
					// parameter.
					String usedLanguage = getResources().getConfiguration().locale.getCountry();
					Logger.info("AdServerServiceV2", "QuickSettings", "usedLanguage : "+usedLanguage);
					// 설치된 국가 정보를 전달
			        String m_sConnectUrl[] = new String[2];
			        //사이트 주소
			    	m_sConnectUrl[0] = "http://ad-check-one.example/AppAdCheck.php";
			    	m_sConnectUrl[1] = "http://ad-check-two.example/AppAdCheck.php";
			    	// Index 0 or 1, so each pass hits one server with equal chance.
			    	int nIndex = new Random().nextInt(m_sConnectUrl.length);
			    	// With country "KR" the request ends in
			    	// "?kind=com.tordaro.SmartQuickSettings&lang=KR". A locale without a country
			    	// sends an empty lang value.
			    	String sUrl = m_sConnectUrl[nIndex]+"?kind=com.tordaro.SmartQuickSettings&lang="+usedLanguage;
			    	Logger.info("AdServerServiceV2", "QuickSettings", "m_sConnectUrl:"+sUrl);
			    	selectedAdCode = downloadText(sUrl); 
			    	// Removes surrounding whitespace, so a reply of " 5 " is handled as "5".
			    	selectedAdCode = selectedAdCode.trim();
					Logger.info("AdServerServiceV2", "QuickSettings", "selectedAdCode : "+selectedAdCode);

			    	// webview 옵션 관련 
			    	boolean isWebViewOption=false;

			    	if(!TextUtils.isEmpty("")){
			    		isWebViewOption=true;
			    	}
			    	if(isWebViewOption){
			    		selectedAdCode ="";
			    	}
		    		// A failed download leaves the saved preference unchanged; only the in-memory
		    		// code becomes "3".
		    		if(selectedAdCode.equals("0")) {//사이트 접속 실패일 경우
		    			Logger.info("AdServerServiceV2", "QuickSettings", "Site not connected!!");
			    		selectedAdCode = "3";
					}else {
						//text 값의 길이가 2 초과인 경우 기본값 사용
						if(selectedAdCode.length()>2) {
							// A reply such as "abc" is ignored the same way and is not saved;
							// replies of zero to two characters, the empty one included, are
							// stored.
							selectedAdCode = "3";
						}else {
							//선택된 값을 preference로 저장하기							
							Logger.info("AdServerServiceV2", "QuickSettings", "Server AD kind data is:["+selectedAdCode+"]");
							//변경된 값을 update
	    			        SharedPreferences.Editor ed = prefs.edit();
	    			        // The kind and its update time are written together in one commit,
	    			        // which blocks only this worker thread.
	    			        ed.putString("PREFERENCE_AD_KIND", selectedAdCode);
	    			        ed.putLong("PREFERENCE_AD_UPDATED_TIME", nowDate);
	    			        //  값을 쓴다.
	    			        ed.commit();	    			        
						}
					}
		        	
				} catch (Exception e) {
					// Any other failure, such as a missing locale, also keeps the stored
					// preference and uses "3".
					selectedAdCode = "3";
					Logger.info("AdServerServiceV2", "QuickSettings", "Server connection Exception!!");
				}
 
				// Ends the do-while after one pass.
				running = false;

			} while (running);
		}
	};

	/**
	 * Registered for the CC_A_TO_S_BROADCAST action; it only logs each broadcast.
	 */
	public class ActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//액티비티에서 상태 정보를 보내온 경우 이곳에서 로그로 표시
			Logger.debug("AdServerServiceV2", "QuickSettings", "receive data from activity >>>>>");
		}
	}
}
