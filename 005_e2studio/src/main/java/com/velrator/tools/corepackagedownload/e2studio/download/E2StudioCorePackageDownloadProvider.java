/*
 * Lists and downloads core packages for one device family. downloadModulesList asks the download
 * service for application-note documents and keeps only sample-code documents tagged as core
 * packages, numbering them in order. downloadModules rebuilds a document from each selected model
 * and downloads its zip into a Downloaded subfolder of the target path unless a file with that
 * name is already there. It then unpacks only the entries under /sc_drivers/ into the target path.
 * Each model gets two progress units, one for download and one for extraction, and every failure
 * reaches the caller wrapped in InvocationTargetException.
 */
package com.velrator.tools.corepackagedownload.e2studio.download;

import com.velrator.tools.corepackagedownload.e2studio.BundleUtils;
import com.velrator.tools.corepackagedownload.e2studio.Messages;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.support.FitSupport;
import com.velrator.tools.smartbrowser.ui.dialogs.Prompt;
import com.velrator.tools.smartbrowser.utils.UtilDocInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 *
 * Core Package download provider
 *
 */
public class E2StudioCorePackageDownloadProvider implements IModuleDownloadProvider {

    private static final String CORE_PACKAGES = "/sc_drivers/"; //$NON-NLS-1$

    private static final String DOWNLOAD_FOLDER = "Downloaded"; //$NON-NLS-1$

    private static final String CORE_PACKAGE_INFO = "Core Package"; //$NON-NLS-1$

    /**
     * Set once by the constructor and sent with every list request, so one provider only ever
     * lists documents for this family.
     */
    private final String fDeviceFamily;

    /**
     * Constructor
     * @param deviceFamily device family
     */
    public E2StudioCorePackageDownloadProvider(String deviceFamily) {
        fDeviceFamily = deviceFamily;
    }

    /**
     * @see com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider#downloadModulesList(String, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public List<ModuleItemModel> downloadModulesList(String device, IProgressMonitor pm) throws InvocationTargetException {

        List<ModuleItemModel> list = new ArrayList<>();

        // The service result is cast unchecked to a list of Document, so every element must really
        // be a Document or the loop throws ClassCastException.
        List<Document> documents =
                (List) BundleUtils.getDownloadService().getDocumentList(Document.DocumentType.DTYPE_AN.name(), device, fDeviceFamily, pm);
        // index counts only kept documents: with five documents of which the 2nd and 4th qualify,
        // those two get indexes 0 and 1.
        int index = 0;
        for (Document document : documents) {
            if (isCorePackageDocument(document)) {
                list.add(new ModuleItemModel(document.getTitle(), document.getDocumentNo(), document
                        .getRevisionNo(), document.getIssueDate(), document.getSampleCodeZipURL(), index++));
            }
        }

        return list;
    }


    @Override
    public void downloadModules(String device, String path, List<ModuleItemModel> models, IProgressMonitor pm)
            throws InvocationTargetException {
        // documents and sampleCodes are parallel lists, and entry i of each belongs to the same
        // model; the second loop relies on this pairing.
        List<Document> documents = new ArrayList<>();
        List<File> sampleCodes = new ArrayList<>();
        FitSupport fitSupport = new FitSupport();

        for (ModuleItemModel model : models) {
            Document document = new Document(Document.DocumentType.DTYPE_AN);
            document.setDocumentNo(model.getDocumentNo());
            document.setRevisionNo(model.getRev());
            document.setIssueDate(model.getIssueDate());
            document.setTitle(model.getTitle());
            document.setSampleCodeZipURL(model.getSampleCodeZipUrl());

            // A new Prompt is asked for each model, and the region number it returns is turned
            // into region data stored on the document before any download starts.
            int regionNumber = new Prompt().isCheckRegionSetting();
            document.setRegion(RegionManager.getRegionData(regionNumber));

            // The zip goes to path/Downloaded/ under a file name derived from the document, so a
            // zip left by an earlier run with the same name is reused.
            String newPath = new Path(path).append(DOWNLOAD_FOLDER).append(UtilDocInfo.getSampleCodeZipFileName(document)).toOSString();
            File sampleCode = new File(newPath);
            sampleCodes.add(sampleCode);
            documents.add(document);
        }

        // Two units per model: with three models the total is 6, one unit per model for download
        // or cache hit and one for extraction.
        SubMonitor subMonitor = SubMonitor.convert(pm, Messages.DownloadProvider_Label, sampleCodes.size() * 2);

        try {
            for (int i = 0; i < sampleCodes.size(); i++) {
                File sampleCode = sampleCodes.get(i);
                Document document = documents.get(i);
                // An existing file is not downloaded again, and its unit is consumed with worked
                // so the progress total still adds up.
                if (!sampleCode.exists()) {
                    subMonitor.subTask(String.format(Messages.DownloadProvider_Task, sampleCode.getName()));
                    fitSupport.downloadFitModule2(subMonitor.split(1), document, sampleCode.getAbsolutePath(), device);
                } else {
                    subMonitor.worked(1);
                }

                // Extraction runs for cached and freshly downloaded zips alike and writes into
                // path itself, not into the Downloaded folder.
                extractFolder(subMonitor.split(1), sampleCode.getAbsolutePath(), path);
            }
        } catch (OperationCanceledException e) {
            // split throws OperationCanceledException when the monitor is cancelled, and it is
            // reported to the caller as an InterruptedException inside InvocationTargetException.
            throw new InvocationTargetException(new InterruptedException(e.getMessage()));
        } catch (SBCoreException sbCoreException) {
            // For these two exception types the message gets an extra hint after a blank line, and
            // the status code is the service error code with bit 16 set, e.g. code 5 becomes
            // 65541.
            if ((SBCoreException.SBCoreExceptionType.INVALID_CREDENTIAL_INFO == sbCoreException.getExceptionType())
                    || (SBCoreException.SBCoreExceptionType.INVALID_MYRENESAS_ACCOUNT == sbCoreException.getExceptionType())) {
                throw new InvocationTargetException(
                        new CoreException(new Status(IStatus.ERROR, BundleUtils.PLUGIN_ID, 65536 | sbCoreException.getExceptionType()
                                .getErrorCode(), sbCoreException.getMessage() + "\n\n" //$NON-NLS-1$
                                + Messages.E2StudioInvalidCredentialInfo, sbCoreException)));
            } else {
                // Every other exception type is wrapped unchanged.
                throw new InvocationTargetException(sbCoreException);
            }
        } catch (InterruptedException | IOException e) {
            throw new InvocationTargetException(e);
        }
    }

    /**
     * @see com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider#isCancelable()
     */
    @Override
    public boolean isCancelable() {
        return true;
    }

