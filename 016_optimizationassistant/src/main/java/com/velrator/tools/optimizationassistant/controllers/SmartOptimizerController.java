/*
 * Analyzes the build output of C project configurations and keeps the results for each project. A
 * lazily created singleton follows the project that the project explorer targets, and it reloads
 * stored analysis data from that project's settings location whenever the target changes.
 * updateCurrentData analyzes a base configuration first, then analyzes the other chosen
 * configurations against it, stores and saves the result, and notifies the data-updated listeners.
 * Work that depends on the build tool is handed to a controller chosen from the tool-chain base id
 * of the active configuration. The first listener that registers hooks up the explorer and CDT
 * description events, and removing the last listener unhooks them.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.Activator;
import com.velrator.tools.optimizationassistant.models.AbstractSizeData;
import com.velrator.tools.optimizationassistant.models.ConfigurationData;
import com.velrator.tools.optimizationassistant.models.ConfigurationTimeMeasurementData;
import com.velrator.tools.optimizationassistant.models.FileSizeData;
import com.velrator.tools.optimizationassistant.models.FunctionSizeData;
import com.velrator.tools.optimizationassistant.models.FunctionStackSizeData;
import com.velrator.tools.optimizationassistant.models.OptimizationPattern;
import com.velrator.tools.optimizationassistant.models.OptimizeSettings;
import com.velrator.tools.optimizationassistant.models.ProjectData;
import com.velrator.tools.optimizationassistant.models.SmartOptimizerDataManager;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementDataManager;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementDataNode;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementSettings;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.WriteAccessException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Listens for changes to the target project and for applied CDT project description events, but
 * only while at least one data-updated listener is registered.
 */
public class SmartOptimizerController implements ITargetProjectChangedListener, ICProjectDescriptionListener {
    /**
     * Limit passed to each ConfigurationData and to the accessors for the number of largest
     * functions, stack users and files to collect per configuration.
     */
    private static final int maxDataNumber = 100;
	/**
	 * Tool-chain base id prefixes, tested in order by createBuildToolController; the last one has
	 * no trailing dot, so it matches any id that starts with that text.
	 */
	private static final String PROJECT_ID_RXC = "com.velrator.cdt.managedbuild.velrator.ccrx.";
	private static final String PROJECT_ID_CCRL = "com.velrator.cdt.managedbuild.velrator.ccrl.";
	private static final String PROJECT_ID_GCC_RL = "com.velrator.cdt.managedbuild.gcc.rl78.";
	private static final String PROJECT_ID_GCC_RX = "com.velrator.cdt.managedbuild.gcc.rx.";
	private static final String PROJECT_ID_LLVM = "com.velrator.cdt.managedbuild.llvm.rl78";
    /**
     * Set by the first getInstance call and never cleared afterwards.
     */
    private static SmartOptimizerController instance;

    /**
     * Non-null only while listeners is non-null; it is created in addDataUpdatedListener and
     * released when the last listener is removed.
     */
    private ProjectExplorerAccessor pea;
    private IProject currentProject;
    /**
     * Whatever the data manager's load returns for currentProject; it is the key for dataManager
     * lookups and the id passed back when saving, and it is null when no project is targeted.
     */
    private String currentProjectId;
    
    /**
     * Null rather than empty when nobody listens; the change from null to non-null is what
     * triggers the outside registrations.
     */
    private Set<IDataUpdatedListener> listeners;
    
    private SmartOptimizerDataManager dataManager = new SmartOptimizerDataManager(); 
    
    private SmartOptimizerController() {
    }
    
    /**
     * Loads stored data with overwrite off; the id it returns decides which ProjectData later
     * lookups for this project find.
     */
    private void setCurrentProjectWithRestoreData(IProject prj) {
    	currentProject = prj;
    	if(prj != null) {
    		currentProjectId = restoreData(prj, false);
    	} else {
    		currentProjectId = null;
    	}
    }
    
    public IProject getCurrentProject() {
    	return currentProject;
    }
    
    private String getCurrentProjectId() {
    	return currentProjectId;
    }
    
