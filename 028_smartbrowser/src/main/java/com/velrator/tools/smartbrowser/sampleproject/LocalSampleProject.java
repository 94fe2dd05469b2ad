package com.velrator.tools.smartbrowser.sampleproject;

import com.velrator.cdt.sampleprojects.api.ISampleProject;
import com.velrator.tools.smartbrowser.sampleproject.catalog.SampleProjectEntry;
import com.velrator.tools.smartbrowser.sampleproject.catalog.SampleProjectPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for the local sample project presentation in the import sample projects user interface.
 */
public class LocalSampleProject implements ISampleProject {

    /**
     * The name of the project
     */
    private String name;

    /**
     * The description of the project
     */
    private String description;

    /**
     * The device
     */
    private String device;

    /**
     * The location
     */
    private String location;

    /**
     * The list of subprojects
     */
    private List<ISampleProject> projects;

    /**
     * The ID of the provider
     */
    private String providerId;

    /**
     * The constructor
     */
    public LocalSampleProject() {
        // The other fields stay null. Only the subproject list is created, so that addProject
        // works.
        projects = new ArrayList<>();
    }

    /**
     * Create a representation for a sample project package
     *
     * @param sampleProjectPackage The sample project package
     * @param providerId The id of the provider
     */
    public LocalSampleProject(SampleProjectPackage sampleProjectPackage, String providerId) {
        name = sampleProjectPackage.getTitle();
        description = sampleProjectPackage.getDescription();
        // A package carries no device, so device stays null for this kind of entry.
        location = sampleProjectPackage.getLocation();
        projects = new ArrayList<>();
        this.providerId = providerId;
    }

    /**
     * Create a representation for a sample project entry
     *
     * @param sampleProjectEntry The sample project entry
     * @param providerId The ID of the provider
     */
    public LocalSampleProject(SampleProjectEntry sampleProjectEntry, String providerId) {
        name = sampleProjectEntry.getName();
        description = sampleProjectEntry.getDescription();
        device = sampleProjectEntry.getDevice();
        location = sampleProjectEntry.getLocation();
        projects = new ArrayList<>();
        this.providerId = providerId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getDevice() {
        return device;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public List<ISampleProject> getProjects() {
        // Callers get a copy, so changes to the returned list do not affect this project. The
        // subprojects themselves are shared.
        return new ArrayList<>(projects);
    }

    /**
     * Add a subproject
     *
     * @param project The subproject
     */
    public void addProject(ISampleProject project) {
        // There is no duplicate check: adding the same project twice lists it twice.
        projects.add(project);
    }

    @Override
    public String getProviderId() {
        // LocalSampleProjectInfoPage uses this ID to look up the provider in the family model at
        // import time.
        return providerId;
    }
}
