/*
 * Checks a gimbal's firmware against the newest versions published by an upgrade server and
 * announces on the EventBus when an upgrade is available. upgradeHint starts a background thread
 * that reads the server's text (getTextFromUrl), picks one device's entry out of its JSON
 * (parserJson) and compares it with the version string held in GimbalDeviceInfoCommand.mInfo
 * (compareVersion4Upgrade). The steps share static fields instead of passing values, so they must
 * run in that order: the fetch fills textFromUpgradeServer, parsing fills imuVersion, gcuVersion
 * and both info texts, and the comparison reads them.
 */
package com.dji.gimbal.util;

import android.util.Log;

import assistant.core.util.DeviceType;
import assistant.wkm.commands.GimbalDeviceInfoCommand;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeController
{
	/**
	 * Event posted only when an upgrade is found, so isUpgrade is always true when a subscriber
	 * receives it; the two texts are copied from the server entry for the device.
	 */
	public static class UpgradeHint {
		public boolean isUpgrade;
		public String  chineseInfo;
		public String  englishInfo;
	}
	
	private static final String url = "http://upgrade.example/redirect/links/ronin";
		
	/**
	 * Static state shared by every instance and thread; it holds the result of the most recent
	 * check only.
	 */
	static StringBuffer sb = new StringBuffer();
	static String textFromUpgradeServer;
	static String imuVersion;
	static String gcuVersion;
	static String chineseInfo;
	static String englishInfo;
	
	/**
	 * Downloads the whole server reply into textFromUpgradeServer; a MalformedURLException is
	 * caught, while any other IOException goes to the caller and leaves the field unchanged.
	 */
	public static void getTextFromUrl()throws IOException{
		     URL url_V = null;
		    		     HttpURLConnection urlConnection= null;
		     try{
		    	 // The system property upgrade.url, when set, replaces the built-in address.
		    	 url_V = new URL(System.getProperty("upgrade.url", UpgradeController.url));
		          urlConnection = (HttpURLConnection) url_V.openConnection();
		          // This setter is static, so it turns on redirect following for every
		          // HttpURLConnection in the process, not just this one.
		          HttpURLConnection.setFollowRedirects(true);
		          urlConnection.setRequestMethod("GET");


		            InputStream is = urlConnection.getInputStream();
		            BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		            String msg = "";
		            // Each check reads a new answer, not the earlier ones.
		            sb.setLength(0);


		            // readLine drops line endings, so each line gets a newline back and the stored
		            // text keeps its original line breaks.
		            while( (msg=br.readLine())!=null){
		                sb.append(msg+"\n");
		            }


		            br.close();



		            textFromUpgradeServer = sb.toString();

		     }catch(MalformedURLException e){
		         e.printStackTrace();
		      

		     // On a bad address the exception message takes the place of the reply, so the JSON
		     // parser later receives that message.
		     textFromUpgradeServer = e.getMessage();
		     }

		     // Newlines are replaced so the whole reply appears as one log line.
		     Log.e("", "getTextFromUrl" + textFromUpgradeServer.replace("\n", " "));

		 }
	
	
	 private static void trustAllHosts() {
	        // Create a trust manager that does not validate certificate chains
	        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
	            @Override
	            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	            }

	            @Override
	            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	            }

	            @Override
	            public X509Certificate[] getAcceptedIssuers() {
	                return new X509Certificate[]{};
	            }
	        }};

	        // Install the all-trusting trust manager
	        try {
	            SSLContext sc = SSLContext.getInstance("TLS");
	            sc.init(null, trustAllCerts, new SecureRandom());
	            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	 private static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
	        @Override
	        public boolean verify(String hostname, SSLSession session) {
	            return true;
	        }
	    };
	    
	/**
	 * Returns true at once; the answer arrives later, only as an UpgradeHint event, and nothing is
	 * posted when no upgrade is found or a step fails.
	 */
	public boolean upgradeHint( final DeviceType type)
	{
		new Thread()
		{ 
			@Override
			public void run()
			{ 				
				try {				
					sendRequestCmd();
					
					UpgradeController.getTextFromUrl();
										
					// A reply that is not the expected JSON ends the check quietly, before any
					// comparison.
					try {
						UpgradeController.parserJson(textFromUpgradeServer, type);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}		
					// Runs only after parsing, because the comparison reads the version strings
					// that parserJson stored.
					if( compareVersion4Upgrade(type))
					{
						UpgradeHint upgradeHint = new UpgradeHint();
						upgradeHint.isUpgrade = true;
						upgradeHint.chineseInfo = chineseInfo;
						upgradeHint.englishInfo = englishInfo;
						EventBus.getDefault().post(upgradeHint);
					}
					
					
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}.start();	
		
		return true;
	}
	
	/**
	 * Reads the versionlist array and copies imu, gcu, chinese_info and english_info from one
	 * entry into the static fields; getString throws JSONException when a key is missing.
	 */
	private static int parserJson(String jsonList, DeviceType type)throws JSONException{
				
		if(jsonList==null) return -1;
		
		JSONObject json = new JSONObject(jsonList);
				
	    JSONArray mVersions = json.getJSONArray("versionlist");
	    
	    // The entry is chosen by position: index 0 serves RoninM, index 1 serves Gimbal.
	    JSONObject mVersionRoninMini = mVersions.optJSONObject(0);
	    
	    JSONObject mVersionRonin = mVersions.optJSONObject(1);
	    
	    Log.e("", "mVersionList" + mVersions.toString().replace("\n", " "));
	    Log.e("", "mVersionList ronin_mini" + mVersionRoninMini.toString().replace("\n", " "));
	    Log.e("", "mVersionList ronin" + mVersionRonin.toString().replace("\n", " "));
				
		// For any other device type the fields keep their values from the previous check.
		if(type == DeviceType.Gimbal) {
			imuVersion=mVersionRonin.getString("imu");
			gcuVersion=mVersionRonin.getString("gcu");
			chineseInfo=mVersionRonin.getString("chinese_info");
			englishInfo=mVersionRonin.getString("english_info");
		}	
		
		if(type == DeviceType.RoninM) {
			imuVersion=mVersionRoninMini.getString("imu");
			gcuVersion=mVersionRoninMini.getString("gcu");
			chineseInfo=mVersionRoninMini.getString("chinese_info");
			englishInfo=mVersionRoninMini.getString("english_info");
		}
						
		return 0;
	}
	
	/**
	 * Filled by compareVersion4Upgrade: the device's firmware split into dot-separated parts.
	 */
	String GcuFirmware,SystemFirmware;
	
	String[] GcuFirmwareNo;
	String[] SystemFirmwareNo;
	
	/**
	 * Returns true when the server version is newer than the device's, comparing the GCU part
	 * first and then the system part; a device reply that is empty or not exactly four
	 * comma-separated fields also counts as needing an upgrade.
	 */
	private boolean compareVersion4Upgrade( DeviceType type)
	{
		String  mVersions = GimbalDeviceInfoCommand.mInfo;
		Log.e("", "mVersions" + mVersions);
		// An empty device reply means the installed version is unknown, so an upgrade is offered.
		if("".equalsIgnoreCase(mVersions))
		{
			GcuFirmware = "";
			SystemFirmware = "";
			Log.e("", "GcuFirmware 1" + GcuFirmware + " SystemFirmware " + SystemFirmware);
			return true;
		}
		// The second field holds the GCU version and the third the system version; parsing them
		// needs at least four numeric dot parts, and a non-numeric part throws
		// NumberFormatException inside the worker thread.
		String[] verArray = mVersions.split(",");
		if ( verArray == null || verArray.length !=4 )
		{
			GcuFirmware = "";
			SystemFirmware = "";
			Log.e("", "GcuFirmware 3" + GcuFirmware + " SystemFirmware " + SystemFirmware);
			return true;
		}	
		GcuFirmwareNo = verArray[1].split("\\.");
		SystemFirmwareNo = verArray[2].split("\\.");
		
		Log.e("", "GcuFirmwareNo" + GcuFirmwareNo[0]);
		Log.e("", "SystemFirmwareNo" + SystemFirmwareNo[0]);
		
		if( type == DeviceType.Gimbal )
		{
			Log.e("", "GcuFirmware Ronin" + Integer.parseInt( GcuFirmwareNo[0]) + " SystemFirmware " + Integer.parseInt(gcuVersion.split("\\.")[1]));
			if(Integer.parseInt( GcuFirmwareNo[0]) > 0 )
			{
				if(Integer.parseInt( gcuVersion.split("\\.")[0]) > Integer.parseInt( GcuFirmwareNo[0]) || 
						Integer.parseInt( gcuVersion.split("\\.")[0]) == Integer.parseInt( GcuFirmwareNo[0]) && Integer.parseInt( gcuVersion.split("\\.")[1]) > Integer.parseInt( GcuFirmwareNo[2]) ) return true;
			}
			else 
			{				
				if(Integer.parseInt( gcuVersion.split("\\.")[0]) > Integer.parseInt( GcuFirmwareNo[0]) || 
						Integer.parseInt( gcuVersion.split("\\.")[0]) == Integer.parseInt( GcuFirmwareNo[0]) && Integer.parseInt( gcuVersion.split("\\.")[1]) > Integer.parseInt( GcuFirmwareNo[3]) ) return true;
			}
			
			Log.e("", "GcuFirmware 2" + Integer.parseInt( GcuFirmwareNo[0]) + " SystemFirmware " + Integer.parseInt(SystemFirmwareNo[0]));
			if(Integer.parseInt( SystemFirmwareNo[0]) > 2 )
			{
				if(Integer.parseInt( imuVersion.split("\\.")[0]) > Integer.parseInt( SystemFirmwareNo[0]) || 
						Integer.parseInt( imuVersion.split("\\.")[0]) == Integer.parseInt( SystemFirmwareNo[0]) && Integer.parseInt( imuVersion.split("\\.")[1]) > Integer.parseInt( SystemFirmwareNo[2]) ) return true;
			}
			else 
			{				
				if(Integer.parseInt( imuVersion.split("\\.")[0]) > Integer.parseInt( SystemFirmwareNo[0]) || 
						Integer.parseInt( imuVersion.split("\\.")[0]) == Integer.parseInt( SystemFirmwareNo[0]) && Integer.parseInt( imuVersion.split("\\.")[1]) > Integer.parseInt( SystemFirmwareNo[3]) ) return true;
			}
			// Neither the GCU nor the system part is older than the server's.
			return false;
		}
		else if( type == DeviceType.RoninM )
		{
			// RoninM uses the same rules as Gimbal, applied to the versions parsed from its own
			// entry.
			Log.e("", "GcuFirmware RoninM" + Integer.parseInt( GcuFirmwareNo[0]) + " SystemFirmware " + Integer.parseInt(gcuVersion.split("\\.")[1]));
			if(Integer.parseInt( GcuFirmwareNo[0]) > 0 )
			{
				if(Integer.parseInt( gcuVersion.split("\\.")[0]) > Integer.parseInt( GcuFirmwareNo[0]) || 
						Integer.parseInt( gcuVersion.split("\\.")[0]) == Integer.parseInt( GcuFirmwareNo[0]) && Integer.parseInt( gcuVersion.split("\\.")[1]) > Integer.parseInt( GcuFirmwareNo[2]) ) return true;
			}
			else 
			{				
				if(Integer.parseInt( gcuVersion.split("\\.")[0]) > Integer.parseInt( GcuFirmwareNo[0]) || 
						Integer.parseInt( gcuVersion.split("\\.")[0]) == Integer.parseInt( GcuFirmwareNo[0]) && Integer.parseInt( gcuVersion.split("\\.")[1]) > Integer.parseInt( GcuFirmwareNo[3]) ) return true;
			}
			
			if(Integer.parseInt( SystemFirmwareNo[0]) > 2 )
			{
				if(Integer.parseInt( imuVersion.split("\\.")[0]) > Integer.parseInt( SystemFirmwareNo[0]) || 
						Integer.parseInt( imuVersion.split("\\.")[0]) == Integer.parseInt( SystemFirmwareNo[0]) && Integer.parseInt( imuVersion.split("\\.")[1]) > Integer.parseInt( SystemFirmwareNo[2]) ) return true;
			}
			else 
			{				
				if(Integer.parseInt( imuVersion.split("\\.")[0]) > Integer.parseInt( SystemFirmwareNo[0]) || 
						Integer.parseInt( imuVersion.split("\\.")[0]) == Integer.parseInt( SystemFirmwareNo[0]) && Integer.parseInt( imuVersion.split("\\.")[1]) > Integer.parseInt( SystemFirmwareNo[3]) ) return true;
			}
			
			return false;
		}
		
		// Device types other than Gimbal and RoninM never trigger an upgrade hint.
		return false;
		
	}
	
	private void sendRequestCmd()
	{

	}
}
