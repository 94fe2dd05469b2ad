/*
 * Collects the choices for generating optimized build configurations of one Eclipse CDT project:
 * the chosen base configuration and a list of named patterns. The available patterns and the
 * project type come from the injected IOptimizedBuildConfigurationCreator. The project's
 * configurations are read from CCorePlugin again on every call. Callers fill the pattern list
 * through clearPatterns and addPattern.
 */
package com.velrator.tools.optimizationassistant.models;

import com.velrator.tools.optimizationassistant.controllers.IOptimizedBuildConfigurationCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

public class OptimizeSettings
{
    private IProject targetProject;
    private ICConfigurationDescription baseConfiguration;
    private List<PatternListItem> patternList;
    private IOptimizedBuildConfigurationCreator configurationCreator;
    
    /**
     * Both arguments are checked once here, so the getters that use them need no null checks. The
     * base configuration starts null until setSelectedBaseConfiguration is called.
     */
    public OptimizeSettings(IProject project, IOptimizedBuildConfigurationCreator configurationCreator)
    {
    	if(project == null)
    	{
    		throw new NullPointerException("project is null");
    	}
    	if(configurationCreator == null)
    	{
    		throw new NullPointerException("configurationCreator");
    	}
    	
    	this.targetProject = project;
    	this.configurationCreator = configurationCreator;
    	
    	this.patternList = new ArrayList<PatternListItem>();
    }
    
    public IProject getTargetProject()
    {
    	return this.targetProject;
    }
    
    public List<ICConfigurationDescription> getConfigurations()
    {
        ICProjectDescription cpd = 
        CCorePlugin.getDefault().getProjectDescription(this.targetProject);
        
        // Arrays.asList returns a fixed-size view backed by the array, so add or remove on the
        // result throws UnsupportedOperationException.
        return Arrays.asList(cpd.getConfigurations());
    }
    
    public List<OptimizationPattern> getAvailablePatterns()
    {
        return this.configurationCreator.getSupportedOptimizationPatterns();
    }
    
    /**
     * No null check is made, so null resets the selection.
     */
    public void setSelectedBaseConfiguration(ICConfigurationDescription configuration)
    {
        this.baseConfiguration = configuration;
    }
    
    public void clearPatterns()
    {
        this.patternList.clear();
    }

    public void addPattern(String patternName, OptimizationPattern pattern)
    {
        // Duplicate names and patterns are allowed, and insertion order is kept.
        this.patternList.add(new PatternListItem(patternName, pattern));
    }
    
    public ICConfigurationDescription getSelectedBaseConfiguration()
    {
        return this.baseConfiguration;
    }
    
    public List<PatternListItem> getPatternList()
    {
        // This is the internal list itself, not a copy, so changes a caller makes through it
        // change these settings.
        return this.patternList;
    }
    
    public String getProjectType()
    {
    	return this.configurationCreator.getOptimizeProjectType();
    }
}
