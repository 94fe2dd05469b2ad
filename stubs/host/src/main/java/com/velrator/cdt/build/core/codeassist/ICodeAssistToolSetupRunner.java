// Stand-in for the IDE maker's code-assist API (com.velrator.cdt.build.core): sets a tool up in a new project.
package com.velrator.cdt.build.core.codeassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICodeAssistToolSetupRunner {

	/** @return the files the wizard opens after the setup */
	IFile[] getFilesToOpen();

	void doProjectSetup(IProgressMonitor monitor) throws CoreException;
}
