/*
 * Builds and runs the Apache HttpClient instances used by the media clients. createHttpClient sets
 * redirect handling, a fixed User-Agent and a 15 s default timeout, which callers may change
 * afterwards through setTimeout on the client. executeRequest closes expired pooled connections
 * before each call, and it aborts the request when that call fails with an IOException.
 */
package com.galvevia.Network;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkUtility {

	public static final HttpClient createHttpClient(boolean threadSafe, boolean enableRedirect) {
		HttpParams params = new BasicHttpParams();
		// 设置URL重定向
		HttpClientParams.setRedirecting(params, enableRedirect);
		// 设置User-Agent
		HttpProtocolParams.setUserAgent(params,
				"meixing");
		// Default 15000 ms connect and socket timeout; the media clients replace it with 90 s.
		setTimeout(params, 15000);

		DefaultHttpClient client = null;
		// threadSafe adds a pooled connection manager with http on port 80 and https on port 443.
		// If that setup throws, a plain DefaultHttpClient with its default connection manager is
		// returned instead.
		if (threadSafe) {
			try {
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

				SchemeRegistry schReg = new SchemeRegistry();

				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				schReg.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schReg.register(new Scheme("https", sf, 443));

				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						params, schReg);
				client = new DefaultHttpClient(conMgr, params);
			} catch (Exception e) {
				client = new DefaultHttpClient(params);
			}
		} else {
			client = new DefaultHttpClient(params);
		}

		return client;
	}

	/**
	 * Sets the same value for establishing a connection and for waiting on data.
	 */
	public static void setTimeout(HttpParams params, int milliseconds) {
		HttpConnectionParams.setConnectionTimeout(params, milliseconds);
		HttpConnectionParams.setSoTimeout(params, milliseconds);
	}

	public static void setTimeout(HttpClient client, int milliseconds) {
		setTimeout(client.getParams(), milliseconds);
	}

	public static final HttpResponse executeRequest(HttpClient client, HttpUriRequest request) throws IOException{
		try {
			// Drops pooled connections that have expired before one is reused.
			client.getConnectionManager().closeExpiredConnections();
			return client.execute(request);
		} catch (IOException e) {
			// Aborts the request to release its connection before rethrowing; other exceptions
			// pass through without an abort.
			request.abort();
			throw e;
		} 
	}
}
