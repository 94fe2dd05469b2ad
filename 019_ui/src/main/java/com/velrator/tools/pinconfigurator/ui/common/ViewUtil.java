/*
 * Static helpers that show, hide or focus a workbench view by id on the active page of the active
 * window. Each call looks the page up anew. With no active window or page, every call does
 * nothing, and close and setFocus also do nothing when the view is not open on that page.
 */
package com.velrator.tools.pinconfigurator.ui.common;

import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Shows, closes and focuses views of the active workbench page. Without an active page nothing
 * happens.
 */
public final class ViewUtil {

	private ViewUtil() {
	}

	public static void show(String viewId, boolean activate) {
		IWorkbenchPage page = getActivePage();
		if (page != null) {
			try {
				// VIEW_ACTIVATE also gives the view the focus, while VIEW_VISIBLE only brings it
				// into sight.
				page.showView(viewId, null, activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
			} catch (PartInitException e) {
				// A view that fails to open is logged here and never reaches the caller.
				PinConfiguratorUIUtil.logException(e);
			}
		}
	}

	public static void close(String viewId) {
		IWorkbenchPage page = getActivePage();
		IViewPart view = page == null ? null : page.findView(viewId);
		if (view != null) {
			page.hideView(view);
		}
	}

	public static void setFocus(String viewId) {
		IWorkbenchPage page = getActivePage();
		IViewPart view = page == null ? null : page.findView(viewId);
		if (view != null) {
			view.setFocus();
		}
	}

	private static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// A window without an active page also yields null, which every caller checks.
		return window == null ? null : window.getActivePage();
	}
}
