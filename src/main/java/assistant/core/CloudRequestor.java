package assistant.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the account server: the form body is POSTed to the URL and the reply text is
 * handed back. It blocks, so it is run from CloudUser's AsyncTask, never on the main thread.
 */
public class CloudRequestor {
	public enum Type {Login, Register, Ping}

	protected static final String TAG = "CloudRequestor";
	private static final int TIMEOUT = 10000;

	private final Type mType;
	private final String mUrl;
	private final String mBody;

	public CloudRequestor(Type type, String url, String body) {
		mType = type;
		mUrl = url;
		mBody = body;
	}

	public Type getType() {
		return mType;
	}

	/**
	 * Sends the body as application/x-www-form-urlencoded and returns the reply text; "" when the
	 * server cannot be reached, answers with an error status or sends nothing.
	 */
	public String submit() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			byte[] body = mBody.getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1)
				reply.write(buffer, 0, count);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, mType + " request to " + mUrl + " failed: " + e);
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
