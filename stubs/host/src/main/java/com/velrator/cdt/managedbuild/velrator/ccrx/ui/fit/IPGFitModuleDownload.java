// Stand-in for the IDE maker's CC-RX project generator API: opens the FIT module download for a new project.
package com.velrator.cdt.managedbuild.velrator.ccrx.ui.fit;

import com.velrator.cdt.build.core.codeassist.ICodeAssistTool;

import org.eclipse.swt.widgets.Shell;

public interface IPGFitModuleDownload {

	/** @deprecated use {@link #open(Shell, ICodeAssistTool)} */
	@Deprecated
	void open(Shell shell);

	void open(Shell shell, ICodeAssistTool codeAssistTool);
}
