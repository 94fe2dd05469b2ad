package com.velrator.tools.smartbrowser.sampleproject;

import com.velrator.cdt.sampleprojects.api.ISampleProject;
import com.velrator.cdt.sampleprojects.api.ISampleProjectProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a model representing the sample projects for a given family in the workspace.
 *
 */
public class LocalSampleProjectModel {

    /**
     * The name of the family associated with this model
     */
    private String family;

    /**
     * The sample project providers of this family associated by their ID
     */
    private Map<String, ISampleProjectProvider> providers;

    /**
     * The list of sample projects in the model
     */
    private List<ISampleProject> projects;

    /**
     * The constructor
     *
     * @param family The family
     */
    public LocalSampleProjectModel(String family) {
        this.family = family;
        this.providers = new HashMap<>();
        this.projects = new ArrayList<>();
    }

    /**
     * Get the family of the model
     *
     * @return The family
     */
    public String getFamily() {
        return family;
    }

    /**
     * Get the provider with the given ID
     *
     * @param providerId The provider ID
     * @return The provider or null if no provider for the given ID
     */
    public ISampleProjectProvider getProvider(String providerId) {
        return providers.get(providerId);
    }

    /**
     * Add a provider to the model
     *
     * @param providerId The provider ID
     * @param provider The provider
     */
    public void addProvider(String providerId, ISampleProjectProvider provider) {
        // The first provider registered for an ID wins and later ones are ignored. update()
        // replaces providers instead.
        providers.putIfAbsent(providerId, provider);
    }

    /**
     * Get the list of projects in the model
     *
     * @return The list of projects
     */
    public List<ISampleProject> getProjects() {
        // Callers get a copy, so they cannot change the model's list.
        return new ArrayList<>(projects);
    }

    /**
     * Add projects to the model
     *
     * @param projects The projects to add
     */
    public void addProjects(List<ISampleProject> projects) {
        // There is no duplicate check: the same project added twice appears twice.
        this.projects.addAll(projects);
    }

    /**
     * Update this model with the given model.
     * <p>
     * All projects provided by a provider in the new model will overwrite the existing projects for the same provider
     * id in this model.
     *
     * @param newModel The model with new providers and projects
     */
    public void update(LocalSampleProjectModel newModel) {
        // Remove all projects provided by one of the providers that are present in the new model
        for (String newProviderId : newModel.providers.keySet()) {
            // Only providers this model already knows lose their old projects. Projects from a
            // provider that is new to this model are simply appended.
            if (providers.containsKey(newProviderId)) {
                projects.removeIf(project -> project.getProviderId().equals(newProviderId));
            }
        }

        // Unlike addProvider, this replaces any existing provider with the same ID.
        providers.putAll(newModel.providers);
        // Example: this model holds A:{p1,p2} and B:{q1}, and the new model holds A:{p3}. The
        // result is q1, p3, with provider A replaced. New projects go to the end of the list.
        projects.addAll(newModel.projects);
    }
}
