/*
 * Shows the pins of a PinAllocator as a filterable tree and keeps the allocator's highlight state
 * and the other views in step with it. Selecting rows highlights those pins and posts a
 * PinHighlightEvent. The context menu's clear action releases the functions of unlocked, editable
 * pins and posts a PinUpdateEvent. Inside an OSGi framework, a handler for pin and preference
 * update topics refreshes the tree, and dispose unregisters it. Subclasses supply the column
 * titles through createColumns, and these fill the filter combo.
 */
package com.velrator.tools.pinconfigurator.ui.view.list;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.ui.api.internal.IPinHighlight;
import com.velrator.tools.pinconfigurator.ui.event.PinHighlightEvent;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.util.EnumLockType;

import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public abstract class AbstractPinNumberView extends FilteredTreeWithCombo implements IPinHighlight {

	protected PinAllocator allocator;
	private ServiceRegistration<EventHandler> registration;

	public AbstractPinNumberView(PinAllocator allocator, Composite parent, int style) {
		// The super constructor builds the widgets, including the column combo, so getViewer and
		// getColumnSelector can be used from here on.
		super(parent, style, new PinListFilter(), true);
		this.allocator = allocator;
		this.treeViewer = getViewer();
		this.treeViewer.setContentProvider(new PinNumberContentProvider(allocator));
		this.treeViewer.expandAll();

		this.treeViewer.getTree().setHeaderVisible(true);
		this.treeViewer.getTree().setLinesVisible(true);

		// Register eventhandler if bundlecontext is not null
		if (FrameworkUtil.getBundle(AbstractPinNumberView.class) != null) {
			// The bundle lookup returns null outside a running OSGi framework. In that case no
			// handler is registered, registration stays null and events never refresh the tree.
			BundleContext ctx = FrameworkUtil.getBundle(AbstractPinNumberView.class).getBundleContext();
			Dictionary<String, Object> properties = new Hashtable<String, Object>();
			// Create a service instance
			FunctionChangeEventHandler funChangeEvent = new FunctionChangeEventHandler();
			// Register the service
			properties = new Hashtable<>();
			// Subscribe to pin update and preference update events
			properties.put("event.topics", new String[] {
					"pinconfigurator/onpinupdate",
			        "pinconfigurator/onpreferenceupdate"
			});
			// Kept so that dispose can unregister the handler; otherwise the service stays
			// registered after the view is gone.
			registration = ctx.registerService(EventHandler.class, funChangeEvent, properties);
		}

		// Pins view is binding with View, pins highlight is fired after selection change
		treeViewer.addSelectionChangedListener((event) -> highlightPins());

		// Clear items in List view
		Action resetAction = new Action(Messages.PinNumberListView_ClearPinMessage) {
			@Override
			public void run() {
				if (treeViewer.getSelection().isEmpty())
					return;
				if (treeViewer.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
					clearItems(selection);
				}
			}

			// Steps run in order: release functions, compute the affected pins against the
			// selected pin config, run model listeners, post the update event, then mark dirty if
			// a pin was released. The event carries the computed set, not the selected pins.
			private void clearItems(IStructuredSelection selection) {
				Set<String> pinSet = new HashSet<>();
				for (Object element : selection.toList()) {
					if (element instanceof PinNumberModelPresenter) {
						String pinNum = ((PinNumberModelPresenter) element).getPinNumber();
						// Pins that are not editable or carry any lock are skipped without notice.
						// pinSet collects the pin names returned by releaseAllAllocatedFuncs.
						if (allocator.getPinInfo(pinNum).isEditable() && ((PinNumberModelPresenter) element).isLocked() == EnumLockType.NOLOCK) {
							pinSet.addAll(allocator.releaseAllAllocatedFuncs(pinNum));
						}
					}
				}
				Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet, PinConfigurator.getInstance(allocator).getModelWrapper()
						.getPinConfigSet().getSelectedPinConfig()).doUpdate();
				PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();
				PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);
				// The update event is posted even when nothing was released, but the configuration
				// is marked dirty only if at least one pin was released.
				if (!pinSet.isEmpty())
					PinConfigurator.getInstance(allocator).notifyDirty();
			}
		};
		MenuManager menuManager = new MenuManager();
		menuManager.add(resetAction);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				if (treeViewer.getSelection().isEmpty()) {
					return;
				}
			}
		});
		Menu menu = menuManager.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);

		// createColumns runs inside this constructor, so the field initializers of an implementing
		// subclass have not run yet when it is called. It can rely only on allocator and
		// treeViewer.
		String[] titles = createColumns();

		treeViewer.setComparator(new TreeColumnSorter(treeViewer));
		super.getColumnSelector().setItems(titles);
		// The All entry is inserted at index 0, so combo index i maps to titles[i - 1]; for
		// example, index 2 is the second column title.
		super.getColumnSelector().add(Messages.Pins_All, 0);
		super.getColumnSelector().select(0);

	}

	// Higligh a set of pins which are currently selected
	@Override
	public void highlightPins() {
		// Previously highlighted pins are cleared first and kept in the set, so the posted event
		// covers both the pins losing and the pins gaining highlight. An empty selection only
		// clears.
		Set<String> pins = new HashSet<>(allocator.clearHightlightedPins());
		for (Object obj : treeViewer.getStructuredSelection().toArray()) {
			String pinNum = ((PinNumberModelPresenter) obj).getPinNumber();
			allocator.highlightPin(pinNum);
			pins.add(pinNum);
		}
		PinHighlightEvent.postEvent(PinConfigurator.getInstance(allocator), pins);
	}

	abstract protected String[] createColumns();

	private class FunctionChangeEventHandler implements EventHandler {
		@Override
		public void handleEvent(Event event) {
			// Fire refresh() of tab in eclipse ui thread
			Display.getDefault().asyncExec(() -> {
				// The runnable runs later on the UI thread, possibly after the view was disposed,
				// so the control is checked first.
				if (treeViewer == null || treeViewer.getControl().isDisposed())
					return;
				treeViewer.refresh();
			});
		}

	}

	@Override
	public void dispose() {
		super.dispose();
		// Nulling the field stops a second dispose from unregistering again, which OSGi rejects
		// with an IllegalStateException.
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
	}

}
