/*
 * Runs a GET request against a Tornado API URL and turns the UTF-8 JSON reply into a list of typed
 * records. Subclasses supply the URL pieces (name, category, parameters), the JSON root key and
 * the record class. Either execute method follows the same order: clear old results, build the
 * URL, connect, read the body into strApiResult, disconnect, then parse into dataList, which
 * getResult exposes. The progress-aware variant splits 100 units among sending, reading and
 * parsing, and skips the later steps once the monitor is cancelled.
 */
package com.velrator.tools.smartbrowser.api.tornado;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.SBLogger;
import com.velrator.tools.smartbrowser.utils.UtilAccessIOStream;
import com.velrator.tools.smartbrowser.utils.UtilDebugTracing;
import com.velrator.tools.smartbrowser.utils.UtilWebInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

abstract class ApiBase {

    /**
     * Total work units given to each SubMonitor; the step weights below are shares of this 100.
     */
    protected static final int PROGRESS_INIT = 100;

    /**
     * Weights for execute(IProgressMonitor): sending, reading and parsing add up to PROGRESS_INIT
     * (35 + 35 + 30 = 100).
     */
    private static final int SEND_API_REQUEST_WORKED_PERCENT = 35;
    private static final int GET_API_RESULT_WORKED_PERCENT = 35;
    private static final int PARSE_RETURN_VALUE_WORKED_PERCENT = 30;

    /**
     * Weights inside parseReturnValue: building the JSON tree reports 95 of 100 units, and the
     * per-record loop reports its 5 only once, after the loop ends.
     */
    private static final int CONSTRUCT_JSON_OBJECT_WORKED_PERCENT = 95;
    private static final int PARSE_JSON_DATA_WORKED_PERCENT = 5;

    /**
     * Region index handed to TornadoApiUrlMaker each time a URL is built.
     */
    protected int currentRegionIndex;

    /**
     * Raw response body from the latest request. It starts as an empty string and is left
     * unchanged when a cancel comes before the body is read.
     */
    protected String strApiResult;

    /**
     * Parsed records from the latest execute call, one per element of the JSON "Value" array;
     * emptied at the start of each execute.
     */
    private ArrayList<Object> dataList;

    public ApiBase(int regionIndex) {
        currentRegionIndex = regionIndex;
        strApiResult = "";
        dataList = new ArrayList<Object>(20);
	}

    /**
     * Blocking variant without progress reporting. The finally block releases the connection even
     * if reading fails, and it does so before parsing. An exception from the request or read skips
     * parsing altogether.
     */
    protected void execute() throws SBCoreException {
        HttpURLConnection conn = null;
        // Removing every element of the list from itself empties it, so records from a previous
        // call never mix with this one.
        dataList.removeAll(dataList);

        URL apiURL = this.makeApiUrl();
        SBLogger.logURL("Document list", apiURL);
        try {
            conn = this.sendApiRequest(apiURL);
            strApiResult = this.getApiResult(conn);
            UtilDebugTracing.debug("TornadoRequests", String.format("Response-body: %s", strApiResult));
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        this.parseReturnValue(strApiResult);
	}

    /**
     * Same flow as execute(), but reports progress: 35 units after connecting, 35 through the read
     * and 30 through parsing. A cancel after connecting skips the read, so strApiResult keeps its
     * previous value, parsing is skipped and dataList stays empty.
     */
    protected void execute(IProgressMonitor monitor) throws SBCoreException {
        final SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);
        HttpURLConnection connection = null;
        dataList.clear();

        URL apiURL = this.makeApiUrl();
        SBLogger.logURL("Document list", apiURL);
        try {
            progress.subTask(Messages.download_MSG_PROGRESS_SEND_API_REQUEST);
            connection = this.sendApiRequest(apiURL);
            progress.worked(SEND_API_REQUEST_WORKED_PERCENT);

            if (progress.isCanceled() == false) {
                // split gives the stream reader a child monitor worth 35 of the 100 units, so its
                // own reporting is scaled into that share.
                strApiResult = this.getApiResult(connection, progress.split(GET_API_RESULT_WORKED_PERCENT));
                UtilDebugTracing.debug("TornadoRequests", String.format("Response-body: %s", strApiResult));
            }
        } finally {
            if (connection != null) connection.disconnect();
        }

        // Checked again because a cancel may arrive while the body is being read.
        if (!progress.isCanceled()) {
            this.parseReturnValue(strApiResult, progress.split(PARSE_RETURN_VALUE_WORKED_PERCENT));
        }
    }

