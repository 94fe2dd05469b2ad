package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.api.downloadfile.ApiDownloadBinaryFileDevided;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *
 * The Controller which will be used in DownloadBinFileWithProgress
 *
 */
public class DownloadBinFileController {

	private static final String STRING_LABEL_PROGRESS_TITLE = 
			Messages.ui_view_DownloadBinFileWithProgress_STRING_LABEL_PROGRESS_TITLE;
	private static final String STRING_LABEL_PROGRESS_SUBTASK1 = 
			Messages.ui_view_DownloadBinFileWithProgress_STRING_LABEL_PROGRESS_SUBTASK1;
	private static final String STRING_LABEL_PROGRESS_SUBTASK2 = 
			Messages.ui_view_DownloadBinFileWithProgress_STRING_LABEL_PROGRESS_SUBTASK2;
	private static final String STRING_FORMAT_PROGRESS_FILENAME = 
			"(%s)";
	private static final String STRING_FORMAT_PROGRESS_FILENAME_FSIZE = 
			"(%s : %d KB)";
	private static final String STRING_FORMAT_PROGRESS_FILENAME_DLSIZE_FSIZE = 
			"(%s : %d KB / %d KB)";

	private ApiDownloadBinaryFileDevided apiDownloadBinFile = null;

	/**
	 * Download binary file
	 * @param monitor Progress monitor
	 * @param binaryFileURL binary file URL to be downloaded
	 * @param binaryFileLocalPath local file path for binary file to be downloaded
	 * @throws SBCoreException
	 * @throws InterruptedException
	 */
	public void donwloadBinFile(IProgressMonitor monitor, URL binaryFileURL, File binaryFileLocalPath) throws SBCoreException, InterruptedException {

        // Set only on cancel or on SBCoreException. The finally block reads it to decide whether
        // the partly written local file is deleted.
        boolean isOccuredException = false;
        try {
            // Get download file size
            int downloadFileSize = ApiDownloadBinaryFileDevided.getFileSize(binaryFileURL);

            // Set progress bar
            int count = (1*20 + 100);   // file info: 20, download file: 100 (percentage of file size)
            // A size of zero or less means the size is unknown. The bar is then indeterminate, and
            // the download loop reports no percentages.
            if (downloadFileSize <= 0) {
                 count = IProgressMonitor.UNKNOWN;
            }
            monitor.beginTask(STRING_LABEL_PROGRESS_TITLE, count);
            int binSizeTotal = 0;   // total length of bin file
            String strFileName      = binaryFileLocalPath.getName();

            // The 20 file-info units are reported even when the task is UNKNOWN, so the later
            // counts stay offset by 20.
            monitor.worked(1*20);
            if (downloadFileSize > 0) {
                monitor.subTask(STRING_LABEL_PROGRESS_SUBTASK1 + String.format(STRING_FORMAT_PROGRESS_FILENAME_FSIZE, strFileName, downloadFileSize/1024));
            }
            else {
                monitor.subTask(STRING_LABEL_PROGRESS_SUBTASK1 + String.format(STRING_FORMAT_PROGRESS_FILENAME, strFileName));
            }

            // Begin seperated file Download
            downloadBinFileBegin(binaryFileURL, binaryFileLocalPath);

            // Download file
            int passedTaskCount = 0;
            // The loop ends only when the end of data (-1) is reached, on cancel, or on an
            // exception.
            for (int i=0; true; i++) {
                if (monitor.isCanceled()) {
                    // If the user cancels, the process should be stopped at the earliest.
                    isOccuredException = true;
                    // This is thrown inside the try, so the finally block still ends the download
                    // and removes the incomplete file.
                    throw new InterruptedException("Cancel has been requested.");
                }

                // Download File
                if (downloadFileSize > 0) {
                    // Sizes are shown in KB using integer division. For example, 1536 bytes shows
                    // as 1 KB.
                    monitor.subTask(STRING_LABEL_PROGRESS_SUBTASK2 + String.format(STRING_FORMAT_PROGRESS_FILENAME_DLSIZE_FSIZE, strFileName, binSizeTotal/1024, downloadFileSize/1024));
                }
                else {
                    monitor.subTask(STRING_LABEL_PROGRESS_SUBTASK2 + String.format(STRING_FORMAT_PROGRESS_FILENAME_FSIZE, strFileName, binSizeTotal/1024));
                }

                // Download next block of data
                int len = downloadBinFileNext();
                // The -1 end marker is checked before adding, so it never reduces binSizeTotal.
                if (len == -1) {
                    break;
                }
                binSizeTotal = binSizeTotal + len;

                // update progress bar
                if (downloadFileSize > 0) {
                	// This is the cumulative percent. For example, 524288 of 2097152 bytes gives
                	// 25. worked() takes increments, so only the gain over passedTaskCount is
                	// reported.
                	int dlTaskCount = (int)((long)binSizeTotal*100/downloadFileSize);
                    // If the percent has not grown by a whole unit, worked() is not called with
                    // zero.
                    if (dlTaskCount - passedTaskCount > 0) {
                        monitor.worked(dlTaskCount - passedTaskCount);
                        passedTaskCount = dlTaskCount;
                    }
                }
            } // for
        }
        catch (SBCoreException e) {
            // Marks the failure so the file is deleted, then rethrows the same exception
            // unchanged.
            isOccuredException = true;
            throw e;
        }
        finally {

            // End of seperated file Download
            downloadBinFileEnd();

            // Exception Handling
            if (isOccuredException) {
                // Delete a downloading file which can't complete downloading.
                if (binaryFileLocalPath.isFile() == true) {
                    // Only an existing regular file is removed. The result of delete() is not
                    // checked.
                    binaryFileLocalPath.delete();
                }
            }

            // ProgressMonitor Completion of processing
            monitor.done();
        }
	}

	/**
	 * A controller holds at most one transfer. Any earlier transfer is ended before it is
	 * replaced.
	 */
	private void downloadBinFileBegin(URL fileURL, File filePath) throws SBCoreException {
		if (apiDownloadBinFile != null) {
			// End previous downloading process
			downloadBinFileEnd();
		}
		apiDownloadBinFile = new ApiDownloadBinaryFileDevided(fileURL, filePath);
		apiDownloadBinFile.executeBegin();
	}

	/**
	 * Fails with CANT_DOWNLOAD_FILE if it is called before begin or after end.
	 */
	private int downloadBinFileNext() throws SBCoreException {
		if (apiDownloadBinFile == null) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_DOWNLOAD_FILE, null);
		}

		// Download next block of data
		return apiDownloadBinFile.executeNext();
	}

	/**
	 * A second call does nothing, because the field is cleared after the first one.
	 */
	private void downloadBinFileEnd()
	{
		if (apiDownloadBinFile != null) {
			// End downloading process
			apiDownloadBinFile.executeEnd();
		}
		apiDownloadBinFile = null;
	}
}
