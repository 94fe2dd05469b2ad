// Stand-in for the IDE maker's sample-project API: a sample project, or a group of them.
package com.velrator.cdt.sampleprojects.api;

import java.util.List;

public interface ISampleProject {

	String getName();

	String getDescription();

	String getLocation();

	List<ISampleProject> getProjects();

	String getProviderId();
}
