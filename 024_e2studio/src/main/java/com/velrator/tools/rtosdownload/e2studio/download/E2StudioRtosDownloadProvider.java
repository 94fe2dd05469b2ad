/*
 * Lists and installs RTOS sample-code modules for a device. downloadModulesList asks the shared
 * download service for application-note documents of the device and family, keeps only sample code
 * tagged RTOS, and turns each into a ModuleItemModel. downloadModules rebuilds documents from
 * those models and downloads each zip into a Downloaded subfolder of the target path unless it is
 * already there. It then unpacks only the entries under an RTOS folder into the target path.
 * Failures and cancellation reach the caller wrapped in InvocationTargetException.
 */
package com.velrator.tools.rtosdownload.e2studio.download;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.rtosdownload.e2studio.BundleUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

public class E2StudioRtosDownloadProvider implements IModuleDownloadProvider {

    /**
     * Marker segment within zip entry names; only entries containing it are extracted, and the
     * part after it becomes the output path.
     */
    private static final String RTOS_MODULES = "/RTOS/"; //$NON-NLS-1$
    private static final String DOWNLOAD_FOLDER = "Downloaded"; //$NON-NLS-1$
    
    /**
     * Substring searched for in a document's product info entries to recognise RTOS modules.
     */
    private static final String RTOS_PRODUCT_INFO = "RTOS"; //$NON-NLS-1$
    
    private final String fDeviceFamily;
    
    public E2StudioRtosDownloadProvider(String deviceFamily) {
        fDeviceFamily = deviceFamily;
    }
    
    public List<ModuleItemModel> downloadModulesList(String device, IProgressMonitor pm) throws InvocationTargetException {
        List<ModuleItemModel> ans = new ArrayList<ModuleItemModel>();
        
        @SuppressWarnings("unchecked")
        List<Document> documents = (List)BundleUtils.getDownloadService().getDocumentList(
                Document.DocumentType.DTYPE_AN.name(), device, fDeviceFamily, pm);
        
        // The index counts only kept documents, so items are numbered 0, 1, 2 with no gaps even
        // when skipped documents sit between them.
        int i = 0;
        for (Document d : documents) {
            if (!isRtosDocument(d)) {
                continue;
            }
           
            ModuleItemModel item = new ModuleItemModel(d.getTitle(),
                    d.getDocumentNo(), d.getRevisionNo(), d.getIssueDate(),
                    d.getSampleCodeZipURL(), i++);
            
            ans.add(item);
        }
        
        return ans;
    }
    
