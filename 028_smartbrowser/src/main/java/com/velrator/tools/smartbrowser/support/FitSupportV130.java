package com.velrator.tools.smartbrowser.support;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adds the downloadFitModule2 variants, which tag the agent string with a device name.
 */
public class FitSupportV130 extends FitSupportV120
{
    /**
     * Download FIT module(ZIP).
     * <p>
     * Specify an email address and password before executing the method.<br>
     * This plug-in saves the e-mail address and password. If it is blank, call {@link #promptMyVelratorSetting(Shell)} method).
     * </p>
     * @param monitor
     *            Progress monitor.
     * @param doc
     *            Document Information.<br>
     *            The ViewType of the document information requires "List".
     * @param zipFilePath
     *            Path of ZIP file to be downloaded.<br>
     *            The specified path is truncated when the file exists.
     * @throws SBCoreException
     *             File access failure
     * @throws InterruptedException
     *             Cancel the process.
     * @deprecated use {@link #downloadFitModule2(IProgressMonitor, Document, String, String)}.
     */
    @Override
    @Deprecated
    public void downloadFitModule(IProgressMonitor monitor, Document doc, String zipFilePath)
        throws SBCoreException, InterruptedException
    {
        // Delegates to V120, which uses the agent without a device name.
        super.downloadFitModule(monitor, doc, zipFilePath);
    }

    /**
     * Download FIT module(ZIP).
     * <p>
     * Specify an email address and password before executing the method.<br>
     * This plug-in saves the e-mail address and password. If it is blank, call {@link #promptMyVelratorSetting(Shell)} method).
     * </p>
     * @param monitor
     *            Progress monitor.
     * @param doc
     *            Document Information.<br>
     *            The ViewType of the document information requires "List".
     * @param zipFilePath
     *            Path of ZIP file to be downloaded.<br>
     *            The specified path is truncated when the file exists.
     * @param partNo
     *            Device name appended to the agent as "_" + partNo.<br>
     *            If it is null or blank, the agent is left unchanged.
     * @throws SBCoreException
     *             File access failure
     * @throws InterruptedException
     *             Cancel the process.
     */
    public void downloadFitModule2(IProgressMonitor monitor, Document doc, String zipFilePath, String partNo)
        throws SBCoreException, InterruptedException
    {
        // partNo is passed to getAgent unchanged and, unlike in getFitDocumentList, is not cut at
        // "x" or "_". For example, "R5F563L7MDDFQ#30" gives the agent followed by
        // "_R5F563L7MDDFQ#30".
        String strAgent = getAgent(partNo);
        // This goes to the V120 monitor overload, so the monitor must not be null.
        downloadFitModuleWithAgent(monitor, doc, zipFilePath, strAgent);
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
     * @deprecated use {@link #downloadFitModule2(Document, String, String)}.
     */
    @Override
    @Deprecated
    public void downloadFitModule(Document doc, String zipFilePath)
        throws SBCoreException
    {
        // Passes through V120 to the V110 download without a device name.
        super.downloadFitModule(doc, zipFilePath);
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
     * @param partNo
     *            Device name appended to the agent as "_" + partNo.<br>
     *            If it is null or blank, the agent is left unchanged.
     * @throws SBCoreException
     *             File access failure
     */
    public void downloadFitModule2(Document doc, String zipFilePath, String partNo)
        throws SBCoreException
    {
        // Same agent tagging as the monitor variant.
        String strAgent = getAgent(partNo);
        // This goes to the V110 overload, which downloads through ApiDownloadBinaryFile without
        // progress reporting.
        downloadFitModuleWithAgent(doc, zipFilePath, strAgent);
    }
}
