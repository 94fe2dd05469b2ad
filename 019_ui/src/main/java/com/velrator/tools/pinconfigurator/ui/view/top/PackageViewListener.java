/*
 * Registers at most one part listener per host view in a static map keyed by the part. start adds
 * the listener to the part's page. stop removes it and disposes the package view wrapper of every
 * configurator instance whose UI is a PinConfiguratorUI, not only those of this view. partClosed
 * calls stop for the followed part, and the other part events are ignored.
 */
package com.velrator.tools.pinconfigurator.ui.view.top;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Follows a host view that shows package views (built by
 * PinConfiguratorUIFacade.createPackageViewContents). When that view closes or stops being
 * followed, the package views built so far are disposed, which also unregisters their event
 * handlers, so the next createPackageViewContents builds them anew.
 */
public class PackageViewListener implements IPartListener {

	/**
	 * Shared by all views, and entries leave only through stop.
	 */
	private static final Map<IWorkbenchPart, PackageViewListener> LISTENERS = new HashMap<>();

	private final IWorkbenchPart packageView;

	private PackageViewListener(IWorkbenchPart packageView) {
		this.packageView = packageView;
	}

	/**
	 * Starts following the given view; a second call for the same view does nothing.
	 */
	public static void start(IWorkbenchPart part) {
		if (!LISTENERS.containsKey(part)) {
			PackageViewListener listener = new PackageViewListener(part);
			LISTENERS.put(part, listener);
			part.getSite().getPage().addPartListener(listener);
		}
	}

	public static void stop(IWorkbenchPart part) {
		// Removing the entry first makes a second stop find nothing and do nothing.
		PackageViewListener listener = LISTENERS.remove(part);
		if (listener != null) {
			part.getSite().getPage().removePartListener(listener);
			for (PinConfigurator pincfg : PinConfigurator.getAllInstances()) {
				// the view's controls may be disposed already: the wrapper is disposed all the same
				if (pincfg.getUIInstance() instanceof PinConfiguratorUI ui) {
					ui.getPackageViewWrapper().dispose();
				}
			}
		}
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		// The page reports every part's closing to each of its listeners, so only the followed
		// part triggers stop.
		if (part == packageView) {
			stop(part);
		}
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}
}