    public void downloadModules(String device, String path, List<ModuleItemModel> list, IProgressMonitor monitor)
            throws InvocationTargetException {
        List<Document> documentList = new ArrayList<Document>();
        List<File> downloadList = new ArrayList<File>();
        
        FitSupport fitSupport = new FitSupport();
        
        for (ModuleItemModel i : list) {
            // Generate a document object
            Document d = new Document(Document.DocumentType.DTYPE_AN);
            d.setDocumentNo(i.getDocumentNo());
            d.setRevisionNo(i.getRev());
            d.setIssueDate(i.getIssueDate());
            d.setTitle(i.getTitle());
            d.setSampleCodeZipURL(i.getSampleCodeZipUrl());
            // Set region setting
            int rs = (new Prompt()).isCheckRegionSetting();
            d.setRegion(RegionManager.getRegionData(rs));

            // For path "/work" the zip goes to "/work/Downloaded/<zip name>", while extraction
            // later writes into "/work" itself.
            String zipFilePath = new Path(path).append(DOWNLOAD_FOLDER)
                    .append(UtilDocInfo.getSampleCodeZipFileName(d)).toOSString();
            downloadList.add(new File(zipFilePath));
            documentList.add(d);
        }

        // Two units per module: one for fetching or skipping the download and one for extraction,
        // so three modules give a total of 6.
        SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.DownloadProvider_Label,
                downloadList.size() * 2);
        try {
            for (int i = 0; i < downloadList.size(); ++i) {
                File zipFilePath = downloadList.get(i);
                Document d = documentList.get(i);

                // An existing zip is reused without downloading, but it still counts its unit and
                // is extracted again.
                if (zipFilePath.exists()) {
                    subMonitor.worked(1);
                } else {
                    subMonitor.subTask(String.format(Messages.DownloadProvider_Task, zipFilePath.getName()));
                    fitSupport.downloadFitModule2(subMonitor.split(1), d, zipFilePath.getAbsolutePath(), device);
                }
                
                extractFolder(subMonitor.split(1), zipFilePath.getAbsolutePath(), path);
            }
        } catch (OperationCanceledException e) {
            // Cancellation reaches callers as an InterruptedException inside the wrapper.
            throw new InvocationTargetException(new InterruptedException(e.getMessage()));
        } catch (com.velrator.tools.smartbrowser.SBCoreException e) {
            // Credential and account errors get an extra message appended, and their error code is
            // combined with 0x10000 in the status code, so callers can tell them apart from other
            // download failures.
            if (SBCoreException.SBCoreExceptionType.INVALID_CREDENTIAL_INFO == e.getExceptionType()
                    || SBCoreException.SBCoreExceptionType.INVALID_MYRENESAS_ACCOUNT == e.getExceptionType()) {
                throw new InvocationTargetException(new CoreException(new Status(Status.ERROR,
                        BundleUtils.PLUGIN_ID, 0x10000 | e.getExceptionType().getErrorCode(),
                        e.getMessage() + "\n\n" + Messages.E2StudioInvalidCredentialInfo, e)));
            }
            
            throw new InvocationTargetException(e);
        } catch (InterruptedException | IOException e) {
            throw new InvocationTargetException(e);
        }
    }
    
    public boolean isCancelable() {
        return true;
    }

    public boolean isCachable() {
        return true;
    }
    
    public String getRegion() {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        return store.getString("Setting.Region"); //$NON-NLS-1$
    }

    private void extractFolder(IProgressMonitor pm, String zip, String outputPath) throws IOException {
        try (ZipFile zipFile = new ZipFile(new File(zip))) {
            extractZip(pm, zipFile, outputPath);
        }
    }

    private void extractZip(IProgressMonitor pm, ZipFile zipFile, String outputPath)
            throws IOException {
        Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
        // A canonical base with a trailing separator makes the prefix check exact: without it, an
        // output folder "/out" would accept "/out2/x" as inside.
        String basePath = new File(outputPath).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        
        // we process all zip entries 
        SubMonitor subMonitor = SubMonitor.convert(pm, zipFile.size());
        while (zipFileEntries.hasMoreElements()) {
            ZipEntry entry = zipFileEntries.nextElement();
            String entryName = entry.getName();

            // If this is a directory or not a rtos module.
            if (entry.isDirectory() || !entryName.contains(RTOS_MODULES)) {
                subMonitor.split(1);
                continue;
            }
            
            // Cuts a zip entry name.
            int indexOfSkip = entryName.indexOf(RTOS_MODULES) + RTOS_MODULES.length();
            entryName = entryName.substring(indexOfSkip);

            subMonitor.subTask(String.format(Messages.DownloadProvider_Extracting, entryName));
            
            File destFile = new File(outputPath, entryName);
            // An entry whose resolved path leaves the output folder, for example through "..",
            // stops the whole extraction with an IOException.
            if (!destFile.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Zip entry is outside of the target folder: " + entry.getName()); //$NON-NLS-1$
            }

            // Required to create a folder of module name.
            destFile.getParentFile().mkdirs();
            
            try (BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry))) {
                FileUtils.copyInputStreamToFile(is, destFile);
            }
            subMonitor.split(1);
        }
    }
    
    /**
     * Is rtos document.
     *
     * @param doc
     *            the doc
     * @return true, if is rtos document
     */
    private boolean isRtosDocument(Document doc) {
        // Only sample-code documents qualify; after that, any product info string that contains
        // "RTOS" as a case-sensitive substring is enough.
        if (!doc.getIsSampleCode()) {
            return false;
        }
        
        Iterator<?> iterator = doc.getProductInfoList().iterator();
        while (iterator.hasNext()) {
            String info = (String) iterator.next();
            if (info.contains(RTOS_PRODUCT_INFO)) {
                return true;
            }
        }

        return false;
    }
}
