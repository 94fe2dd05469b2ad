package com.velrator.tools.github.freertos.download;

import com.velrator.tools.github.common.core.GitHubDocument;
import com.velrator.tools.github.common.core.GitHubRepository;
import com.velrator.tools.github.freertos.BundleUtils;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadContentFilter;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Lists and downloads FreeRTOS tags from a GitHub repository chosen by type, with a system
 * property able to override each repository name.
 */
public class FreeRtosDownloadProvider implements IModuleDownloadProvider {

	private static final String									FREERTOS_TITLE			=	"FreeRTOS (with IoT libraries)"; //$NON-NLS-1$
	private static final String									FREERTOS_ZIP_PREFIX		=	"afr-"; //$NON-NLS-1$
	/**
	 * Tag names must be a prefix, a hyphen-delimited middle part, then exactly three dot-separated
	 * numbers at the end. For example, "x-y-1.2.3" matches and "x-1.2.3" does not.
	 */
	private static final Pattern								FREERTOS_FILTER_PATTERN			=	Pattern.compile("^(.+)(\\-.+\\-)((\\d+\\.){2}\\d+)$");  /*$NON-NLS-1$*/
	private static final String									FREERTOSLTS_GITHUB_REPO_KEY	= "com.velrator.tools.freertosltsdownload.repo";
	private static final String									FREERTOSLTS_GITHUB_URL			= "velrator/iot-reference-rx";  /*$NON-NLS-1$*/
	private static final String									FORMAT_GET_FREERTOSLTS_FILE_URI	= "%s/%s/%s/%s";  /*$NON-NLS-1$*/
	private static final String									AMAZON_FREERTOS_GITHUB_REPO_KEY	= "com.velrator.tools.freertosdownload.repo";  /*$NON-NLS-1$*/
	private static final String									AMAZON_FREERTOS_GITHUB_URL		= "velrator/amazon-freertos";  /*$NON-NLS-1$*/
	private static final String									FREERTOS_LTS_RL78_GITHUB_REPO_KEY	= "com.velrator.tools.freertosltsrl78download.repo";
	private static final String									FREERTOS_LTS_RL78_GITHUB_URL	= "velrator/iot-reference-rl78";  /*$NON-NLS-1$*/
	
	private static final String									TYPE_FREERTOSLTS				= "FreeRTOSLTS";  /*$NON-NLS-1$*/
	private static final String									TYPE_FREERTOSLTSRL78			= "FreeRTOSLTSRL78";  /*$NON-NLS-1$*/
	private static final String									TYPE_AMAZONFREERTOS				= "AmazonFreeRTOS";  /*$NON-NLS-1$*/
	private static final String									FILTER							= "Configuration/freertos.xml"; //$NON-NLS-1$

	static private final String 								PG_SUPPORT 						= "pgsupport";/*$NON-NLS-1$*/
	static private final String 								IMPORT_SUPPORT 					= "importonly";/*$NON-NLS-1$*/
	
	private GitHubRepository 									fRepository;

	/** Name of the repository (owner/name) that fRepository reads */
	private String												fRepoName;

	private Collection<String> 									downloadedVersions = new ArrayList<String>();

	private IModuleDownloadContentFilter 						fContentFilter;
	
	/**
	 * @Caution Do not add the type of Free RTOS to declare.
	 * Here are treated as identical
	 */
	private String												freeRtosType;
		
	/**
	 * Constructor
	 */
	public FreeRtosDownloadProvider() { 
		String urlString = System.getProperty(AMAZON_FREERTOS_GITHUB_REPO_KEY);
		if(urlString == null || urlString.isEmpty()) {
			urlString = AMAZON_FREERTOS_GITHUB_URL;
		}
		
		fRepository = new GitHubRepository(fRepoName = urlString);
	}

