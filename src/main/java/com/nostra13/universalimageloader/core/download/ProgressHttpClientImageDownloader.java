/*
 * Extends HttpClientImageDownloader with a download that returns the stream together with its
 * expected length. http and https URIs are fetched directly with the client given to the
 * constructor; any other scheme is handed to the inherited getStream, whose length is reported as
 * -1.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Added to this project's copy of universal-image-loader: the served HttpClientImageDownloader,
 * plus a download that also tells the content length, so NOThreadLoader can report progress.
 */
public class ProgressHttpClientImageDownloader extends HttpClientImageDownloader {

	/**
	 * The same client passed to the superclass, kept here for the direct http(s) request.
	 */
	private final HttpClient httpClient;

	public ProgressHttpClientImageDownloader(Context context, HttpClient client) {
		super(context, client);
		this.httpClient = client;
	}

	/**
	 * Opens the URI with its content length (-1 when unknown). An http(s) body is streamed, not
	 * buffered, so reading it follows the network; a status other than 2xx is an IOException, so
	 * no error page is cached. Other schemes go through the served getStream, length unknown.
	 */
	public DownloadResult getStream(String imageUri, Context context) throws IOException {
		Scheme scheme = Scheme.ofUri(imageUri);
		if (scheme != Scheme.HTTP && scheme != Scheme.HTTPS) {
			// The cast to Object selects the inherited getStream(String, Object) rather than
			// calling this method again.
			return new DownloadResult(getStream(imageUri, (Object) context), -1);
		}
		HttpResponse response = httpClient.execute(new HttpGet(imageUri));
		HttpEntity entity = response.getEntity();
		int status = response.getStatusLine().getStatusCode();
		// Example: a 404 or a 304 both throw here, as does a 200 whose response has no entity.
		if (status < 200 || status >= 300 || entity == null) {
			// Reads off and closes any body of the failed response, ignoring errors, before the
			// exception is thrown.
			EntityUtils.consumeQuietly(entity);
			throw new IOException("HTTP " + status + " for " + imageUri);
		}
		// The caller owns this stream and must close it; an entity with no known length reports
		// -1.
		return new DownloadResult(entity.getContent(), entity.getContentLength());
	}
}
