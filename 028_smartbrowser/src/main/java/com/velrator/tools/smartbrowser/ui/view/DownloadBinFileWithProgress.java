package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Messages;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 *
 * A class to download an binary file
 *
 */
public class DownloadBinFileWithProgress extends Job {

    /**
     * A constructor of class DownloadBinFileWithProgress
     * @param fileURL
     * 	: an URL of a file to be downloaded
     * @param fileLocalPath
     * 	: a local file path of a file to be downloaded
     */
    public DownloadBinFileWithProgress(URL fileURL, File fileLocalPath) {
        super(Messages.ui_view_DownloadBinFileWithProgress_STRING_JOB_NAME);
        this.binaryFileURL = fileURL;
        this.binaryFileLocalPath = fileLocalPath;
        this.isStarted = false;
    }

    /**
     * A function to get occured exception instance
     * @return Occured exception instance
     * 	: null means that no exception occured.
     */
    public Exception getException() {
        return exception;
    }

    /**
     * A function to get status of the job
     * Once run(IProgressMonitor) has been called, it will return true until the
     * object will be deleted.
     * @return true : the job has started, false: the job didn't execute yet
     */
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Inherit: Executing run method of job
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // Set before any work, so it stays true even when the download fails. Nothing resets it.
        isStarted = true;
        try {
            // Download a binary file
            DownloadBinFileController dbfc = new DownloadBinFileController();
            dbfc.donwloadBinFile(monitor, binaryFileURL, binaryFileLocalPath);
        }
        catch (Exception e) {
            // Every exception, including the InterruptedException raised on cancel, is kept for
            // getException() instead of being returned as a status.
            exception = e;
        }
        finally {
            // ProgressMonitor Processing completed
            monitor.done();
        }
        // The job always reports OK. Callers learn of failure or cancel only through
        // getException().
        return Status.OK_STATUS;
    }

    private URL binaryFileURL;                       // url of binary file
    private File binaryFileLocalPath; // local path of downloading binary file
    private Exception exception;    // occured exception instance
    private boolean isStarted;      // executed or not
}