    /**
     * Builds a new controller on each call, with nothing cached, and the first prefix that matches
     * wins. For example, a base id that starts with the second prefix yields a CCRLController.
     */
    private static IOptimizedBuildConfigurationCreator createBuildToolController(IProject prj) {
        ICProjectDescription cpd = CCorePlugin.getDefault().getProjectDescription(prj);

        ICConfigurationDescription ccd = cpd == null ? null : cpd.getActiveConfiguration();
        IConfiguration currentConfig = ManagedBuildManager.getConfigurationForDescription(ccd);
        // Stays empty when the configuration (a project that is no C project), the tool chain or
        // its base id is missing, so no prefix matches.
        String toolchainID = "";
        if(currentConfig != null && currentConfig.getToolChain() != null && currentConfig.getToolChain().getBaseId() != null) {
        	toolchainID = currentConfig.getToolChain().getBaseId();
        }

        IOptimizedBuildConfigurationCreator controller;
    	if(toolchainID.startsWith(PROJECT_ID_RXC)) {
    		controller = new CCRXController();
    	} else if(toolchainID.startsWith(PROJECT_ID_CCRL)) {
    		controller = new CCRLController();
    	} else if(toolchainID.startsWith(PROJECT_ID_GCC_RX)) {
    		controller = new GNURXController();
    	} else if(toolchainID.startsWith(PROJECT_ID_GCC_RL)) {
    		controller = new GNURL78Controller();
    	} else if(toolchainID.startsWith(PROJECT_ID_LLVM)) {
    		controller = new LLVMController();
    	} else {
    		// Reached for an empty id as well as for any id that matches no prefix.
    		controller = new UnknownBuildToolController();
    	}

    	return controller;
    }

    /**
     * Returns a fixed-size list view of the configuration array; it returns null, not an empty
     * list, when the project is null or has no description.
     */
    public List<ICConfigurationDescription> getAllConfigurations(IProject prj) {
        ICProjectDescription cpd = prj == null ? null : CCorePlugin.getDefault().getProjectDescription(prj);
        if((cpd != null) && (cpd.getConfigurations()!= null)) {
            return Arrays.asList(cpd.getConfigurations());
        }
        return null;
    }
    
    /**
     * Never returns null: it gives an empty list when getAllConfigurations returns null, and
     * otherwise the ids in the description's order.
     */
    public List<String> getAllConfigurationIds(IProject prj) {
    	List<String> idList = new ArrayList<>();
    	List<ICConfigurationDescription> list = getAllConfigurations(prj);
    	if(list != null) {
    		for(ICConfigurationDescription d : list) {
    			idList.add(d.getId());
    		}
    		return idList;
    	} else {
    		return idList;
    	}
    }
    
    
    public void buildConfigurations(IProgressMonitor monitor, List<ICConfigurationDescription> configurations) throws CoreException {
        // A null or empty list is a no-op, so nothing is built and the active configuration stays
        // as it is.
        if(configurations == null) {
            return;
        }

        if(configurations.size() == 0) {
        	return;
        }

        ICProjectDescription cpd = null;
        IProject prj = null;
        
        // Recorded before the loop switches active configurations, so it can be restored
        // afterwards.
        ICConfigurationDescription activeConfig = configurations.get(0).getProjectDescription().getActiveConfiguration();
        for(ICConfigurationDescription ccd : configurations) {
            
            ICProjectDescription original = ccd.getProjectDescription();
            cpd = ccd.getProjectDescription();
            prj = cpd.getProject();
            // Each configuration is made active and applied before an incremental build of its
            // project, so the build runs in that configuration.
            cpd.setActiveConfiguration(ccd);
            
            try {
            	CoreModel.getDefault().setProjectDescription(prj, cpd);
                prj.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
            } finally {
            	CoreModel.getDefault().setProjectDescription(prj, original);
            }
        }
        
        // cpd is non-null whenever the loop ran; the remembered active configuration is set on the
        // last processed description and applied once more.
        if(cpd != null) {
        	cpd.setActiveConfiguration(activeConfig);
        	CoreModel.getDefault().setProjectDescription(prj, cpd);
        }
    }
    
    public void updateCurrentData(String baseConfigurationId, List<String> analyzeTargetConfigurationIdList) {
    	updateCurrentDataCore(baseConfigurationId, analyzeTargetConfigurationIdList);
    }

