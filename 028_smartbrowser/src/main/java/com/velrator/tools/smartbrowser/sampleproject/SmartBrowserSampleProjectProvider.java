/*
 * Exposes one family's sample-project catalog to the sample-project framework and imports a chosen
 * project. getSampleProjects wraps each catalog package and its entries as LocalSampleProject
 * objects and keeps only packages that received at least one project. importSampleProject resolves
 * the project location against the manager's sample folder and hands it to the importer with the
 * active workbench shell. Both methods rely on the SampleProjectManager given at construction.
 */
package com.velrator.tools.smartbrowser.sampleproject;

import com.velrator.cdt.sampleprojects.api.ISampleProject;
import com.velrator.cdt.sampleprojects.api.ISampleProjectProvider;
import com.velrator.tools.smartbrowser.sampleproject.catalog.SampleProjectEntry;
import com.velrator.tools.smartbrowser.sampleproject.catalog.SampleProjectPackage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.PlatformUI;

public class SmartBrowserSampleProjectProvider implements ISampleProjectProvider {

	private String family;
	private SampleProjectManager sampleProjectManager;

	public SmartBrowserSampleProjectProvider(String family, SampleProjectManager sampleProjectManager) {
		this.family = family;
		this.sampleProjectManager = sampleProjectManager;
	}

	@Override
	public String getFamily() {
		return family;
	}

	@Override
	public List<ISampleProject> getSampleProjects(IProgressMonitor monitor) {
		List<ISampleProject> sampleProjects = new ArrayList<>();

		// Load the family catalog
		List<SampleProjectPackage> packages = sampleProjectManager.loadCatalog(family).getPackages();
		// Each package gets one unit of work, which is then split evenly across its projects; for
		// example, 2 packages with 4 projects each give each project 1/8 of the total. Each split
		// also throws OperationCanceledException if the monitor was cancelled.
		SubMonitor packageLoopMonitor = SubMonitor.convert(monitor, packages.size());

		for (SampleProjectPackage sampleProjectPackage : packages) {
			LocalSampleProject projectPackage = new LocalSampleProject(sampleProjectPackage,
					"com.velrator.tools.smartbrowser");
			List<SampleProjectEntry> projects = sampleProjectPackage.getProjects();
			SubMonitor projectLoopMonitor = packageLoopMonitor.split(1).setWorkRemaining(projects.size());

			for (SampleProjectEntry projectEntry : projects) {
				projectLoopMonitor.split(1);
				LocalSampleProject project = new LocalSampleProject(projectEntry, "com.velrator.tools.smartbrowser");
				projectPackage.addProject(project);
			}

			// A package with no catalog entries is left out of the result.
			if (!projectPackage.getProjects()
				.isEmpty()) {
				sampleProjects.add(projectPackage);
			}

		}

		return sampleProjects;
	}

	@Override
	public IStatus importSampleProject(ISampleProject project) {
		IPath sampleProjectFolder = sampleProjectManager.getSampleProjectsFolder();

		if (sampleProjectFolder != null) {
			String projectLocation = sampleProjectFolder.append(project.getLocation())
				.toOSString();
			return SampleProjectImporter
				.importProject(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow()
					.getShell(),
							projectLocation);
		} else {
			// Without a sample folder, nothing is imported and a cancel status is returned instead
			// of an error.
			return Status.CANCEL_STATUS;
		}
	}
}
