package com.velrator.tools.smartbrowser.support;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.ui.dialogs.Prompt;
import com.velrator.tools.smartbrowser.ui.view.DownloadBinFileController;
import com.velrator.tools.smartbrowser.utils.UtilDocInfo;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adds a download that reports progress to an IProgressMonitor through DownloadBinFileController.
 */
class FitSupportV120 extends FitSupportV110
{
    public FitSupportV120()
    {
        return;
    }

    /**
     * Download FIT module(ZIP).
     * <p>
     * Specify an email address and password before executing the method.<br>
     * This plug-in saves the e-mail address and password. If it is blank, call {@link #promptMyVelratorSetting(Shell)} method).
     * </p>
     * @param doc
     *            Document Information.<br>
     *            The ViewType of the document information requires "List".
     * @param zipFilePath
     *            Path of ZIP file to be downloaded.<br>
     *            The specified path is truncated when the file exists.
     * @throws SBCoreException
     *             File access failure
     * @deprecated use {@link #downloadFitModule(IProgressMonitor, Document, String)}.
     */
    @Override
    @Deprecated
    public void downloadFitModule(Document doc, String zipFilePath)
        throws SBCoreException
    {
        // Delegates unchanged to the V110 download, which reports no progress.
        super.downloadFitModule(doc, zipFilePath);
    }

    public void downloadFitModule(IProgressMonitor monitor, Document doc, String zipFilePath)
        throws SBCoreException, InterruptedException
    {
        // A null device name gives the same agent string as the deprecated overload.
        String strAgent = getAgent(null);
        downloadFitModuleWithAgent(monitor, doc, zipFilePath, strAgent);
    }

    /**
     * This is an overload and not an override of the V110 method, because its parameters differ.
     */
    protected void downloadFitModuleWithAgent(IProgressMonitor monitor, Document doc, String zipFilePath, String strAgent)
        throws SBCoreException, InterruptedException
    {
        // Unlike the V110 path, the monitor is required here too. A null monitor throws
        // INVALID_ARGUMENT.
        if ((monitor == null) || (doc == null) || (zipFilePath == null))
        {
            throw (SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_ARGUMENT, null));
        }

        Prompt prompt = new Prompt();

        if (prompt.isCheckMyVelratorSetting() == false)
        {
            throw (SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.UNKNOWN_MYRENESAS_ACCOUNT, null));
        }

        URL zipURL = UtilDocInfo.getSampleCodeZipUrl(doc, strAgent);
        File zipFile = new File(zipFilePath);
        DownloadBinFileController dbfc = new DownloadBinFileController();
        // The controller reports progress to the monitor. Its InterruptedException is passed on to
        // the caller.
        dbfc.donwloadBinFile(monitor, zipURL, zipFile);

        return;
    }
}