	/**
	 * Returns without effect when no project is targeted. baseConfigurationId must name a
	 * configuration of the current project, because base is dereferenced without a check. A null
	 * target list means every configuration except the base, while a non-null list, even an empty
	 * one, limits the analysis to the ids it holds. For example, configurations A, B and C with
	 * base A and list [C] produce data for A and C only.
	 */
	private void updateCurrentDataCore(String baseConfigurationId, List<String> analyzeTargetConfigurationIdList) {
		if(getCurrentProject() == null) {
    		return;
    	}
    	ProjectData data = null;
    	
        ICProjectDescription cpd = CCorePlugin.getDefault().getProjectDescription(getCurrentProject());
        
        data = new ProjectData(getCurrentProjectId(), baseConfigurationId);
        IDeviceAccessor device = new VelratorDeviceAccessor();
        data.setDeviceRomSize(device.getRomSize(getCurrentProject()));
        data.setDeviceRamSize(device.getRamSize(getCurrentProject()));
        data.setBaseDebugConfig(TimeMeasurementSettings.getInstance().getSelectedBaseDebugConfig());
        ICConfigurationDescription base = cpd.getConfigurationById(baseConfigurationId);
        // The base is analyzed with no baseline, and its result then serves as the baseline for
        // every other configuration.
        ConfigurationData baseData =  analyzeConfiguration(getCurrentProject(), base, null);
        data.addConfigurationData(base.getId(), baseData);
        
        // Copies the list into a set so that each configuration's id is checked with a
        // constant-time lookup.
        Set<String> idSet = new HashSet<>();
        if(analyzeTargetConfigurationIdList != null) {
        	idSet.addAll(analyzeTargetConfigurationIdList);
        }
        for(ICConfigurationDescription ccd : cpd.getConfigurations()) {
        	// Skips the base so it is not analyzed a second time against itself.
        	if(ccd.getId().equals(base.getId())) {
        		continue;
        	}
        	if((analyzeTargetConfigurationIdList == null) || 
        		(idSet.contains(ccd.getId()))) {
        		data.addConfigurationData(ccd.getId(), analyzeConfiguration(getCurrentProject(), ccd, baseData));
        	}
        }
        
        // Listeners are notified only after the new data has been stored and saved, so
        // getCurrentData already returns it when they react.
        dataManager.addProjectData(data);
        saveCurrentData();
        
        fireDataUpdated(IDataUpdatedListener.ANALYZE_COMPLETE);
	}
    
    //check whether the binary and analyzed data are made or not by the same binary
    //if return value is true, this means the binary and analyzed data are inconsistent or NOT exist.
    public boolean isBinaryUpdated(ICConfigurationDescription cfg) {
    	// Compares millisecond timestamps and returns true when the stored time or the current
    	// binary time is missing, or when the two differ. For example, stored 1000 and current
    	// 1000 give false, while 1000 and 2000 give true. It also returns false when no project
    	// data is stored, when cfg is null, or when cfg has no data.
    	ProjectData pd = dataManager.getProjectData(getCurrentProjectId());
    	if((pd != null) && (cfg != null)) {
    		ConfigurationData cd = pd.getConfigurationData(cfg.getId());
    		if(cd != null) {

		    	ICodeSizeAccessor code = new CodeSizeAccessor();
		        Date analyzedBinaryLastModfiedTime = cd.getBinaryLastModifiedTime();
		        
		        IConfiguration config = ManagedBuildManager.getConfigurationForDescription(cfg);
		        
		        Date currentBinaryLastModifiedTime = code.getBinaryUpdatedTime(getCurrentProject(), config);
		        
		        if(analyzedBinaryLastModfiedTime == null) {
		        	return true;
		        } else if(currentBinaryLastModifiedTime == null) {
		        	return true;
		        } else if(analyzedBinaryLastModfiedTime.getTime() != currentBinaryLastModifiedTime.getTime()) {
		        	return true;
		        }
    		}
    	}
    	return false;
    }
    
