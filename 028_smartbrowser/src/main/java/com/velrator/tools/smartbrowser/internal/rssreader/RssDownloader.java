package com.velrator.tools.smartbrowser.internal.rssreader;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.api.downloadfile.ApiDownloadBinaryFile;
import com.velrator.tools.smartbrowser.utils.UtilWebInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class of RSS downloader.
 *
 */
public class RssDownloader extends ApiDownloadBinaryFile {

	/**
	 * The input URL.
	 */
	private URL inputURL;

	/**
	 * The Read stream.
	 */
	private InputStream rssFileStream = null;

	/**
	 * The current HTTP connection.
	 */
	private HttpURLConnection conn = null;

	/**
	 * Constructor
	 */
	private RssDownloader () {
		super(null,null);
	}

	/**
	 * Get instance of RssDownloader.
	 *
	 * @return Class RssDownloader.
	 */
	public synchronized static RssDownloader getInstance () {
		// Creation is synchronized so only one instance exists. Downloads are not synchronized,
		// and each call replaces the URL, connection and stream held in fields.
		if(instance == null){
			instance = new RssDownloader();
		}
		return instance;
	}

	/**
	 * Download feed.
	 *
	 * @param inputURL the URL of file to be downloaded.
	 * @return target stream after download.
	 * @throws SBCoreException SBCore exception instance
	 */
	public InputStream downloadRssFile (final URL inputURL) throws SBCoreException {
		this.inputURL = inputURL;
		execute();
		// The returned stream belongs to the held connection. Read it before the next download or
		// disconnect, because either one drops that connection.
		return rssFileStream;
	}

	/**
	 * @see com.velrator.tools.smartbrowser.api.downloadfile.ApiDownloadBinaryFile#execute()
	 */
	@Override
	public void execute () throws SBCoreException {
		// Just to be sure disconnect previous connection
		disconnect();

		try {
			// Each download makes two requests: a probe to resolve one redirect, then the real
			// request to the resolved URL.
			URL connectURL = getRedirectUrl(inputURL);
			conn = sendApiRequest(connectURL, false);
			rssFileStream = conn.getInputStream();
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreException.SBCoreExceptionType.CANT_DOWNLOAD_FILE, e);
		}
	}

	/**
	 * Get redirect link.
	 *
	 * @param inputURL the input URL.
	 * @return the URL after redirection.
	 * @throws SBCoreException the SBCore exception
	 */
	public URL getRedirectUrl(URL inputURL) throws SBCoreException {
		URL outputURL = null;
		try {
			// Only 301, 302 and 303 are treated as redirects, and only one hop is followed. Any
			// other status returns the input URL unchanged. HttpURLConnection already follows
			// same-protocol redirects, so a 3xx seen here is usually one it will not follow, such
			// as http to https.
			HttpURLConnection connection = (HttpURLConnection) inputURL.openConnection();
			connection.setReadTimeout(UtilWebInfo.getHttpTimeoutValue());
			boolean redirect = false;
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK){
				if (status == HttpURLConnection.HTTP_MOVED_TEMP
						|| status == HttpURLConnection.HTTP_MOVED_PERM
						|| status == HttpURLConnection.HTTP_SEE_OTHER){
					redirect = true;
				}
			}
			if (redirect) {
				String newUrl = connection.getHeaderField("Location"); // get redirect url from "location" header field
				// A missing or relative Location header gives a MalformedURLException, which is
				// reported as CANT_CONNECT_HTTP.
				outputURL = new URL(newUrl);
			} else {
				outputURL = inputURL;
			}
			connection.disconnect();
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreException.SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		}
		return outputURL;
	}

	/**
	 * Disconnect the connection.
	 *
	 */
	public void disconnect () {
		// Can be called repeatedly; it does nothing once the connection is cleared.
		if(conn != null){
			conn.disconnect();
			conn = null;
		}
	}

	/**
	 * Instance of the current RssDownloader.
	 */
	private static RssDownloader instance;
}
