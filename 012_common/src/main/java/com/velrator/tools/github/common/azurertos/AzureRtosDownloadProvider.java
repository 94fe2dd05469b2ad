/*
 * Lists and downloads Azure RTOS packages from a GitHub repository for the module download
 * framework. downloadModulesList turns the repository's documents into numbered rows.
 * downloadModules fetches each chosen revision into a folder unless a file for it is already
 * there. The revisions fetched by the latest download call are read back through
 * getDownloadedVersion.
 */
package com.velrator.tools.github.common.azurertos;

import com.velrator.tools.github.common.AzureRtosMessages;
import com.velrator.tools.github.common.core.GitHubDocument;
import com.velrator.tools.github.common.core.GitHubRepository;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

public class AzureRtosDownloadProvider implements IModuleDownloadProvider {

    private static final String AZURERTOS_TITLE = "Azure RTOS";
    private static final String AZURERTOS_ZIP_PREFIX = "azurertos-";

    private GitHubRepository fRepository;

    /**
     * Cleared at the start of each downloadModules call, so it reflects only the latest call;
     * revisions skipped because their file already existed are not added.
     */
    private Collection<String> downloadedVersions = new ArrayList<>();

    public AzureRtosDownloadProvider() {
        // A null or empty system property falls back to the default repository name.
        String repoName = System.getProperty("com.velrator.tools.azurertosdownload.repo");
        if (repoName == null || repoName.isEmpty()) {
            repoName = "velrator/azure-rtos";
        }
        fRepository = new GitHubRepository(repoName);
    }

    @Override
    public List<ModuleItemModel> downloadModulesList(String device, IProgressMonitor pm) throws InvocationTargetException {
        pm.subTask(AzureRtosMessages.DownloadProvider_DownloadingList);
        List<ModuleItemModel> retList = new ArrayList<ModuleItemModel>();
        try {
            SubMonitor subMonitor = SubMonitor.convert(pm, 3);
            List<GitHubDocument> docList = fRepository.getDocumentsList(subMonitor);

            int i = 0;
            fRepository.updateCommitDateAndMessage(subMonitor, docList);
            for (GitHubDocument doc : docList) {
                // Row indexes count up from 0 in list order, e.g. three documents give 0, 1 and 2.
                retList.add(new ModuleItemModel(AZURERTOS_TITLE, "", doc.getName(), doc.getDate(), doc.getUrl(), doc.getCommitMessage(), i++));
            }
        } catch (OperationCanceledException | CoreException e) {
            // Cancellation and repository errors both become an InvocationTargetException wrapping
            // an InterruptedException that carries only the message; the original exception is not
            // attached as its cause.
            throw new InvocationTargetException(new InterruptedException(e.getMessage()));
        }
        return retList;
    }

    @Override
    public void downloadModules(String device, String folder, List<ModuleItemModel> modules, IProgressMonitor monitor)
            throws InvocationTargetException {
        // One progress unit per module, whether it is downloaded or skipped.
        SubMonitor subMonitor = SubMonitor.convert(monitor, AzureRtosMessages.DownloadProvider_Label, modules.size());
        downloadedVersions.clear();
        try {
            for (ModuleItemModel item : modules) {
                IPath tempPath = new Path(folder);
                // The local name is the prefix plus the revision, e.g. folder cache and revision
                // 6.1 give cache/azurertos-6.1.
                tempPath = tempPath.append(AZURERTOS_ZIP_PREFIX + item.getRev());

                File targetFile = tempPath.toFile();
                // An existing file counts as already downloaded and only advances progress.
                if (targetFile.exists()) {
                    subMonitor.worked(1);
                } else {
                    String status = String.format(AzureRtosMessages.DownloadProvider_Task, targetFile.getName());
                    // Only the revision is filled in for the download request.
                    GitHubDocument doc = new GitHubDocument(item.getRev(), null, null);
                    fRepository.download(doc, null, targetFile, status, subMonitor.split(1));
                    downloadedVersions.add(item.getRev());
                }
            }
        } catch (CoreException e) {
            // A failure ends the loop; revisions fetched before it stay on disk and in
            // downloadedVersions.
            throw new InvocationTargetException(e);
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
        return "global";
    }

    @Override
    public Collection<String> getDownloadedVersion() {
        // Returns a copy, so callers cannot change the recorded list.
        return new ArrayList<>(downloadedVersions);
    }

}
