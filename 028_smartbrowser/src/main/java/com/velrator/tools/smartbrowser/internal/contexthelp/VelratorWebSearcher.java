/*
 * Fetches the JSON reply for a search URL and reduces it to a list of genre names: the type of
 * each special box, plus "etc" when ordinary results exist. searchGenre stores the query and
 * clears the shared genre list, execute fetches and parses into it, and a copy of the list is
 * returned. A cancel flag is checked before the request, the read and the parse; once set it stays
 * set, so this instance performs no further steps.
 */
package com.velrator.tools.smartbrowser.internal.contexthelp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.api.downloadfile.ApiDownloadBinaryFile;
import com.velrator.tools.smartbrowser.utils.UtilAccessIOStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>Parse search results</b><br>
 * It parses the search results of VELRATOR search from the acquired JSON data.
 */

public class VelratorWebSearcher extends ApiDownloadBinaryFile {

	private static final String JSON_KEY_SPECIALBOXES = "specialBoxes"; //$NON-NLS-1$
	private static final String JSON_KEY_SEARCHRESULTS = "searchResults"; //$NON-NLS-1$
	private static final String JSON_KEY_TYPE = "type"; //$NON-NLS-1$

	/**
	 * Full request URL used by execute; it must be set before execute runs.
	 */
	private String searchQuery;
	/**
	 * Filled by parseSearchResult during execute and cleared at the start of each searchGenre
	 * call.
	 */
	private List<String> genres;
	private boolean isCanceled = false;

	public VelratorWebSearcher() {
		super(null, null);
		genres = new ArrayList<>();
	}

	public List<String> searchGenre(String searchQuery) {
		this.searchQuery = searchQuery;
		genres.clear();
		execute();
		// A copy is returned so later searches on this instance do not change a list the caller
		// holds.
		return new ArrayList<String>(genres);
	}

	@Override
	public void execute() {

		HttpURLConnection connection = null;
		try {

			// A malformed query is logged as INVALID_URL and leaves the genre list empty.
			URL url = new URL(this.searchQuery);
			InputStream isRequestUrl = null;
			if (!isCanceled) {
				connection = sendApiRequest(url, false);
			}
			// Stays empty if cancelled before reading, and the parse step is then skipped too.
			String searchResult = ""; //$NON-NLS-1$
			if (!isCanceled) {
				isRequestUrl = connection.getInputStream();
				searchResult = UtilAccessIOStream.readDataFromInputStream(isRequestUrl, "UTF-8"); //$NON-NLS-1$
			}
			if (!isCanceled) {
				parseSearchResult(searchResult);
			}
		} catch (MalformedURLException e) {
			Activator.logException(
				SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_URL, e));
		} catch (IOException e) {
			Activator.logException(SBCoreExceptionManager
				.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_READ_DATA, e));
		} catch (SBCoreException e) {
			Activator.logException(e);
		} finally {
			// Runs on every path, including the logged failures, once a connection has been
			// opened.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void parseSearchResult(String searchResult) {
		try {
			// Text that is not valid JSON makes parseString throw, which is logged as
			// CANT_GET_INFO before anything is added.
			JsonObject jsonRoot = JsonParser.parseString(searchResult).getAsJsonObject();
			if (jsonRoot.has(JSON_KEY_SPECIALBOXES)) {
				JsonArray jsonSpecialBoxes = jsonRoot.getAsJsonArray(JSON_KEY_SPECIALBOXES);
				for (int i = 0; i < jsonSpecialBoxes.size(); i++) {
					// Example: {"specialBoxes":[{"type":"a"},{"x":1}],"searchResults":[{}]} gives
					// ["a","etc"]: boxes without a type are skipped, order follows the array and
					// duplicates are kept.
					JsonObject jsonGenre = jsonSpecialBoxes.get(i).getAsJsonObject();
					JsonElement eleType = jsonGenre.get(JSON_KEY_TYPE);
					if (eleType != null) {
						genres.add(eleType.getAsString());
					}
				}
			}
			if (jsonRoot.has(JSON_KEY_SEARCHRESULTS)) {
				JsonArray jsonSearchResults = jsonRoot.getAsJsonArray(JSON_KEY_SEARCHRESULTS);
				// "etc" is added once no matter how many results there are; an empty array adds
				// nothing.
				if (!jsonSearchResults.isEmpty()) {
					genres.add("etc"); //$NON-NLS-1$
				}
			}
		} catch (JsonParseException e) {
			Activator.logException(SBCoreExceptionManager
				.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_GET_INFO, e));
		}
	}

	/**
	 * Only stops steps not yet started; a request or read already underway runs to its end.
	 */
	public void cancel() {
		this.isCanceled = true;
	}
}
