/*
 * Base class for one HTTP request to the server, run synchronously by execute(). It builds the URL
 * from getServerAddress(), the subclass's buildUrlQuery() and stat info, then creates a GET, POST
 * or DELETE request according to getMethod(). It sends the request and hands the joined body text
 * to the subclass's parseResponseString(). Any status outside 200–299 becomes a
 * WebOperationHttpException whose message is read from the JSON error body. completed() and
 * handleError() forward the outcome to the callback, but only while markAsCanceled() has not been
 * called. The context from setContext() feeds stat info, post data and parsing, so it is set
 * before execute().
 */
package com.galvevia.Network;

import android.content.Context;

import com.galvevia.MXingLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WebOperation {

	/**
	 * Fallback text returned by parseErrorResponse whenever the error body yields no usable value.
	 */
	protected static final String Default_Error_Message = "暂时无法连接到服务器";
	/**
	 * Header name that setCookie writes.
	 */
	protected static final String COOKIE_FILED = "Cookie";
	
	protected static final String TAG = "WebOperation";

	/**
	 * Set only by markAsCanceled and never reset; once true, both notify methods skip the
	 * callback.
	 */
	private boolean wasCanceled = false;

	/**
	 * May be null; both notify methods check before calling it.
	 */
	protected WebOperationCallback callback;

	public enum HttpMethod {
		Get, Post, Delete
	}

	public static class WebOperationCanceledException extends Exception {
		private static final long serialVersionUID = 1L;

		public String toString() {
			return "Operation was canceled by user";
		}
	}

	/**
	 * Thrown by executeRequest for any status outside 200–299; toString returns only the message,
	 * while the code is available through getHttpCode().
	 */
	public static class WebOperationHttpException extends Exception {
		private static final long serialVersionUID = 8516962562905040046L;
		private final int httpCode;
		private final String errorMsg;

		public WebOperationHttpException(int httpCode, String errorMsg) {
			this.httpCode = httpCode;
			this.errorMsg = errorMsg;
		}

		public int getHttpCode() {
			return httpCode;
		}

		public String toString() {
			return errorMsg;
		}
	}

	public static class WebOperationReloginException extends Exception {
		private static final long serialVersionUID = -969946472149500171L;
		private final int code;

		public WebOperationReloginException(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public String toString() {
			return "Can not relogin into server " + code;
		}
	}

	/**
	 * Holds whatever parseResponseString produced; its runtime type is decided by each subclass.
	 */
	public static class WebOperationRequestResult {

		private Object responseContent;

		public WebOperationRequestResult(Object responseContent) {
			this.responseContent = responseContent;
		}

		public Object getResponseContent() {
			return responseContent;
		}

		public void setResponseContent(Object responseContent) {
			this.responseContent = responseContent;
		}
	}

	public WebOperation(WebOperationCallback callback) {
		this.callback = callback;
		statItems = new ArrayList<StatItem>();
	}

	/**
	 * Charset name for the POST form entity, assigned by setUrlEncodedForm just before each use.
	 */
	protected String urlEncodedForm;

	protected Context context;

	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * Runs on the calling thread and lets every exception propagate; neither completed() nor
	 * handleError() is called here. The timeout from getTimeout() is applied to the passed client
	 * on each call, replacing whatever timeout the client was created with.
	 */
	public WebOperationRequestResult execute(HttpClient client)
			throws ClientProtocolException, IOException,
			WebOperationHttpException, WebOperationReloginException,
			WebOperationCanceledException {

		client.getConnectionManager().closeExpiredConnections();
		NetworkUtility.setTimeout(client, getTimeout());

		String requestUrl = buildUrl();
		// The cookie argument is an empty string rather than null, so whenever needCookie()
		// returns true, setCookie writes a Cookie header with an empty value.
		HttpUriRequest request = createRequest(requestUrl, "");
		request.setHeader("Accept-Charset","iso-8859-1");
		// When the server answers with Content-Encoding gzip, executeRequest wraps the body in a
		// GZIPInputStream.
		request.addHeader("Accept-Encoding", "gzip");

		InputStream input = executeRequest(context, client, request);

		// parseResponse reads the stream to the end and closes it.
		final WebOperationRequestResult results = parseResponse(context, input);

		return results;
	}

	/*
	 * Called after executing the operation with it's result.
	 * Notice: when run through the scheduler, this event is called inside
	 * the UI thread.
	 */
	public void completed(WebOperationRequestResult result) {
		notifyExecutedSuccess(result);
	}

	/*
	 * Called when operation was failed. Notice: when run through the
	 * scheduler, this event is called inside the UI thread.
	 */
	public void handleError(Context context, Exception ex) {
		ex.printStackTrace();
		// notifyExecutedFailed drops the report if the operation was canceled.
		notifyExecutedFailed(ex);
	}

	/*
	 * This method is called to determine whether the cookie is attached to
	 * the request.
	 */
	public boolean needCookie() {
		return true;
	}

	/*
	 * Number of internal requests this logic operation consists of.
	 */
	public int numberOfInternalRequests() {
		return 1;
	}
	
	/*
	 * This method is called to set timeout frame for each operation.
	 * Default is 20 seconds
	 */
	public int getTimeout(){
		// 20 * 1000 = 20000 ms; execute applies this to the client on every run.
		return 20 * 1000;//20 seconds
	}
	
	public void markAsCanceled() {
		// Only suppresses the callbacks; nothing here aborts a request that is already in flight.
		wasCanceled = true;
	}

	public boolean wasCanceled() {
		return wasCanceled;
	}

	/*
	 * Add post data to web request.
	 */
	public void fillPostData(List<NameValuePair> postData) {

	}

	/**
	 * The returned text is appended to the server address with no separator added.
	 */
	public abstract String buildUrlQuery();

	public String buildUrl() {
		return buildUrl(buildUrlQuery());
	}

	/**
	 * The result is host + uri + stat info. For example, uri "/list" gives host/list?stat, while
	 * "/list?page=2" gives host/list?page=2&stat.
	 */
	protected String buildUrl(String uri) {
		StringBuilder sb = new StringBuilder();
		sb.append(getServerAddress());
		sb.append(uri);

		appendStatInfo(sb);
		MXingLog.log("URL", sb.toString());
		return sb.toString();
	}

	protected String getServerAddress() {
		return NetworkConfig.OnlineHost();
	}

	public static class StatItem {
		public String key;
		public String value;

		public StatItem(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	protected List<StatItem> statItems;

	/**
	 * The choice between '?' and '&' depends only on whether a '?' already appears anywhere in the
	 * URL built so far.
	 */
	protected void appendStatInfo(StringBuilder sb) {
		if (sb.toString().indexOf("?") < 0) {
			sb.append("?" + NetworkConfig.getStatInfo(context));
		} else {
			sb.append("&" + NetworkConfig.getStatInfo(context));
		}
	}

	public abstract HttpMethod getMethod();

	/**
	 * A null cookie leaves the request without a Cookie header.
	 */
	protected void setCookie(HttpRequest request, String strCookie) {
		if (strCookie != null) {
			request.setHeader(COOKIE_FILED, strCookie);
		}
	}

	/**
	 * Post and Delete are matched explicitly, and every other method builds a GET. A cookie is
	 * attached only when it is non-null and needCookie() returns true. For POST, the form body is
	 * filled after the cookie is set.
	 */
	protected HttpUriRequest createRequest(String url, String strCookie)
			throws UnsupportedEncodingException, IOException {
		HttpRequest request;
		if (getMethod() == HttpMethod.Post) {
			HttpPost post = new HttpPost(url);
			request = post;
			if (strCookie != null && needCookie()) {
				setCookie(request, strCookie);
			}

			// Add your data
			setPostData(context, post);
		} else if (getMethod() == HttpMethod.Delete) {
			HttpDelete del = new HttpDelete(url);
			if (strCookie != null && needCookie()) {
				setCookie(del, strCookie);
			}
			request = del;
		} else {
			// Default, GET method
			HttpGet get = new HttpGet(url);
			if (strCookie != null && needCookie()) {
				setCookie(get, strCookie);
			}
			request = get;
		}

		return (HttpUriRequest) request;
	}

	/**
	 * Collects pairs through fillPostData, which adds nothing unless overridden, so the default
	 * POST body is an empty form.
	 */
	protected void setPostData(Context context, HttpPost post)
			throws UnsupportedEncodingException, IOException {
		List<NameValuePair> postData = new LinkedList<NameValuePair>();
		fillPostData(postData);

		setUrlEncodedForm();
		// setUrlEncodedForm runs first so that urlEncodedForm is set before the entity is encoded;
		// the default charset is UTF-8.
		post.setEntity(new UrlEncodedFormEntity(postData, urlEncodedForm));
	}

	protected void setUrlEncodedForm() {
		urlEncodedForm = HTTP.UTF_8;
	}

	/**
	 * Returns the open body stream on 2xx, and throws WebOperationHttpException otherwise. On a
	 * 2xx result the caller owns the stream and must close it.
	 */
	protected InputStream executeRequest(Context context, HttpClient client,
			HttpUriRequest request) throws ClientProtocolException, IOException,
			WebOperationHttpException {
		HttpResponse response;
		try {
			client.getConnectionManager().closeExpiredConnections();
			response = client.execute(request);
		} catch (IOException e) {
			// Aborting releases the request's connection before the IOException is rethrown.
			request.abort();
			throw e;
		}
		
		Header[] cookies = response.getHeaders("Set-Cookie");
		if (cookies.length > 0) {
			this.needCookie();
		}

		StatusLine status = response.getStatusLine();
 
		MXingLog.log("HttpStatusCode", String.valueOf(status.getStatusCode()));
		// Only the range 200–299 counts as success; for example, a 304 or a 404 both take the
		// error branch.
		if (status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
			// return data
			InputStream input = response.getEntity().getContent();
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				input = new GZIPInputStream(input);
			}
			// The body is possibly gzip-wrapped and still unread; parseResponse closes it.
			return input;
		} else {
			InputStream input = response.getEntity().getContent();
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				input = new GZIPInputStream(input);
			}
			
			// Read the error message from the response body
			String error = parseErrorResponse(context, input);
			
			// The exception carries the status code together with the message parsed from the
			// body, or the default message.
			throw new WebOperationHttpException(status.getStatusCode(), error);

		}
	}

	/**
	 * Lines are joined with their line breaks removed, so a body "a\nb" becomes "ab". The reader
	 * uses the platform default charset.
	 */
	public WebOperationRequestResult parseResponse(Context context,
			InputStream responseContent) throws IOException {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				responseContent));
		String line = reader.readLine();
		while (line != null) {
			builder.append(line);
			line = reader.readLine();
		}
		responseContent.close();
		// The subclass turns the joined text into its result object.
		return parseResponseString(context, builder.toString());
	}

	protected abstract WebOperationRequestResult parseResponseString(
			Context context, String result);

	/**
	 * Any failure, such as a non-JSON body or a read error, is swallowed and leaves the default
	 * message. For example, a body of {"msg":"busy"} yields "busy".
	 */
	protected String parseErrorResponse(Context context,
			InputStream responseContent) {
		String error = Default_Error_Message;
		try {
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					responseContent));
			String line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			JSONObject jo = new JSONObject(builder.toString());
			JSONArray keys = jo.names();
			// For an empty object, names() gives null, so this line throws, and the catch keeps
			// the default message.
			if (keys.length() > 0) {
				// Takes the value of whichever key names() lists first, read as a string.
				error = jo.getString(keys.getString(0));
			} else{
				error = Default_Error_Message;
			}
		} catch (Exception ex) {

		}
		return error;
	}

	protected void notifyExecutedSuccess(WebOperationRequestResult requestResult) {
		// Exceptions thrown by the callback are printed and swallowed, so they never reach the
		// scheduler's handler.
		if (callback != null && !wasCanceled) {
			try {
				callback.operationExecutedSuccess(this, requestResult);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	protected void notifyExecutedFailed(Exception ex) {
		// Exceptions thrown by the callback are swallowed without logging.
		if (callback != null && !wasCanceled) {
			try {
				callback.operationExecutedFailed(this, ex);
			} catch (Exception ee) {
			}
		}
	}

	public interface WebOperationCallback {

		void operationExecutedSuccess(WebOperation operation,
				WebOperationRequestResult requestResult);

		void operationExecutedFailed(WebOperation operation, Exception ex);
	}
	
	/**
	 * URL-encode a string with the UTF-8 charset
	 * @param text
	 * 				the string need to encode
	 * @return
	 * 		the encoded string, or the input unchanged if encoding fails
	 */
    public static String encode(String text) {
        // A null input returns null rather than throwing.
        if (text == null) {
            return null;
        } else {
            try {
                return URLEncoder.encode(text, "utf-8");
            } catch (UnsupportedEncodingException e) {
                return text;
            }
        }
    }
}
