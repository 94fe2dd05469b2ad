/*
 * Contract for a toolchain-specific creator that builds a new configuration from a parent
 * according to an OptimizationPattern. It also lists the patterns it supports, returns the current
 * compiler and linker flags, names its preference page and project type, and sets a stack option.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.models.OptimizationPattern;

import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IOptimizedBuildConfigurationCreator {
  public ICConfigurationDescription createOptimizedBuildConfiguration(
      IProject project,
      ICConfigurationDescription parentCcd, //the parent configuration description
      String newConfigurationName, //the new configuration name
      OptimizationPattern pattern) throws CoreException;
  public List<OptimizationPattern> getSupportedOptimizationPatterns();
  public String getAllOptionsForCompiler(ICConfigurationDescription ccd);
  public String getAllOptionsForLinker(ICConfigurationDescription ccd);
  public String getPreferencePageId();
  public String getOptimizeProjectType();
  public boolean setStackOption(ICConfigurationDescription ccd);
}