    /**
     * Fills a ConfigurationData with the ROM size (text) and RAM size (bss plus data), the
     * compiler and linker option text, the binary timestamp, the largest functions, stack users
     * and files, and any time measurement data for the configuration. The base lists are handed to
     * the accessors so their results can relate to the baseline. IO and C model errors are
     * printed, and the partly filled data is still returned.
     */
    private ConfigurationData analyzeConfiguration(IProject prj, ICConfigurationDescription ccd, ConfigurationData base) {

    	ConfigurationData data = new ConfigurationData(ccd.getId(), ccd.getName(), maxDataNumber);
    	IConfiguration config = ManagedBuildManager.getConfigurationForDescription(ccd);

    	ICodeSizeAccessor code = new CodeSizeAccessor();
        IAbstractSizeAccessor stack = new StackSizeAccessor();
    	// With a null project only the id, the name and the limit are set.
    	if(prj != null) {
    		try {
    			
		    	long romSize = code.getTextSize(prj, config);
		    	long ramSize = code.getBssSize(prj, config);
		    	// RAM counts both uninitialized and initialized data, so a bss of 512 and a data
		    	// size of 128 give 640.
		    	ramSize += code.getDataSize(prj, config);
		    	
		    	data.setBinaryRomSize(romSize);
		    	data.setBinaryRamSize(ramSize);
		    	data.setAllCompilerOptionText(getAllCompilerOption(ccd));
		    	data.setAllLinkerOptionText(getAllLinkerOption(ccd));
		    	data.setBinaryLastModifiedTime(code.getBinaryUpdatedTime(prj, config));
		    	List<FunctionSizeData> funcs = null;
		    	List<FunctionSizeData> baseFunctions = null;
		    	if(base != null) {
		    	    baseFunctions = base.getLargeSizeFunctions();
		    	}
		        // The returned list is iterated without a null check, so this accessor must return
		        // a list.
		        funcs = code.getFunctionOrderdByCodeSize(prj, config, maxDataNumber, baseFunctions);

		        for(FunctionSizeData d : funcs) {
		        	data.addFunction(d);
		        }
		        
                List<FunctionStackSizeData> baseFunctionStacks = null;
                if(base != null) {
                    baseFunctionStacks = base.getLargeStackSizeFunctions();
                }
                List<FunctionStackSizeData> stackFuncs = null;
                stackFuncs = stack.getFunctionOrderedByStackSize(prj, config, maxDataNumber, baseFunctionStacks);
                // The stack accessor may return null, in which case no stack entries are added.
                if(stackFuncs != null) {
                    for(FunctionStackSizeData d : stackFuncs) {
                        data.addFunctionStack(d);
                    }
                }
	        
                // add time measurement data
                ConfigurationTimeMeasurementData configTimeMeasurementData = TimeMeasurementDataManager.getInstance().getConfigurationTimeMeasurementData(ccd.getId());
                if(configTimeMeasurementData != null) {
	                List<TimeMeasurementDataNode> timeMeasurementDatas = configTimeMeasurementData.getTimeMeasurementData();
	                if(timeMeasurementDatas != null) {
		                for(TimeMeasurementDataNode timeMeasurementData : timeMeasurementDatas) {
		                	data.addTimeMeasurementData(timeMeasurementData);
		                }
	                }
                }
                
		        List<FileSizeData> files = null;
		        List<FileSizeData> baseFiles = null;
		        if(base != null) {
		            baseFiles = base.getLargeSizeFiles();
		        }
		        // Like the function list, this one is iterated without a null check.
		        files = code.getFileOrderdByCodeSize(prj, config, maxDataNumber, baseFiles);

		        for(FileSizeData f : files) {
		        	data.addFile(f);
		        }
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (CModelException e) {
				e.printStackTrace();
			}
        }
        return data;
    }

    /**
     * Null when no project is targeted or nothing is stored under the current id.
     */
    public ProjectData getCurrentData() {
    	ProjectData data = null;
    	if(getCurrentProject() != null) {
    		 data = dataManager.getProjectData(getCurrentProjectId());
    	}
    	return data;
    }
    
    /**
     * Creates the instance on first use; initialize has an empty body.
     */
    public static SmartOptimizerController getInstance() {
    	if(instance == null) {
    		instance = new SmartOptimizerController();
    		instance.initialize();
    	}
    	return instance;
    }
    
	/**
	 * The first listener creates the set, registers this controller with a new explorer accessor,
	 * loads data for the explorer's current target and subscribes to APPLIED description events.
	 * Later calls only add to the set, where duplicates are ignored.
	 */
	public void addDataUpdatedListener(IDataUpdatedListener l) {
		if(listeners == null) {
			listeners = new HashSet<IDataUpdatedListener>();
			if(pea == null) {
				pea = new ProjectExplorerAccessor();
                pea.addTargetProjectChangedListener(this);
                setCurrentProjectWithRestoreData(pea.getTargetProject());
			}
			CoreModel.getDefault().addCProjectDescriptionListener(this, CProjectDescriptionEvent.APPLIED); 
		}

		listeners.add(l);
	}
	
	/**
	 * Removing the last listener undoes what the first one set up, and it clears the current
	 * project and id, so getCurrentData then returns null. Removing a listener while others remain
	 * only shrinks the set.
	 */
	public void removeDataUpdatedListener(IDataUpdatedListener l) {
		if(listeners != null) {
			listeners.remove(l);
			if(listeners.isEmpty()) {
				listeners = null;
				if(pea != null) {
					pea.removeTargetProjectChangedListener(this);
					pea = null;
		            setCurrentProjectWithRestoreData(null);
				}
				CoreModel.getDefault().removeCProjectDescriptionListener(this);
			}
		}
	}

    /**
     * Returns null instead of settings whose pattern list is null or empty.
     */
    public OptimizeSettings getOptimizedSettings() {
    	IProject prj = getCurrentProject();
        IOptimizedBuildConfigurationCreator creator = createBuildToolController(prj);
        OptimizeSettings settings = new OptimizeSettings(prj, creator);
        if((settings.getAvailablePatterns() == null) ||
        	(settings.getAvailablePatterns().size() == 0)) {
        	return null;
        } else {
            return settings;
        }
    }
    
    /**
     * Throws a NullPointerException for a null ccd; the controller is chosen from the active
     * configuration of the owning project and is then asked for ccd's options.
     */
    public String getAllCompilerOption(ICConfigurationDescription ccd) {
    	if(ccd == null) {
    		throw new NullPointerException("ccd is null");
    	}
    	
        IProject prj = ccd.getProjectDescription().getProject();
        IOptimizedBuildConfigurationCreator creator = createBuildToolController(prj);
        return creator.getAllOptionsForCompiler(ccd);
    }

    /**
     * Works like getAllCompilerOption, but for the linker.
     */
    public String getAllLinkerOption(ICConfigurationDescription ccd) {
    	if(ccd == null) {
    		throw new NullPointerException("ccd is null");
    	}
        IProject prj = ccd.getProjectDescription().getProject();
        IOptimizedBuildConfigurationCreator creator = createBuildToolController(prj);
        return creator.getAllOptionsForLinker(ccd);
    }
    
    /**
     * Throws on a null project, then returns whatever page id the chosen controller reports.
     */
    public String getBuildPreferencePageId(IProject prj) {
    	if(prj == null) {
    		throw new NullPointerException();
    	}
        IOptimizedBuildConfigurationCreator creator = createBuildToolController(prj);
        return creator.getPreferencePageId();
    }
    
    /**
     * The owning description is applied only when the controller reports a change. A failure to
     * apply is printed, and true is still returned.
     */
    public boolean setStackOption(ICConfigurationDescription ccd) {
    	if(ccd == null) {
    		throw new NullPointerException("ccd is null");
    	}
        ICProjectDescription cpd = ccd.getProjectDescription();
        IProject prj = cpd.getProject();
        
        IOptimizedBuildConfigurationCreator creator = createBuildToolController(prj);
        boolean result = creator.setStackOption(ccd);

        if(result) {
            try {
                CoreModel.getDefault().setProjectDescription(prj, cpd);            
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Uses the current project rather than srcCfg's project to choose the controller; errors are
     * logged and not passed on to the caller.
     */
    public void createOptimizedBuildConfiguration(ICConfigurationDescription srcCfg,
                                                  String dstCfg,
                                                  OptimizationPattern pattern) {
    	
    	IProject prj = getCurrentProject();
        IOptimizedBuildConfigurationCreator creator = createBuildToolController(prj);
        try {
			creator.createOptimizedBuildConfiguration(prj, srcCfg, dstCfg, pattern);
		} catch (WriteAccessException | CoreException e) {
			Activator.logException(e);
		}
    }

    /**
     * Maps a size entry's file name, a path relative to the build directory, to a workspace file.
     * It returns null when no source root matches or when anything throws.
     */
    public IFile findFile(IProject prj, ConfigurationData configData, AbstractSizeData sizeData) {
    	IFile file = null;
    	
    	try {
    		ICProjectDescription prjdesc = CoreModel.getDefault().getProjectDescription(prj);

    		ICConfigurationDescription configdesc = prjdesc.getConfigurationById(configData.getConfigurationId());

    	    ICProject cprj = CoreModel.getDefault().getCModel().getCProject(prj.getName());	
    	    URI uri = ManagedBuildManager.getBuildLocationURI(ManagedBuildManager.getConfigurationForDescription(configdesc), ManagedBuildManager.getConfigurationForDescription(configdesc).getBuilder());
    	    ISourceRoot r = null;
    	    for(ISourceRoot root : cprj.getSourceRoots()) {
    		    IPath rootPath = new Path(root.getLocationURI().getPath());
    	        IPath buildPath = new Path(uri.getPath());
    	        IPath filePath = new Path(sizeData.getFileName());

    		    // Example: with build directory /w/p/Debug and root /w/p/src this is ../src, so a
    		    // file name of ../src/a/b.c becomes a/b.c, then /p/src/a/b.c, then src/a/b.c
    		    // relative to /p.
    		    IPath relativeRootPath = rootPath.makeRelativeTo(buildPath);
    	        IPath sourceFilePath = null;
    		    if(relativeRootPath.isPrefixOf(filePath)) {
    		    	r = root;
    		    	filePath = filePath.makeRelativeTo(relativeRootPath);
                    sourceFilePath = r.getPath().append(filePath);
                    sourceFilePath = sourceFilePath.makeRelativeTo(cprj.getPath());
                    file =  prj.getFile(sourceFilePath);
                    // The first matching root wins.
                    break;
    		    }
    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return file;
	}
    
	@Override
	public void targetProjectChanged(IProject prj) {
		try {
			if(getCurrentProject() != prj) {
				setCurrentProjectWithRestoreData(prj);
				fireDataUpdated(IDataUpdatedListener.PROJECT_CHANGED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when there are no listeners; otherwise each listener receives this controller
	 * and the cause code.
	 */
	private void fireDataUpdated(int cause) {
		if(listeners == null) {
			return;
		}
		
		if(listeners.isEmpty()) {
			return;
		}
		
		for(IDataUpdatedListener l : listeners) {
			l.dataUpdated(this, cause);
		}
	}

	/**
	 * Saves only when both a project and an id are known, so data is never written under a null
	 * id.
	 */
	public void saveCurrentData() {
		if(getCurrentProject() != null && getCurrentProjectId() != null) {
			saveData(getCurrentProject(), getCurrentProjectId());
		}
	}
	
	/**
	 * Writes through the data manager into the project-scope location, and skips the write when
	 * that location is null.
	 */
	private void saveData(IProject prj, String projectId) {
		if(prj != null) {
			ProjectScope ps = new ProjectScope(prj);
			if(ps != null && ps.getLocation() != null) {
				dataManager.saveData(ps.getLocation(), projectId);
			}
		}
	}

	/**
	 * Passes the overwrite flag to the data manager and returns the project id that the load
	 * yields.
	 */
	private String restoreData(IProject prj, boolean overwrite) {
		ProjectScope ps = new ProjectScope(prj);
		return dataManager.loadProjectData(ps.getLocation(), overwrite);
	}
	
	private void initialize() {
	}

	@Override
	public void handleEvent(CProjectDescriptionEvent event) {
		
		try {
			if(event == null) {
				return;
			}
			if(event.getProject() == currentProject) {
				ICProjectDescription oldDesc = event.getOldCProjectDescription();
				ICProjectDescription newDesc = event.getNewCProjectDescription();
				if(oldDesc != null && newDesc != null) {
					if(oldDesc.getConfigurations() != null && newDesc.getConfigurations() != null) {
						if(oldDesc.getConfigurations().length != newDesc.getConfigurations().length) {
							fireDataUpdated(IDataUpdatedListener.CONFIGURATION_CHANGED);
						} else {
							boolean changed = false;
							for(int i = 0; i < oldDesc.getConfigurations().length; i++) {
								if(!oldDesc.getConfigurations()[i].getId().equals(newDesc.getConfigurations()[i].getId())) {
									changed = true;
									break;
								}
								if(!oldDesc.getConfigurations()[i].getName().equals(newDesc.getConfigurations()[i].getName())) {
									changed = true;
									break;
								}
							}
							
							if(changed) {
								fireDataUpdated(IDataUpdatedListener.CONFIGURATION_CHANGED);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
