/*
 * Reports the project behind the current Project Explorer selection and notifies registered
 * listeners whenever that selection changes, using only the first selected element. The workbench
 * selection listener is attached when the first listener arrives and detached, with the set reset
 * to null, when the last one leaves.
 */
package com.velrator.tools.optimizationassistant.controllers;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class ProjectExplorerAccessor implements ITargetProjectProvider, ISelectionListener {

	private Set<ITargetProjectChangedListener> listeners;

	public ProjectExplorerAccessor() {
	}

	@Override
	public void addTargetProjectChangedListener(ITargetProjectChangedListener l) {
		// Null listeners are rejected; adding the same listener twice has no extra effect because
		// listeners is a set.
		if (l == null) {
			throw new NullPointerException("l is null");
		}

		if (listeners == null) {
			listeners = new HashSet<ITargetProjectChangedListener>();
			ISelectionService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
			service.addSelectionListener(IPageLayout.ID_PROJECT_EXPLORER, this);
		}
		listeners.add(l);
	}

	/**
	 * Resolves a project, C element, container, resource or workbench adapter to its project;
	 * returns null for other kinds, for C elements without a C project, and when the parent walk
	 * finds nothing.
	 */
	private IProject getProject(Object projectItem, IStructuredSelection tree) {
		IProject prj = null;
		if (projectItem instanceof IProject) {
			prj = (IProject) projectItem;
		} else if (projectItem instanceof ICElement) {
			ICElement element = (ICElement) projectItem;
			if (element.getCProject() != null) {
				prj = element.getCProject().getProject();
			}
		} else if (projectItem instanceof IContainer) {
			IContainer element = (IContainer) projectItem;
			prj = element.getProject();
		} else if (projectItem instanceof IResource) {
			IResource file = (IResource) projectItem;
			prj = file.getProject();
		} else if (projectItem instanceof IWorkbenchAdapter) {
			IWorkbenchAdapter adapter = (IWorkbenchAdapter) projectItem;
			// Walk up the parents (at most 100 levels) until a non-adapter element is found
			for (int i = 0; i < 100; i++) {
				Object parent = adapter.getParent(tree);
				if (parent instanceof IWorkbenchAdapter) {
					adapter = (IWorkbenchAdapter) parent;
				} else {
					// The first parent that is not a workbench adapter is resolved recursively; if
					// 100 levels pass without one, prj stays null.
					prj = getProject(parent, tree);
					break;
				}
			}
		}
		return prj;
	}

	private IProject getSelectedItemProject(ISelection selection) {
		IProject prj = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structured = (IStructuredSelection) selection;
			Object obj = structured.getFirstElement();
			prj = getProject(obj, structured);
		}
		return prj;
	}

	@Override
	public IProject getTargetProject() {
		// Reads the current selection directly, so it works whether or not any listener is
		// registered.
		ISelectionService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		ISelection selection = service.getSelection(IPageLayout.ID_PROJECT_EXPLORER);
		return getSelectedItemProject(selection);
	}

	@Override
	public void removeTargetProjectChangedListener(ITargetProjectChangedListener l) {
		if (l == null) {
			throw new NullPointerException("l is null");
		}

		if (listeners != null) {
			listeners.remove(l);
		}
		// Once the last listener is gone the selection listener is detached and listeners reset,
		// so a later add registers again.
		if (listeners != null && listeners.isEmpty()) {
			ISelectionService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
			service.removeSelectionListener(IPageLayout.ID_PROJECT_EXPLORER, this);
			listeners = null;
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Listeners are notified even when the new selection has no project, in which case they
		// receive null.
		IProject prj = getSelectedItemProject(selection);
		if (listeners != null && !listeners.isEmpty()) {
			for (ITargetProjectChangedListener l : listeners) {
				l.targetProjectChanged(prj);
			}
		}
	}

}