	/**
	 * @Caution Do not add the type of Free RTOS to declare.
	 * Here are treated as identical
	 * 
	 * Constructor
	 * @param freeRtosType Free RTOS type
	 */
	public FreeRtosDownloadProvider(String freeRtosType) { 
		this.freeRtosType = freeRtosType;
		
		// A null or unrecognised type falls back to the Amazon repository. Tag filtering still
		// requires the exact TYPE_AMAZONFREERTOS value.
		String urlString = "";
		if(TYPE_FREERTOSLTS.equals(freeRtosType)) {
			urlString = getRepoProperty(FREERTOSLTS_GITHUB_REPO_KEY, FREERTOSLTS_GITHUB_URL);			
		}else if(TYPE_FREERTOSLTSRL78.equals(freeRtosType)) {
			urlString = getRepoProperty(FREERTOS_LTS_RL78_GITHUB_REPO_KEY, FREERTOS_LTS_RL78_GITHUB_URL);
		}else {
			urlString = getRepoProperty(AMAZON_FREERTOS_GITHUB_REPO_KEY, AMAZON_FREERTOS_GITHUB_URL);
		}
		
		fRepository = new GitHubRepository(fRepoName = urlString);
	}

	/**
	 * Get Repository property
	 * 
	 * @Caution Do not add the type of Free RTOS to declare.
	 * Here are treated as identical
	 * 
	 * @param key Key
	 * @param defaultValue default value
	 * @return Name of Repository
	 */
	private String getRepoProperty(String key, String defaultValue) {
		String urlString = System.getProperty(key);
		if(urlString == null || urlString.isEmpty()) {
			urlString = defaultValue;
		}
		
		return urlString;
	}
	
	/**
	 * Downloads the module list
	 * @param device String
	 * @param pm IProgressMonitor
	 * @return List<ModuleItemModel>
	 * @throws InvocationTargetException Exception
	 */
	@Override
	public List<ModuleItemModel> downloadModulesList(String device, IProgressMonitor pm) throws InvocationTargetException {
		pm.subTask(Messages.DownloadProvider_DownloadingList);
		
		List<ModuleItemModel> list=new ArrayList<ModuleItemModel>();

		try {
			SubMonitor mon = SubMonitor.convert(pm, 3);
			List<GitHubDocument> documents = fRepository.getDocumentsList(mon);		
	        List<GitHubDocument> filtered_documents = new ArrayList<GitHubDocument>();
			// Index within the filtered list, not the full tag list.
			int count = 0;	        
			// Filtering first means commit dates and messages are fetched only for kept tags. Keep
			// this rule in step with getDocumentListFromRemote.
			for (GitHubDocument doc : documents) {
				if(TYPE_AMAZONFREERTOS.equals(freeRtosType) && !FREERTOS_FILTER_PATTERN.matcher(doc.getName()).matches()) {
					continue;
				}
				filtered_documents.add(doc);
		    }	       

			fRepository.updateCommitDateAndMessage(mon, filtered_documents);
			
			for (GitHubDocument doc : filtered_documents) {
			    String pg_support = IMPORT_SUPPORT;				    
			    // Each LTS tag costs one extra remote fetch to decide pg support. The marker is
			    // appended to the commit message with no separator.
			    if(TYPE_FREERTOSLTS.equals(freeRtosType)) {					    
				    if (isGitHubDocumentFiltered(doc)) {
				    	pg_support = PG_SUPPORT;
				    } 
					String description = doc.getCommitMessage() + pg_support;
				    list.add(new ModuleItemModel(FREERTOS_TITLE, "", doc.getName(), doc.getDate(),doc.getUrl(), description,count));  //$NON-NLS-1$
			    }else {
				    list.add(new ModuleItemModel(FREERTOS_TITLE, "", doc.getName(), doc.getDate(),doc.getUrl(), doc.getCommitMessage(),count));  //$NON-NLS-1$
			    }

			    count++;
		    }
	        
		} catch (OperationCanceledException e) {
			InterruptedException ex = new InterruptedException(e.getMessage());
			throw new InvocationTargetException(ex);
		} catch (CoreException e) {
			InterruptedException ex = new InterruptedException(e.getMessage());
			throw new InvocationTargetException(ex);
		}	
		
		return list;
	}

