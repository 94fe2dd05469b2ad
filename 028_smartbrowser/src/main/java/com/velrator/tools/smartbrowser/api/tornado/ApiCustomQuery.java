/*
 * Sends a GET to a caller-given path and query string, and keeps the raw response body for the
 * caller instead of parsing it into records. The public execute stores both parts, then the
 * overriding execute(IProgressMonitor) builds the URL from them and splits progress 50/50 between
 * connecting and reading. The ApiBase parsing and URL hooks return empty strings or null, because
 * the overriding execute never calls the parser or the base URL builder.
 */
package com.velrator.tools.smartbrowser.api.tornado;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.utils.UtilDebugTracing;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ApiCustomQuery extends ApiBase {

    private static final int SEND_API_REQUEST_WORKED_PERCENT = 50;
    private static final int GET_API_RESULT_WORKED_PERCENT = 50;

    /**
     * Assigned by the public execute before the URL is built; makeApiUrl reads them, so they must
     * be set first.
     */
    private String searchPath;
    private String searchParameters;

    public ApiCustomQuery(int regionIndex) {
        super(regionIndex);
    }

    public void execute(String searchPath, String searchParameters, IProgressMonitor monitor) throws SBCoreException {
        this.searchPath = searchPath;
        this.searchParameters = searchParameters;

        this.execute(monitor);
    }

    /**
     * Raw body of the last completed request. It is empty before any request and unchanged when a
     * cancel comes before reading.
     */
    public String getApiResult() {
        return strApiResult;
    }

    /**
     * Unlike the base version, this neither clears dataList nor calls parseReturnValue; the body
     * is only stored. A cancel after connecting skips the read, and the connection is always
     * released in finally.
     */
    @Override
    protected void execute(IProgressMonitor monitor) throws SBCoreException {
        final SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);
        HttpURLConnection connection = null;

        URL apiURL = this.makeApiUrl();
        try {
            progress.subTask(Messages.download_MSG_PROGRESS_SEND_API_REQUEST);
            connection = super.sendApiRequest(apiURL);
            progress.worked(SEND_API_REQUEST_WORKED_PERCENT);

            if (progress.isCanceled() == false) {
                strApiResult = super.getApiResult(connection, progress.split(GET_API_RESULT_WORKED_PERCENT));
                UtilDebugTracing.debug("TornadoRequests", String.format("Response-body: %s", strApiResult));
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Uses the two-argument TornadoApiUrlMaker call with the stored path and parameters instead of
     * the name, category and params hooks.
     */
    @Override
    protected URL makeApiUrl() throws SBCoreException {
        URL apiURL = null;

        try {
            TornadoApiUrlMaker urlMaker = new TornadoApiUrlMaker(currentRegionIndex);
            String strApiURL = urlMaker.makeTornadoApiURL(searchPath, searchParameters);
            apiURL = new URL(strApiURL);
        } catch (MalformedURLException e) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_INFO, e);
        }

        return apiURL;
    }

    @Override
    protected String getApiCategory() {
        return "";
    }

    @Override
    protected String getApiName() {
        return "";
    }

    @Override
    protected String getApiParams() {
        return "";
    }

    @Override
    protected String getJsonRootKey() {
        return "";
    }

    @Override
    protected Class<?> getType() {
        return null;
    }

    @Override
    @Deprecated(since="2.2", forRemoval=true)
    protected Class getDataClass() {
        return null;
    }

}
