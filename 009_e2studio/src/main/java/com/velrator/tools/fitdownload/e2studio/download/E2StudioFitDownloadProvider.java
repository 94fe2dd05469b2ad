/*
 * Supplies FIT module lists and downloads for RX parts to the module download framework.
 * downloadModulesList refills the shared FitDowloadList from the download service and turns each
 * document into a ModuleItemModel. downloadModules then maps the chosen items back onto those
 * documents, fetches each sample-code zip into a Downloaded subfolder unless it is already there,
 * and unpacks the FITModules entries into the chosen folder. Items that match nothing in the list
 * get a freshly built document. Errors and cancellation reach the caller wrapped in
 * InvocationTargetException, while extraction errors are only logged.
 */
package com.velrator.tools.fitdownload.e2studio.download;

import com.velrator.tools.fitdownload.e2studio.BundleUtils;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.moduledownload.core.utils.ModuleDownloadPathUtility;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.support.FitSupport;
import com.velrator.tools.smartbrowser.ui.dialogs.Prompt;
import com.velrator.tools.smartbrowser.utils.UtilDocInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

public class E2StudioFitDownloadProvider  implements IModuleDownloadProvider {

    private static final String STRING_LABEL_PROGRESS_LABEL = Messages.RXC_PG_DownloadBinFilesWithProgress_Label;
    private static final String STRING_LABEL_PROGRESS_SUBTASK = Messages.RXC_PG_DownloadBinFilesWithProgress_Task;

    private static final String STRING_LABEL_PROGRESS_EXTRACT = Messages.RXC_PG_DownloadBinFilesWithProgress_Extracting;
    private static final String FIT_MODULE = "FITModules";
    private static final String DOWNLOAD_FOLDER = "Downloaded";
    /**
     * Shared by both download methods: downloadModulesList fills it and findDocument searches it.
     */
    private FitDowloadList fFitDownloadList = new FitDowloadList();
    private FitSupport fFitSupport = new FitSupport();


    @Override
    public List<ModuleItemModel> downloadModulesList(String partNo, IProgressMonitor pm) throws InvocationTargetException {
        List<ModuleItemModel> list = new ArrayList<ModuleItemModel>();
        try {
            // The family is fixed to RX, and the previous contents are replaced by the new result.
            fFitDownloadList.updateDocumentList(pm, partNo, "RX");
            // index records each item's position in the result, so the third document gets index
            // 2.
            int index = 0;
            for (FitDownloadDocument doc : fFitDownloadList.getFitDocumentList()) {
                list.add(new ModuleItemModel(doc.getTitle(), doc.getDocumentNo(), doc.getRevisionNo(), doc.getIssueDate(),
                        doc.getSampleCodeZipURL(), doc.getFunctionInfoList(), index));
                index++;
            }

        } catch (SBCoreException | InterruptedException e) {
           throw new InvocationTargetException(e);
        }
        return list;
    }

    @Override
    public void downloadModules(String partNo, String ofolderName, List<ModuleItemModel> list, IProgressMonitor pm) throws InvocationTargetException {

        List<Document> filesToBeDownload = new ArrayList<Document>();
        List<File> filesToBeExtracted = new ArrayList<File>();
        for (ModuleItemModel item : list) {

            // findDocument never returns null, because it builds a document from the item when no
            // list entry matches, so every item is queued.
            FitDownloadDocument doc = findDocument(item);
            if (doc != null) {
                // The zip path is ofolderName/Downloaded/<sample-code zip name>, and that same
                // path is opened again for extraction.
                String fileName = new Path(ofolderName).append(DOWNLOAD_FOLDER).append(UtilDocInfo.getSampleCodeZipFileName(doc))
                        .toOSString();
                filesToBeExtracted.add(new File(fileName));
                filesToBeDownload.add(doc);
            }
        }
        // Each file gets two units, one for the download and one for the extraction, so three
        // files give six units.
        SubMonitor subMonitor = SubMonitor.convert(pm, STRING_LABEL_PROGRESS_LABEL, filesToBeExtracted.size() * 2);
        // Cancellation raised by split is rethrown as an InterruptedException wrapped in
        // InvocationTargetException, the same form an interrupted download takes.
        try {
            // first, download zip-files from target server
            for (int i = 0; i < filesToBeExtracted.size(); i++) {
                File extractionFile = filesToBeExtracted.get(i);
                Document targetDocument = filesToBeDownload.get(i);
                // A zip already at that path is reused as a cache, so its download unit is
                // consumed without fetching anything.
                if (extractionFile.exists()) {
                    subMonitor.worked(1);
                } else {
                    subMonitor.subTask(String.format(STRING_LABEL_PROGRESS_SUBTASK, extractionFile.getName()));
                    // split(1) hands one unit to the download and throws
                    // OperationCanceledException if the monitor has been cancelled.
                    fFitSupport.downloadFitModule2(subMonitor.split(1), targetDocument, extractionFile.getAbsolutePath(),
                            partNo);
                }

                targetDocument.setIsReaded(true);
                // extractFolder logs extraction failures itself, so the loop goes on with the next
                // file.
                extractFolder(subMonitor.split(1), extractionFile.getAbsolutePath(), ofolderName);
            }

        } catch (OperationCanceledException e){
            // wrap in InterruptedException
            throw new InvocationTargetException(new InterruptedException(e.getMessage()));
        }catch (InterruptedException e) {
            throw new InvocationTargetException(e);
        } catch (SBCoreException e) {
            // Credential and account errors get a status code with bit 0x10000 set over the
            // exception's error code (code 5 becomes 0x10005), and the
            // E2StudioInvalidCredentialInfo text is appended after a blank line.
            if (SBCoreException.SBCoreExceptionType.INVALID_CREDENTIAL_INFO  == e.getExceptionType()
                    || SBCoreException.SBCoreExceptionType.INVALID_MYRENESAS_ACCOUNT  == e.getExceptionType() ) {
                throw new InvocationTargetException(new CoreException(new Status(IStatus.ERROR,
                        BundleUtils.PLUGIN_ID, 0x10000 | e.getExceptionType().getErrorCode(), e
                                .getMessage()
                                + "\n\n"
                                + Messages.E2StudioInvalidCredentialInfo, e)));
            } else {
                throw new InvocationTargetException(e);
            }
        }
    }


    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public boolean isCachable() {
        return true;
    }