    /**
     * @see com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider#isCachable()
     */
    @Override
    public boolean isCachable() {
        return true;
    }

    /**
     * @see com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider#getRegion()
     */
    @Override
    public String getRegion() {
        // Reads the Setting.Region preference from the Activator's store on each call; nothing is
        // cached here.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        return store.getString("Setting.Region"); //$NON-NLS-1$
    }

    /**
     * Extract zip file
     * @param pm progress monitor
     * @param zipfilepath zip file path
     * @param destPath destination path
     * @throws IOException
     */
    private void extractFolder(IProgressMonitor pm, String zipfilepath, String destPath) throws IOException {
        // try-with-resources closes the zip even when extraction throws, including on
        // cancellation.
        try (ZipFile zipfile = new ZipFile(new File(zipfilepath))) {
            extractZip(pm, zipfile, destPath);
        }
    }

    /**
     * Extract CoreSDK from zip file provided
     *
     * @param pm progress monitor
     * @param zipFile - zip file
     * @param destPath - destination path
     * @throws IOException
     */
    private void extractZip(IProgressMonitor pm, ZipFile zipFile, String destPath) throws IOException {
        Enumeration< ? extends ZipEntry> zipFileEntries = zipFile.entries();
        // One unit per zip entry, counting skipped and directory entries too, because split(1)
        // runs at the end of every iteration and also stops extraction between entries when
        // cancelled.
        SubMonitor subMonitor = SubMonitor.convert(pm, zipFile.size());

        while (zipFileEntries.hasMoreElements()) {
            ZipEntry entry = zipFileEntries.nextElement();
            String fileName = entry.getName();

            // Directory entries are skipped because mkdirs below creates each needed folder from
            // the file's parent path.
            if ((!entry.isDirectory()) && fileName.contains(CORE_PACKAGES)) {
                // Everything up to and including the first /sc_drivers/ is cut off, e.g.
                // pkg/sc_drivers/r_bsp/a.c becomes r_bsp/a.c under destPath.
                fileName = fileName.substring(fileName.indexOf(CORE_PACKAGES) + CORE_PACKAGES.length());
                subMonitor.subTask(String.format(Messages.DownloadProvider_Extracting, fileName));

                File destFile = new File(destPath, fileName);
                // skip entries that would be written outside the destination folder
                if (destFile.getCanonicalPath().startsWith(new File(destPath).getCanonicalPath() + File.separator)) {
                    destFile.getParentFile().mkdirs();

                    try (BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry))) {
                        // copyInputStreamToFile overwrites an existing file, so files from an
                        // earlier extraction are replaced.
                        FileUtils.copyInputStreamToFile(bis, destFile);
                    }
                }
            }

            subMonitor.split(1);
        }
    }

    /**
     * Checks if the document belongs to core package.
     *
     * @param document contains sample codes for fit
     * @return true if the document belongs to core package.
     *         otherwise, false
     */
    private boolean isCorePackageDocument(Document document) {
        // A document counts only if it is sample code and at least one function-info string
        // contains Core Package; the first match ends the search.
        if (document.getIsSampleCode()) {
            for (String functionInfo : document.getFunctionInfoList()) {
                if (functionInfo.contains(CORE_PACKAGE_INFO)) {
                    return true;
                }
            }
        }
        return false;
    }
}
