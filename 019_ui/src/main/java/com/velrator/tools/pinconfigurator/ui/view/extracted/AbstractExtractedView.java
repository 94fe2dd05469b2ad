/*
 * Shows, in a page-book view, a control extracted from the UI of a pin-configurator editor, with
 * one page per editor. isImportant admits only editor parts that have a PinConfigurator instance.
 * For such a part, doCreatePage adapts the instance's UI to IExtractableControl and wraps it in an
 * ExtractedPage, which extracts the control into the page book under the subclass's view ID. When
 * this view itself closes, every editor's page restores its control by that same ID. highlightPins
 * forwards to the UI of the editor whose page is current.
 */
package com.velrator.tools.pinconfigurator.ui.view.extracted;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.api.internal.IExtractableControl;
import com.velrator.tools.pinconfigurator.ui.api.internal.IPinHighlight;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public abstract class AbstractExtractedView extends PageBookView implements IPinHighlight {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IPage createDefaultPage(final PageBook book) {
		// Fallback page shown while no important editor part is active.
		MessagePage page = new MessagePage();
		initPage(page);
		page.createControl(getPageBook());
		return page;
	}

	@Override
	protected PageRec doCreatePage(final IWorkbenchPart part) {

		// The IEditorPart cast relies on PageBookView creating pages only for parts that
		// isImportant accepted, which are editor parts with a PinConfigurator instance.
		com.velrator.tools.pinconfigurator.ui.api.internal.IExtractableControl adaptable = Adapters.adapt(
				com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI.getPinConfiguratorInstance((IEditorPart) part)
						.getUIInstance(),
				com.velrator.tools.pinconfigurator.ui.api.internal.IExtractableControl.class);

		// Creating the control here is what moves the editor's control into this view's page book.
		IPageBookViewPage page = new ExtractedPage(adaptable);
		initPage(page);
		page.createControl(getPageBook());
		return new PageRec(part, page);
	}

	@Override
	protected void doDestroyPage(final IWorkbenchPart part, final PageRec pageRecord) {

	}

	@Override
	protected IWorkbenchPart getBootstrapPart() {
		IWorkbenchPage page = getSite().getPage();
		return page.getActiveEditor();
	}

	@Override
	protected boolean isImportant(final IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			PinConfigurator pin = com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI
					.getPinConfiguratorInstance((IEditorPart) part);
			return pin != null;
		}
		return false;
	}

	@Override
	public void partClosed(final IWorkbenchPart part) {
		// Only this view's own closing triggers restore; any other closed part goes straight to
		// the superclass handling.
		if (part == this) {
			// This view is being closed. Restore all of its extracted
			// contributions to their editors.
			IEditorReference[] erArray = getSite().getPage().getEditorReferences();
			for (IEditorReference er : erArray) {
				// getPart(false) does not instantiate editors that were never restored, and
				// getPageRec yields null for parts without a page, so those are skipped.
				PageRec activePageRec = getPageRec(er.getPart(false));
				if (activePageRec != null) {
					((ExtractedPage) activePageRec.page).extractableControl.restore(getViewId());
				}
			}
		}
		super.partClosed(part);
	}

	@Override
	public void highlightPins() {
		// Null while the default page is shown, since that page has no record.
		PageRec activePageRec = getPageRec(getCurrentPage());
		if (activePageRec == null) {
			return;
		}

		IEditorPart editorPart = activePageRec.part.getAdapter(IEditorPart.class);

		if (editorPart == null)
			return;

		PinConfigurator pincfg =
				com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI.getPinConfiguratorInstance(editorPart);

		if (pincfg == null)
			return;

		// The cast assumes the instance's UI object is a PinConfiguratorUI.
		PinConfiguratorUI ui = (PinConfiguratorUI) pincfg.getUIInstance();

		IPinHighlight highlighted = ui.getAdapter(IPinHighlight.class);

		if (highlighted != null) {
			highlighted.highlightPins();
		}
	}

	/**
	 * Passed to extract, getControl and restore so that each subclass's view keeps its own
	 * extracted control in the editor UI.
	 */
	protected abstract String getViewId();

	private class ExtractedPage extends Page {
		private IExtractableControl extractableControl;

		public ExtractedPage(final IExtractableControl extractableControl) {
			this.extractableControl = extractableControl;
		}

		@Override
		public void createControl(final Composite parent) {
			this.extractableControl.extract(parent, getViewId());
			parent.requestLayout();
		}

		@Override
		public Control getControl() {
			// A page that is no longer registered with this view reports no control.
			PageRec rec = getPageRec(this);
			if (rec == null)
				return null;
			Control c = this.extractableControl.getControl(getViewId());
			// A missing or disposed control is recovered by adapting the editor's UI again,
			// extracting into the page book, and showing the new control.
			if (c == null || c.isDisposed()) {
				// The extracted control is gone; extract it again from the editor's UI.
				IExtractableControl adaptable = Adapters.adapt(
						com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI.getPinConfiguratorInstance(
								(IEditorPart) rec.part).getUIInstance(),
						IExtractableControl.class);

				if (adaptable == null) {
					// Without an adapter the null or disposed control is returned as is.
					return c;
				}
				this.extractableControl = adaptable;
				this.extractableControl.extract(getPageBook(), getViewId());
				c = this.extractableControl.getControl(getViewId());
				getPageBook().showPage(c);
			}

			// A control counts as this page's control only while its parent is this view's page
			// book; otherwise null is returned.
			return (c.getParent().equals(getPageBook()) ? c : null);
		}

		@Override
		public void setFocus() {
			// Going through getControl means a disposed control is extracted again before focus is
			// set.
			Control c = getControl();
			if (c != null) {
				c.setFocus();
			}
		}

	}
}
