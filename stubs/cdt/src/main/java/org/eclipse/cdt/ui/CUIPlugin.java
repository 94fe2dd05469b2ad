// Stand-in for Eclipse CDT's org.eclipse.cdt.ui.CUIPlugin: the active workbench page and the working
// copy manager.
package org.eclipse.cdt.ui;

import org.eclipse.cdt.internal.core.model.WorkingCopy;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CUIPlugin {
	private static final CUIPlugin INSTANCE = new CUIPlugin();

	public static CUIPlugin getDefault() {
		return INSTANCE;
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public IWorkingCopyManager getWorkingCopyManager() {
		// This makes a fresh WorkingCopy for any workspace file input, whether or not an editor
		// has it open, whereas CDT's manager gives only the working copy of an input connected to
		// an open editor, else null.
		return input -> input instanceof IFileEditorInput f ? new WorkingCopy(f.getFile()) : null;
	}
}