    @Override
    public String getRegion() {
        // Reads the Setting.Region preference from the smart browser Activator's store; an unset
        // key yields the store's default value.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        return store.getString("Setting.Region");
    }

    private FitDownloadDocument findDocument(ModuleItemModel item) {

        for (FitDownloadDocument doc : fFitDownloadList.getFitDocumentList()) {
            // A document matches only when document number, revision, issue date and title are all
            // equal; the zip URL and function info are not compared.
            if (item.getDocumentNo().equals(doc.getDocumentNo())
                    && item.getRev().equals(doc.getRevisionNo())
                    && item.getIssueDate().equals(doc.getIssueDate())
                    && item.getTitle().equals(doc.getTitle())) {
                return doc;
            }
        }

        // Fallback when no entry matches: a DTYPE_AN document is rebuilt from the item's own
        // fields, without function info.
        FitDownloadDocument doc = new FitDownloadDocument(Document.DocumentType.DTYPE_AN);
        doc.getDocument().setDocumentNo(item.getDocumentNo());
        doc.getDocument().setRevisionNo(item.getRev());
        doc.getDocument().setIssueDate(item.getIssueDate());
        doc.getDocument().setTitle(item.getTitle());
        doc.getDocument().setSampleCodeZipURL(item.getSampleCodeZipUrl());
        //set region from the region setting
        Prompt prompt = new Prompt();
        // The region comes from the region setting read through Prompt, because the item carries
        // no region.
        int defaultRegionId = prompt.isCheckRegionSetting();
        Region defaultRegion = RegionManager.getRegionData(defaultRegionId);
        doc.getDocument().setRegion(defaultRegion);

        return doc;

    }


    /**
     * extract downloaded file information
     * @param pm
     * @param zipFile
     * @param selectedFolder
     */
    private void extractFolder(IProgressMonitor pm, String zipFile, String selectedFolder) {
        // Any failure, including a missing or unreadable zip, is logged and swallowed;
        // try-with-resources closes the ZipFile.
        try {
            File zipCompressFile = new File(zipFile);
            try (ZipFile zipfile = new ZipFile(zipCompressFile)) {
                extractZip(pm, zipfile, selectedFolder);
            }
        } catch (Exception e) {
            BundleUtils.logException(e);

        }

    }

    /**
     *
     * @param pm
     * @param zipfile
     * @param selectedFolder
     */
    private void extractZip(IProgressMonitor pm, ZipFile zipfile, String selectedFolder) {
        ZipEntry entry;
        int size;
        int BUFFER = 2048;
        // mkdir creates only the last folder level; each entry's parent folders are created later
        // with mkdirs.
        File tempFile = new File(selectedFolder);
        tempFile.mkdir();
        Enumeration<? extends ZipEntry> zipFileEntries = zipfile.entries();
        // One unit per zip entry, skipped entries included, so every path through the loop must
        // consume exactly one unit.
        SubMonitor subMonitor = SubMonitor.convert(pm, zipfile.size());
        while (zipFileEntries.hasMoreElements()) {
            entry = zipFileEntries.nextElement();
            String entryName = entry.getName();
            // Only files under a FITModules folder are extracted; directories and all other
            // entries are skipped.
            if (!entry.isDirectory() &&  entryName.contains(FIT_MODULE)) {
                // Strips everything up to and including the last FITModules plus one separator.
                // For sample/FITModules/r_bsp.zip this gives 7 + 10 + 1 = 18, which leaves
                // r_bsp.zip.
                int fitModuleIndex = entryName.lastIndexOf(FIT_MODULE) + FIT_MODULE.length() + 1;
                entryName = entryName.substring(fitModuleIndex);
                subMonitor.subTask(String.format(STRING_LABEL_PROGRESS_EXTRACT, entryName));
                File destFile;
                // blockedlist.xml goes to the FITModules folder of the shared download area
                // instead of the chosen folder, and it skips the containment check.
                if("blockedlist.xml".equalsIgnoreCase(entryName)){
                    destFile = ModuleDownloadPathUtility.getDownloadAreaPath().append("FITModules").append(entryName).toFile();
                } else {
                    destFile = new File(selectedFolder, entryName);
                    // Entries whose resolved path lies outside the target folder are skipped. The
                    // tick here stands in for the tick after the if-block, which continue
                    // bypasses.
                    if (!isInsideFolder(tempFile, destFile)) {
                        subMonitor.split(1);
                        continue;
                    }
                }
                File destinationParent = destFile.getParentFile();
                destinationParent.mkdirs();
                byte data[] = new byte[BUFFER];
                // Copies in 2048-byte chunks; an error is logged for that entry only, and
                // extraction goes on with the next entry.
                try (BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER)) {
                    while ((size = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, size);
                    }
                    dest.flush();
                } catch (Exception e) {
                    BundleUtils.logException(e);
                }
            }
            subMonitor.split(1);
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // Canonical paths resolve .. segments and symbolic links before the comparison.
            String base = folder.getCanonicalPath();
            // The trailing separator keeps a sibling such as /out2 from passing as inside /out.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            BundleUtils.logException(e);
            return false;
        }
    }
}
