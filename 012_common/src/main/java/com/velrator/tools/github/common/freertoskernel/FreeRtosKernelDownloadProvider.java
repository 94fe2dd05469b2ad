/*
 * Offers FreeRTOS kernel releases from a GitHub repository as downloadable modules. The
 * constructor takes the repository from a system property, or a default if the property is absent.
 * downloadModulesList fetches the repository's documents and keeps only names that match the
 * version pattern. It then fills in commit dates and messages and wraps each document as a
 * numbered ModuleItemModel. downloadModules downloads each chosen revision into a "freertos-<rev>"
 * folder and records which revisions it actually fetched, so getDownloadedVersion reflects only
 * the most recent call.
 */
package com.velrator.tools.github.common.freertoskernel;

import com.velrator.tools.github.common.FreeRtosKernelMessages;
import com.velrator.tools.github.common.core.GitHubDocument;
import com.velrator.tools.github.common.core.GitHubRepository;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("deprecation")
public class FreeRtosKernelDownloadProvider implements IModuleDownloadProvider {

  private static final String FREERTOS_TITLE = "FreeRTOS Kernel";
  private static final String FREERTOS_PREFIX = "freertos-";
  /**
   * Accepts names ending in a hyphen-delimited segment, three dotted numbers and an optional rc
   * suffix: "x-y-10.4.3" and "x-y-10.4.3-rc2" match, while "x-y-10.4" does not.
   */
  private static final Pattern VERSION_RULE_FILTER_PATTERN =
      Pattern.compile("^(.+)(\\-.+\\-)((\\d+\\.){2}\\d+)([-_][rR][cC](\\d+)?)?$"); //$NON-NLS-1$
  private GitHubRepository fRepository;
  /**
   * Cleared at the start of every downloadModules call.
   */
  private Collection<String> downloadedVersions = new ArrayList<>();

  public FreeRtosKernelDownloadProvider() {
    // An empty property counts as unset.
    String prop = System.getProperty("com.velrator.tools.freertoskerneldownload.repo"); //$NON-NLS-1$
    if (prop == null || prop.isEmpty()) {
      prop = "velrator/FreeRTOS-Kernel"; //$NON-NLS-1$
    }
    fRepository = new GitHubRepository(prop);
  }

  @Override
  public List<ModuleItemModel> downloadModulesList(String mcu, IProgressMonitor monitor)
      throws InvocationTargetException {
    monitor.subTask(FreeRtosKernelMessages.downloadProviderDownloadingList);
    List<ModuleItemModel> entries = new ArrayList<>();
    try {
      // These three units are shared by the list fetch and the commit-data update.
      SubMonitor subMonitor = SubMonitor.convert(monitor, 3);
      List<GitHubDocument> documents = fRepository.getDocumentsList(subMonitor);
      List<GitHubDocument> filteredDocuments = new ArrayList<>();
      // Numbers entries from 0 in filtered order.
      int counter = 0;
      for (GitHubDocument doc : documents) {
        if (VERSION_RULE_FILTER_PATTERN.matcher(doc.getName()).matches()) {
          filteredDocuments.add(doc);
        }
      }

      // Runs after filtering, so commit data is fetched only for matching documents.
      fRepository.updateCommitDateAndMessage(subMonitor, filteredDocuments);
      for (GitHubDocument doc : filteredDocuments) {
        entries.add(new ModuleItemModel(FREERTOS_TITLE, "", doc.getName(), doc.getDate(), doc.getUrl(),
            doc.getCommitMessage(), counter++));
      }

      return entries;
    } catch (Exception e) {
      // Wraps runtime exceptions too, so callers see a single failure type.
      throw new InvocationTargetException(e);
    }
  }

  @Override
  public void downloadModules(String mcu, String targetDirectory, List<ModuleItemModel> modules,
      IProgressMonitor monitor) throws InvocationTargetException {
    // One unit per module. Existing folders still consume their unit, so progress reaches the
    // total.
    SubMonitor subMonitor = SubMonitor.convert(monitor, FreeRtosKernelMessages.downloadProviderLabel, modules.size());
    downloadedVersions.clear();
    try {
      for (ModuleItemModel module : modules) {
        // target folder name is "freertos-<version>"
        File targetDir = new Path(targetDirectory).append(FREERTOS_PREFIX + module.getRev()).toFile();

        // skip if already exists
        if (targetDir.exists()) {
          subMonitor.worked(1);
          continue;
        }
        String task = String.format(FreeRtosKernelMessages.downloadProviderTask, targetDir.getName());
        // Only the revision is supplied, and it names what to download.
        GitHubDocument doc = new GitHubDocument(module.getRev(), null, null);
        fRepository.download(doc, null, targetDir, task, subMonitor.split(1));
        // Recorded only after the download returns. A CoreException on a later module leaves the
        // earlier ones recorded.
        downloadedVersions.add(module.getRev());
      }
    } catch (CoreException e) {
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
    // Returns a copy, so callers cannot alter the record.
    return new ArrayList<>(downloadedVersions);
  }

  /**
   * Applies the same name filter to the remote list, with no progress monitor, and returns names
   * only.
   */
  public List<String> getDocumentListFromRemote() throws CoreException {
    List<GitHubDocument> list = fRepository.getDocumentsListRemote();
    List<GitHubDocument> filteredList = new ArrayList<>();
    for (GitHubDocument doc : list) {
      if (VERSION_RULE_FILTER_PATTERN.matcher(doc.getName()).matches()) {
        filteredList.add(doc);
      }
    }
    List<String> versions = new ArrayList<>();
    for (GitHubDocument doc : filteredList) {
      versions.add(doc.getName());
    }
    return versions;
  }
}