	@Override
	public void downloadModules(String device, String filePath, List<ModuleItemModel> list, IProgressMonitor pm) throws InvocationTargetException {
		SubMonitor mon = SubMonitor.convert(pm, Messages.DownloadProvider_Label, list.size());
		// Only versions fetched by the latest call are reported.
		downloadedVersions.clear();

		try {
			for (ModuleItemModel item : list) {
				IPath p = new Path(filePath);				
				// The target is filePath/afr-<rev>. An existing file counts as already downloaded:
				// it is skipped and not recorded.
				File f = p.append(FREERTOS_ZIP_PREFIX + item.getRev()).toFile();
				
				if(f.exists()){
					mon.worked(1);
					continue;
				}

				String taskInfo = String.format(Messages.DownloadProvider_Task, f.getName());
				GitHubDocument document = new GitHubDocument(item.getRev(),null,null);
				// One progress tick per item, whether fetched or skipped.
				fRepository.download(document, fContentFilter, f, taskInfo, mon.split(1));
				
				downloadedVersions.add(item.getRev());
			}
			
		} catch (CoreException e) {	

			// A failure aborts the remaining items. Versions fetched before it stay recorded.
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
	public void setContentFilter(IModuleDownloadContentFilter contentFilter) {
		this.fContentFilter = contentFilter;
	}
	
	@Override
	public Collection<String> getDownloadedVersion() {
		// Returns a copy, so callers cannot change the recorded list.
		return new ArrayList<String>(downloadedVersions);
	}

	/**
	 * Determines whether download is filtered for GitHub document (by item model)
	 * @param item ModuleItemModel
	 * @param filter_rule Collection<String>
	 * @return true:pg support, false:no pg support
	 */
	public boolean isGitHubDocumentFiltered(ModuleItemModel item, Collection<String> filter_rule) {
		return filterGitHubDocument(item.getRev(), filter_rule);
	}

	/**
	 * Filters GitHub document. Determines whether download is filtered for GitHub document 
	 * @param doc GitHubDocument
	 * @return true:pg support, false:no pg support
	 */
	public boolean isGitHubDocumentFiltered(GitHubDocument doc) {
		Collection<String> filter_rule = new ArrayList<String>();
		filter_rule.add(FILTER);
		return filterGitHubDocument(doc.getName(), filter_rule);
	}

	/**
	 * Filters GitHub document. Determines whether download is filtered for GitHub document 
	 * @param tag_name String
	 * @param filter_list Collection<String>
	 * @return true:pg support,	false:no pg support
	 */
	private boolean filterGitHubDocument(String tag_name, Collection<String> filter_list) {
		
		for(String filter:filter_list)
		{
			// The provider's own repository, giving repository/tag/path on the raw-content host.
			String url_content = String.format(FORMAT_GET_FREERTOSLTS_FILE_URI,
					System.getProperty(GitHubRepository.SETTING_RAW_URL, GitHubRepository.GITHUB_RAW_URL), fRepoName, tag_name, filter);

			try {
				String bufStr = fRepository.getData(url_content);
				if(bufStr.isEmpty()){
					return false;
				}
			} catch (CoreException e) {
				BundleUtils.logException(e);
				return false;
			}
		}
		
		return true;
	}

    /**
     * Get the list of documents from Remote
     * @return List<String> list
     * @throws CoreException exception
     */
    @Override
    public List<String> getDocumentListFromRemote() throws CoreException {

	    List<GitHubDocument> documents = fRepository.getDocumentsListRemote();	

        List<GitHubDocument> filtered_documents = new ArrayList<GitHubDocument>();
        
        // Same tag-name rule as downloadModulesList.
        for (GitHubDocument doc : documents) {
        	if(TYPE_AMAZONFREERTOS.equals(freeRtosType) && !FREERTOS_FILTER_PATTERN.matcher(doc.getName()).matches()) {
        		continue;
        	}
            filtered_documents.add(doc);
        }
                
        List<String> list = new ArrayList<String>();
        for (GitHubDocument doc : filtered_documents) {
        	list.add(doc.getName());
	    }

        return list;
    }
	
}
