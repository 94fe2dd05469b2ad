// Stand-in for Eclipse CDT's org.eclipse.cdt.ui.IWorkingCopyManager: the C model elements of the
// files open in editors.
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.ui.IEditorInput;

public interface IWorkingCopyManager {
	/** The working copy of a workspace file's editor input, else null. */
	IWorkingCopy getWorkingCopy(IEditorInput input);
}
