/*
 * Handles account login, registration and a connectivity ping against a cloud service, and
 * remembers the most recent user in a local table. request builds a signed form body and runs it
 * on a CloudUserAsync task. The task's result code decides what is stored and which UIMessenger
 * message or Watcher callback fires. mUsername and mPassword are set by each request and later
 * read by store and the task, so the latest call's credentials are the ones saved. queryLatestUser
 * either restores the user flagged FLAG_LATEST or falls back to checkNetwork, which ends in a
 * ping.
 */
package assistant.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CloudUser {
	
	/**
	 * Online receives the user name after a successful login, a successful register or a restore
	 * of the latest user. Offline fires when a ping gets an empty reply.
	 */
	public interface Watcher{
		void Online(String user);
		void Offline();
	}
	/**
	 * Values of the status column: FLAG_LATEST marks the current user and Recorded marks earlier
	 * ones.
	 */
	public enum CloudUserStatus {Recorded,FLAG_LATEST }
	protected HMACSHA1 mHMACSHA1;
	protected static final String TAG="CloudUser";
	private final String AuthenticateKey="HMAC_SECRET_KEY_PLACEHOLDER";
	private String mUsername;
	private String mPassword;
	/**
	 * A no-op default; the constructor replaces it with whatever watcher is passed in.
	 */
	protected Watcher mWatcher=new Watcher(){
		@Override
		public void Online(String user) {}
		@Override
		public void Offline() {}
	};
	
	protected UIMessenger mUIMessenger;
	protected ContentResolver mResolver;	
	protected Context mContext;
	
	public CloudUser(Context context,UIMessenger uiMessenger,Watcher watcher) {
		mUIMessenger = uiMessenger;
		mContext=context;
		mResolver=context.getContentResolver();
		mHMACSHA1=new HMACSHA1();
		mWatcher=watcher;
	}
	
	public void setWatcher(Watcher watcher){
		mWatcher=watcher;
	}
	
	public void login(String username, String password) {
		request(CloudRequestor.Type.Login,System.getProperty("cloud.user.url", "https://login.vendor.example/ios")+"/signin", username, password);
	}

	public void signup(String username, String password) {
		request(CloudRequestor.Type.Register,System.getProperty("cloud.user.url", "https://login.vendor.example/ios")+"/register",username, password);
	}
	/**
	 * Sends fixed credentials to the register path. Only whether the reply is non-empty matters,
	 * not its code.
	 */
	public void ping() {
		request(CloudRequestor.Type.Ping, System.getProperty("cloud.user.url", "https://login.vendor.example/ios")+"/register","ping@mail.example", "111111");
	}
	/**
	 * The signature input is the four URL-encoded parameters sorted with SpellComparator and
	 * joined by '&'. Because the names sort as nonce, password, timestamp, user, the input reads
	 * "nonce=…&password=…&timestamp=…&user=…". The sent body instead uses the fixed order user,
	 * password, timestamp, nonce, with the signature appended.
	 */
	public void request(CloudRequestor.Type type,String url,String username, String password) {
		mUsername = username;
		mPassword = password;
		String timestamp=getTimestamp();
		String nonce=randomString(20);
        ArrayList<String > list = new ArrayList<String >();
	        list.add("user="+StringToURLEncoder(username));
	        list.add("password="+StringToURLEncoder(password));
	        list.add("timestamp="+StringToURLEncoder(timestamp));
	        list.add("nonce="+StringToURLEncoder(nonce));
	        Collections.sort(list, new SpellComparator());
	        String result="";
	        for (int i=0;i<list.size();i++) {
	            result=result+list.get(i)+"&";
	            }
	        // Drops the trailing '&' left by the loop. The list always holds four entries, so the
	        // string is never empty here.
	        result = result.substring(0,result.length()-1);
    	String signature;
    	try {
			signature=mHMACSHA1.getSignature(result, AuthenticateKey);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the signature is null and is appended to the body as the text "null".
			signature=null;
		}
    	Log.e("加密后的signature：", signature);
    	result = "user="+StringToURLEncoder(username)+"&password="+StringToURLEncoder(password)+"&timestamp="+StringToURLEncoder(timestamp)+"&nonce="+StringToURLEncoder(nonce);
    	result +="&signature="+signature;
    	Log.e("发送的URL:", url);
    	// The network call runs off the calling thread, and its reply is handled in
    	// CloudUserAsync.doInBackground.
    	new CloudUserAsync().execute(new CloudRequestor(type, url, result));	
    }
	
	public String StringToURLEncoder(String str){
	    String encoded=str;
	    try{
	    encoded=URLEncoder.encode(str,"utf-8"); //URL编码
	    // URLEncoder turns spaces into '+', so they are rewritten as %20; for example, "a b"
	    // becomes "a%20b". On an encoding error the input is returned unencoded.
	    encoded=encoded.replaceAll("\\+","%20"); //处理空格
	    }catch(Exception ex){
	    ex.printStackTrace();
	    }
	    return encoded;
	    }

//获得时间戳
	public String getTimestamp(){
		// Returns milliseconds since the epoch as decimal text.
		return System.currentTimeMillis()+"";
	}
	
    /**
     * Returns null for a length below 1. Otherwise it fills the result with characters picked at
     * random from the digit and letter table.
     */
    public String randomString(int length) {
    	if(length<1){
    		return null;
    	}
    	Random random = new Random();
    	char[] ch = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    	char[] chs = new char[length];
    	for(int i = 0; i < chs.length; i++) {
    		chs[i] = ch[random.nextInt(ch.length-1)];
    	}
    	return new String(chs);
    }
	
	//本地查询CloudUser表获得用户名是否已经存在
	public boolean UsernameIsExist(){
		String select = "username = ?";
		Cursor cursor = mResolver.query(TableUser.URI,null,select,new String[]{mUsername}, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Signs the data with HMAC-SHA1, taking the key and data bytes in the platform default
	 * charset. It renders the 20-byte MAC as 40 uppercase hex characters.
	 */
	public class HMACSHA1 {
		private final String HMAC_SHA1 = "HmacSHA1";

		public String getSignature(final String data, final String key)throws Exception{
			byte[] keyBytes = key.getBytes();
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, HMAC_SHA1);
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(data.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : rawHmac) {
				sb.append(byteToHexString(b));
			}
			return sb.toString();
		}

		private String byteToHexString(byte b) {
			char[] Digit={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
			char[] tempArr = new char[2];
			// The unsigned shift and mask select the high nibble even for negative bytes. For
			// example, byte -1 (0xFF) gives 'f','f', which is uppercased to "FF".
			tempArr[0] = Digit[(b >>> 4) & 0X0F];
			tempArr[1] = Digit[b & 0X0F];
			String s = new String(tempArr);
			return s.toUpperCase(Locale.getDefault());
		}
	}
	/**
	 * First demotes any row flagged latest to Recorded. It then flags this user as latest, either
	 * by updating an existing row, which leaves its stored password unchanged, or by inserting a
	 * new row with the password.
	 */
	protected void store() {
		resetLoginStatus();
		ContentValues values = new ContentValues();
		if(UsernameIsExist()){
			values.put("status", CloudUserStatus.FLAG_LATEST.toString());
			mResolver.update(TableUser.URI, values, "username = ?", new String[]{mUsername});
		}else{
			values.put("username", mUsername);
			values.put("password", mPassword);
			values.put("status", CloudUserStatus.FLAG_LATEST.toString());
			mResolver.insert(TableUser.URI, values);
		}
	}
	
	/**
	 * Runs the request in the background and reacts to the trimmed reply. It returns true for any
	 * non-empty reply and false for an empty, null or non-numeric one.
	 */
	public class CloudUserAsync extends AsyncTask<CloudRequestor,Void,Boolean>{
		@Override
		protected Boolean doInBackground(CloudRequestor... params) {
			CloudRequestor request=params[0];
			String resultState = request.submit();
			if(resultState!=null)
				resultState=resultState.trim();
			if(resultState!=null&&!resultState.equals("")){
				// For a ping, any non-empty reply counts as being online.
				if(request.getType().equals(CloudRequestor.Type.Ping)){
					mUIMessenger.sendMessage(DispatchCode.CloudLogging);
				}else{
					int code;
					try {
						code=Integer.parseInt(resultState);
					} catch (NumberFormatException e) {
						return false;
					}
					// A code without a case, such as 500, sends no message, yet the task still
					// returns true.
					switch(code){
					case 0:
						// Success stores the user before the UI and the watcher are told, so the
						// local table already shows this user as latest.
						store();
						switch(request.getType()){
						case Login:
//							登录成功
							Log.d("my-cloud", "登录成功");
							mUIMessenger.loginSuccess(mUsername,mPassword);
							mWatcher.Online(mUsername);
							break;
						case Register:
//							注册成功
							Log.d("my-cloud", "注册成功");
							mUIMessenger.signUpSucceeded(mUsername,mPassword);
							mWatcher.Online(mUsername);
							break;
						}
						break;
					case 1000://认证失败
						mUIMessenger.sendMessage(DispatchCode.CloudUserAuthenticateFail);
						break;
					case 2000://用户存在
						mUIMessenger.sendMessage(DispatchCode.CloudUserAlreadyExist);
						break;
					case 3000://用户名或者密码错误
						mUIMessenger.sendMessage(DispatchCode.CloudUserUserNameOrPasswrodError);
						break;
					case 1001://请求超时
						mUIMessenger.sendMessage(DispatchCode.CloudUserQuestTimeOut);
						break;
					case 1002://请求参数不足
						mUIMessenger.sendMessage(DispatchCode.CloudUserSufficiency);
						break;
					case 1003://重复的nonce
						mUIMessenger.sendMessage(DispatchCode.CloudUserRepeatNonce);
						break;
					}
				}
				return true;
			}else{
				// Only a failed ping reports offline; an empty reply to login or register produces
				// no message.
				if(request.getType().equals(CloudRequestor.Type.Ping)){
					mWatcher.Offline();
					mUIMessenger.sendMessage(DispatchCode.CloudOffline);
				}
			}
			return false;
		}
	}
	
	/**
	 * Compares the GB2312 bytes of each string read as ISO-8859-1 chars, which orders them byte by
	 * byte as unsigned values. For ASCII parameter strings this matches normal alphabetical order.
	 * On an encoding error the two strings compare equal.
	 */
	protected class SpellComparator implements Comparator<String >
    {
		public int compare(String a, String b) {
			try {
               String first = new String(a.getBytes("GB2312"), "ISO-8859-1");
               String second = new String(b.getBytes("GB2312"), "ISO-8859-1");
               return first.compareTo(second);
           } catch (Exception e) {
               e.printStackTrace();
           }
			return 0;
		}
    }

	/**
	 * Returns early with CloudOffline when there is no ConnectivityManager. Otherwise it sends
	 * CloudOffline once for each Wi-Fi or Ethernet entry that is unavailable and still pings
	 * afterward.
	 */
	public void checkNetwork() {
		ConnectivityManager cm =(ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			mUIMessenger.sendMessage(DispatchCode.CloudOffline);
			return ;
		}
		NetworkInfo[] ns = cm.getAllNetworkInfo();
		for (NetworkInfo info : ns) {
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
				if (!info.isAvailable()) {
					mUIMessenger.sendMessage(DispatchCode.CloudOffline);
				}
			}
		}
		ping();
	}
	/**
	 * Reads the first row flagged FLAG_LATEST. With such a row, it reports the stored credentials
	 * as logged in and returns true. With none, it checks the network and returns false.
	 */
	public boolean queryLatestUser() {
		Cursor cursor = mResolver.query(TableUser.URI, null,"status=?", 
				new String[]{CloudUserStatus.FLAG_LATEST.toString()}, null);
		int count=cursor.getCount();
		Log.i(CloudUser.TAG, "CloudUser queryLatestUser count="+count);
		if(count>0){
			cursor.moveToNext();
			String name=cursor.getString(cursor.getColumnIndex("username"));
			String password=cursor.getString(cursor.getColumnIndex("password"));
			cursor.close();
			mUIMessenger.cloudLatestLoggedIn(name,password);
			mWatcher.Online(name);
			return true;
		}else{
			cursor.close();
			checkNetwork();
			return false;
		}
	}

	/**
	 * 重置 最新登录的用户信息
	 */
	protected void resetLoginStatus() {
		// 将旧的最新用户变为历史状态
		ContentValues values = new ContentValues();
		values.put("status", CloudUserStatus.Recorded.toString());
		// Every row flagged latest becomes Recorded, so that store can then flag the new user
		// alone.
		mContext.getContentResolver().update(TableUser.URI, values, "status=?",new String[] { CloudUserStatus.FLAG_LATEST.toString() });
	}
	
	
}
