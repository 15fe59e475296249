/*
 * Performs one HTTP GET or POST per call on a new background thread, showing the shared loading
 * dialog while it runs and reporting the response body or the exception message through a
 * callback. request posts the dialog's show to the UI thread. The worker thread then builds the
 * query string or form body with encodeParams, reads the whole response, queues the dialog's
 * dismissal and calls the callback from the worker thread itself. The dialog and the UI thread
 * both come from the payment manager's current activity, so that activity must be set before any
 * request.
 */
package com.meltevia.pay.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.meltevia.pay.PayManager;

public final class HttpHelper {
	/**
	 * POST sends the encoded parameters as a form body; GET appends them to the URL as a query
	 * string.
	 */
	public static enum HttpMethod {
		GET, POST
	};

	/**
	 * Both methods run on the request's worker thread, not the UI thread, so implementations must
	 * post any view work themselves.
	 */
	public interface HttpCallBack {
		public void onSuccess(String content);

		public void onFailure(String failureInfo);
	}

	/**
	 * Returns at once; the outcome arrives later through exactly one of the callback's two
	 * methods.
	 */
	public static void request(final String url, final Map<String, Object> params,
			final HttpMethod method, final HttpCallBack callback) {
		final LoadingDialog dialog = LoadingDialog.getInstance();
		// The show is posted because a dialog may only be shown from the UI thread, while request
		// may be called from any thread.
		PayManager.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog.show();
			}
		});
		Runnable run = new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL httpUrl = null;
					if (method == HttpMethod.POST) {
						httpUrl = new URL(url);
						conn = (HttpURLConnection) httpUrl.openConnection();
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						// With redirects off, a 3xx reply is not followed and its body is read as
						// if it were the response.
						conn.setInstanceFollowRedirects(false);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						// The connection is opened before the output stream is taken, so the form
						// body is written on an open connection.
						conn.connect();
						PrintWriter out = new PrintWriter(
								conn.getOutputStream());
						out.print(encodeParams(params));
						out.flush();
						out.close();
					} else {
						httpUrl = new URL(url + "?" + encodeParams(params));
						conn = (HttpURLConnection) httpUrl.openConnection();
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);
						conn.setUseCaches(false);
					}

					// For a status of 400 or above, HttpURLConnection throws here, so such replies
					// end in onFailure rather than onSuccess.
					InputStream is = conn.getInputStream();
					BufferedReader buf = new BufferedReader(
							new InputStreamReader(is));

					// Lines are joined without separators, so a body of "{" newline "}" arrives as
					// "{}".
					String result = "";
					String readLine = null;
					while ((readLine = buf.readLine()) != null) {
						result += readLine;
					}
					is.close();
					buf.close();
					conn.disconnect();
					// Dismissal is only queued on the UI thread, so the callback may run before
					// the dialog is actually gone.
					dialog.dismissLoading();
					callback.onSuccess(result);
				} catch (Exception e) {
					if (conn != null)
						conn.disconnect();
					dialog.dismissLoading();
					// getMessage can be null, so onFailure may receive null.
					callback.onFailure(e.getMessage());
				}
			}
		};
		new Thread(run).start();
	}

	/**
	 * Builds "key=value" pairs joined by "&" in the map's iteration order, UTF-8 encoding each
	 * value's toString; e.g. {a=1, b=null, c="x y"} gives "a=1&c=x+y".
	 */
	private static String encodeParams(Map<String, Object> params) {
		String reqStr = "";
		try {
			Set<String> keys = params.keySet();
			Iterator<String> ite = keys.iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				Object value = params.get(key);
				// Null values are dropped entirely, so the key does not appear at all.
				if (null != value) {
					if (!reqStr.equals(""))
						reqStr += "&";
					reqStr += key + "="
							+ URLEncoder.encode(value.toString(), "utf-8");
				}
			}
		} catch (Exception e) {

		}
		return reqStr;
	}
}
