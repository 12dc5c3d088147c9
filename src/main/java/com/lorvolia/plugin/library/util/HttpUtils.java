/*
 * Two blocking HTTP helpers on Apache HttpClient. Each call builds a new DefaultHttpClient and
 * applies the given connect and socket-read timeouts in milliseconds. A call returns the response
 * body only for status 200 and returns null for any other status or a caught exception, which is
 * logged. Android forbids such network calls on the main thread, so callers must run them
 * elsewhere.
 */
package com.lorvolia.plugin.library.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class HttpUtils {

	/**
	 * The map becomes a UTF-8 form-encoded body, e.g. {a=1, b="x y"} gives "a=1&b=x+y", in the
	 * map's key iteration order.
	 */
	public static String getWebContentByPost(String httpUrlStr,Map<String, String> contentMap,int connectTimeout,int readTimeout){
		HttpPost httpRequest = new HttpPost(httpUrlStr);
        List <NameValuePair> params = new ArrayList<NameValuePair>();
        
        for(String key:contentMap.keySet()){
        	params.add(new BasicNameValuePair(key, contentMap.get(key)));
        }
        
        try {
        	HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);   
        	httpRequest.setEntity(httpentity);  
        	LOG.dev("", "test3");
        	HttpClient httpclient = new DefaultHttpClient();
        	httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
        	httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
			LOG.dev("", "test1");
        	HttpResponse httpResponse = httpclient.execute(httpRequest);
			LOG.dev("", "test2");
        	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){   
				// No charset is passed here, so EntityUtils uses the response's declared charset
				// or its default ISO-8859-1.
				return EntityUtils.toString(httpResponse.getEntity());
        	}
		} catch (UnsupportedEncodingException e) {
			LOG.dev("", "result1:" + e.getMessage());
		} catch (ClientProtocolException e) {
			LOG.dev("", "result2:" + e.getMessage());
		} catch (IOException e) {
			LOG.dev("", "result3:" + e.getMessage());
		} 
		return null;
	}
	/**
	 * Decodes the body as UTF-8 when the response declares no charset.
	 */
	public static String getWebContentByGet(final String url,int connectTimeout,int readTimeout) {
        HttpGet httpRequest = new HttpGet(url);  
        HttpClient httpClient = new DefaultHttpClient();  
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
        HttpResponse httpResponse;  
		try {
			httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){   
			        return EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
			 }  
		} catch (ClientProtocolException e) {
			LOG.dev("", e.getMessage());
		} catch (IOException e) {
			LOG.dev("", e.getMessage());
		}  
        
		return null;
	}
}
