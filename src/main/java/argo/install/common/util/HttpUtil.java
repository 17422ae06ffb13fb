/*
 * Sends a GET or a form-encoded POST with Apache HttpClient and returns the response body as UTF-8
 * text. Both paths end in sendRequest, which creates a fresh default client for each call.
 * Afterwards it closes the content stream, the response and the client, ignoring errors while
 * closing.
 */
package argo.install.common.util;

import argo.common.exception.ArgoException;

import java.io.Closeable;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpUtil {
	
	public static String sendGet(String url) {
		HttpGet httpGet = new HttpGet(url);
		return sendRequest(httpGet);
	}

	public static String sendPost(String url, List<NameValuePair> params) {
		return sendPost(url, params, null);
	}

	/**
	 * Given headers replace any already set on the request. Params are sent as an
	 * application/x-www-form-urlencoded body, and a null list sends no body.
	 */
	public static String sendPost(String url, List<NameValuePair> params, Header[] headers) {
		HttpPost httpPost = new HttpPost(url);
		if(headers != null) {
			httpPost.setHeaders(headers);
		}
		if(params != null) {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params));
			} catch (UnsupportedEncodingException e) {
				throw new ArgoException("Parameter is not valid.", e);
			}
		}
		return sendRequest(httpPost);
	}
	
	private static String sendRequest(HttpUriRequest httpUriRequest) {
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse httpResponse = null;
		InputStream contentStream = null;
		String responseText = null;
		try {
			httpClient = HttpClients.createDefault();
			httpResponse = httpClient.execute(httpUriRequest);

			// Any status other than 200 is rejected, even other 2xx codes. This ArgoException is
			// caught by the general handler below, so callers receive it wrapped in a second
			// ArgoException whose message starts with "Fail to send request".
			if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
				throw new ArgoException("Http response is not valid. Status :'" + httpResponse.getStatusLine().getStatusCode() + "'");
			} else {
				contentStream = httpResponse.getEntity().getContent();
				responseText = IOUtils.toString(contentStream, "UTF-8");
			}
		} catch (ConnectException e) {
			throw new ArgoException("Fail to connect server. '" + e.getMessage() + "'", e);
		} catch (Exception e) {
			throw new ArgoException("Fail to send request. '" + e.getMessage() + "'", e);
		} finally {
			close(contentStream);
			close(httpResponse);
			close(httpClient);
		}

		return responseText;

	}
	
	private static void close(InputStream obj) {
		try{
			if(obj != null) obj.close();
		}catch (Exception e){ }
	}

	private static void close(Closeable obj) {
		try{
			if(obj != null) obj.close();
		}catch (Exception e){}
	}
	
}