    protected ArrayList<Object> getResult() {
        return dataList;
    }

    /**
     * Builds the request URL from the three subclass hooks; a string that java.net.URL cannot
     * parse becomes a CANT_GET_INFO SBCoreException.
     */
    protected URL makeApiUrl() throws SBCoreException {
        URL apiURL = null;

        try {
            TornadoApiUrlMaker urlMaker = new TornadoApiUrlMaker(currentRegionIndex);
            String strApiURL = urlMaker.makeTornadoApiURL(this.getApiName(), this.getApiCategory(), this.getApiParams());
            apiURL = new URL(strApiURL);
        } catch (MalformedURLException e) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_INFO, e);
        }

        return apiURL;
    }

    protected abstract String getApiCategory();

    protected abstract String getApiName();

    protected abstract String getApiParams();

    protected HttpURLConnection sendApiRequest(URL apiURL) throws SBCoreException {
        HttpURLConnection conn = connectToHttpURLbyGET(apiURL);
        return conn;
    }

    /**
     * Opens a GET connection that follows redirects, allows no user interaction and uses the
     * configured timeout for both connect and read. Any status other than 200 disconnects and
     * throws HTTP_STATUS_ERR with details such as "404 Not Found". Protocol and I/O failures
     * become CANT_CONNECT_HTTP. On success the caller owns the open connection and must disconnect
     * it.
     */
    private HttpURLConnection connectToHttpURLbyGET(URL url) throws SBCoreException {
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(UtilWebInfo.getHttpTimeoutValue());
            conn.setReadTimeout(UtilWebInfo.getHttpTimeoutValue());
            conn.setRequestProperty("User-Agent", "SmartBrowser (e2studio)");

            // Request headers are logged before connect(), because HttpURLConnection no longer
            // allows getRequestProperties once connected.
            UtilDebugTracing.debug("TornadoRequests", String.format("Connection: %s %s", conn.getRequestMethod(), conn.getURL()));
            UtilDebugTracing.debug("TornadoRequests", String.format("Request-header: %s", conn.getRequestProperties()));

            conn.connect();
            UtilDebugTracing.debug("TornadoRequests", String.format("Response-header: %s", conn.getHeaderFields()));

            int httpStatusCode = conn.getResponseCode();
            String httpResponseMessage = conn.getResponseMessage();

            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                conn.disconnect();

                String details = String.format("%d %s", httpStatusCode, httpResponseMessage);
                throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.HTTP_STATUS_ERR, null, details);
            }
        }
        catch (ProtocolException e) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_CONNECT_HTTP, e);
        }
        catch (IOException e) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_CONNECT_HTTP, e);
        }

        return conn;
    }

    /**
     * Reads the whole body as UTF-8 with no progress reporting; both stream-utility and I/O
     * failures are rewrapped as CANT_GET_INFO.
     */
    private String getApiResult(HttpURLConnection conn) throws SBCoreException {
        String strResult = null;
        try {
            InputStream in = conn.getInputStream();
            strResult = UtilAccessIOStream.readDataFromInputStream(in, "UTF-8");
        }
        catch (SBCoreException e) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_INFO, e);
        }
        catch (IOException e) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_INFO, e);
        }

        return strResult;
    }

    /**
     * Progress-aware read, used by execute(IProgressMonitor) and by subclasses; the monitor goes
     * to the stream reader, and failures are rewrapped as CANT_GET_INFO.
     */
    protected String getApiResult(HttpURLConnection connection, IProgressMonitor monitor) throws SBCoreException {
        String result = null;

        try {
            InputStream input = connection.getInputStream();
            result = UtilAccessIOStream.readDataFromInputStream(input, "UTF-8", monitor);
        } catch (SBCoreException | IOException e) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_INFO, e);
        }

        return result;
    }

    /**
     * Passes a NullProgressMonitor so the progress-less path shares the parsing code.
     */
    private void parseReturnValue(String strResult) throws SBCoreException {
        parseReturnValue(strResult, new NullProgressMonitor());
    }

    /**
     * Expects a JSON object whose root member holds a "Key" array, whose first element names the
     * columns, and a "Value" array of records keyed the same way. Only JsonParseException is
     * converted to CANT_GET_INFO. A cancel in the loop leaves the records parsed so far in
     * dataList.
     */
    private void parseReturnValue(String result, IProgressMonitor monitor) throws SBCoreException {
        SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);

        try {
            progress.subTask(Messages.download_MSG_PROGRESS_CONSTRUCT_JSON_OBJECT);
            JsonObject jsonReturn = JsonParser.parseString(result).getAsJsonObject();
            progress.worked(CONSTRUCT_JSON_OBJECT_WORKED_PERCENT);

            // When the subclass root key is absent, the same Key/Value layout is read from the
            // "error" member, so getValueCount can inspect an error reply.
            JsonObject jsonRoot = jsonReturn.getAsJsonObject(this.getJsonRootKey());

            if (jsonRoot == null || jsonRoot.isJsonNull()) {
                jsonRoot = jsonReturn.getAsJsonObject("error");
            }

            JsonObject jsonKey = jsonRoot.getAsJsonArray("Key").get(0).getAsJsonObject();
            JsonArray jsonValues = jsonRoot.getAsJsonArray("Value");

            int valueCount = getValueCount(jsonKey, jsonValues);

            // One Gson instance is reused for all records; field mapping comes from the
            // annotations on the getType() class.
            Gson gson = new Gson();

            for (int i=0; i < valueCount; i++) {
                // Stopping here keeps the records already added.
                if (progress.isCanceled()) break;

                progress.subTask(String.format(Messages.download_MSG_PROGRESS_PARSE_JSON_DATA, i+1, valueCount));
                JsonObject jsonValue = jsonValues.get(i).getAsJsonObject();
                Object data = gson.fromJson(jsonValue, this.getType());
                dataList.add(data);
            }   // for

            progress.worked(PARSE_JSON_DATA_WORKED_PERCENT);
        }
        catch (JsonParseException e) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_INFO, e);
        }
    }

    /**
     * Returns the size of the Value array, except for a lone message record. If key column "1" is
     * "message" and the single value's "1" is "No result", the count is 0, meaning an empty result
     * rather than an error. Any other lone message throws CANT_GET_INFO. With two or more records,
     * the array size is returned even when column 1 is "message".
     */
    private int getValueCount(JsonObject jsonKey, JsonArray jsonValues) throws SBCoreException {
        int valueCount = jsonValues.size();

        JsonElement eleMsg = jsonKey.get("1");
        String key = (eleMsg != null) ? eleMsg.getAsString() : null;

        if ((valueCount == 1) && ("message".equals(key))) {
            JsonObject jsonValue = jsonValues.get(0).getAsJsonObject();

            JsonElement eleValue = jsonValue.get("1");
            String value = (eleValue != null) ? eleValue.getAsString() : null;

            if ("No result".equals(value)) {
                valueCount = 0;
            } else {
                throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_INFO, null);
            }
        }

        return valueCount;
    }

    /**
     * Class that Gson instantiates for each Value element.
     */
    protected abstract Class<?> getType();

    /**
     * Name of the top-level JSON member that holds Key and Value.
     */
    protected abstract String getJsonRootKey();

    @Deprecated(since="2.2", forRemoval=true)
    protected abstract Class getDataClass();

    @Deprecated(since="2.2", forRemoval=true)
    protected Map createClassMap() {
        return null;
    }

}
