/*
 * Builds an Eclipse view with two tabs, register and keyword, each showing a browser, plus a
 * toolbar with back, forward, a "synchronize" toggle and an open-manual action. Tab switches and
 * target MCU changes go through refresh and updateNavigationActionsStatus, which set the toolbar
 * state from the selected tab's browser history and from whether the worker finds a PDF. A
 * resource selection listener is registered on creation and removed in dispose. The static
 * displayRegister pushes a register search into an open view, but only while the synchronize
 * preference is set.
 */
package com.velrator.tools.smartmanual.ui.views;

import com.velrator.common.selectionmanager.IResourceSelectionListener;
import com.velrator.common.selectionmanager.SelectedResourceManager;
import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartmanual.Activator;
import com.velrator.tools.smartmanual.Messages;
import com.velrator.tools.smartmanual.control.DatabaseManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.Bundle;

public class SmartManualView extends ViewPart {

	/**
	 * Preference key shared by the toggle action, which writes it, and by displayRegister, which
	 * reads it, so both see the same setting.
	 */
	private static final String SYNCHRONIZE = "synchronize";
	
	/** View ID */
	public static final String ID = "com.velrator.tools.smartmanual.ui.views.SmartManualView";
	
	/** Help context ID */
	public static final String HELP_CONTEXT = "com.velrator.tools.smartmanual.viewer";
	
	/** Composite for view */
	private Composite composite;
	private TabFolder tabFolder;
	private TabItem itemRegister;
	private TabItem itemKeyword;
	private Action synchronizeWithPopupAction;
	private Action goForwardAction;
	private Action goBackAction;
	private RegisterComposite compositeRegister;
	private KeywordComposite compositeKeyword;
	
	private Action actionOpenManual;

	/** Listener registered with the selected resource manager, removed in dispose(). */
	private IResourceSelectionListener resourceListener;

	/**
	 * Created with the view rather than in createPartControl. It opens the PDF manual and reports
	 * whether the PDF exists, and dispose releases it and sets it to null.
	 */
	private ActionOpenManualWorker workActionOpenManual = new ActionOpenManualWorker();


	/** Title message box */
	private static final String STRING_TITLE_MESSAGEDIALOG = Messages.SmartManualView_TITLE_MESSAGEDIALOG;
	/** Register tab label */
	private static final String STRING_LABEL_TUBREGISTER = Messages.SmartManualView_LABEL_TUBREGISTER;
	/** Keyword tab label */
	private static final String STRING_LABEL_TUBKEYWORD = Messages.SmartManualView_LABEL_TUBKEYWORD;
	/** Open manual action name */
	private static final String STRING_ACTION_OPENMANUAL = Messages.SmartManualView_ACTION_OPENMANUAL;
	/** Open manual action tool tip */
	private static final String STRING_ACTIONTIP_OPENMANUAL = Messages.SmartManualView_ACTIONTIP_OPENMANUAL;

	public TabItem getItemKeyword() {
		return this.itemKeyword;
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	public void createPartControl(final Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		
		composite.setLayout(new GridLayout(1, false));
		
		tabFolder = new TabFolder(composite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tabFolder.setLayoutData(gd);
		
		// Register tab
		itemRegister = new TabItem(tabFolder, SWT.NONE);
		itemRegister.setText(STRING_LABEL_TUBREGISTER);
		// The composite receives this view as well as the tab folder.
		compositeRegister =  new RegisterComposite(this, tabFolder, SWT.NONE);
		itemRegister.setControl(compositeRegister);
		
		// Keyword tab
		createItemKeyword();
		
		// Each tab has its own browser, so back and forward must be checked again whenever the
		// selected tab changes.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateNavigationActionsStatus();
			}
		});
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, HELP_CONTEXT);
		
		makeActions();
		contributeToActionBars();
		
		// Null selections are ignored. A null device, or a device with no known group, refreshes
		// with "" rather than null, so the composites never receive null from this listener.
		resourceListener = new IResourceSelectionListener() {
			@Override
			public void resourceSelectionChanged(IResource selected, String device) {
				if (selected != null) {
					String targetMcu = "";
					if (device != null) {
						targetMcu = DeviceNameUtils.getDeviceGroup(device);
						if (targetMcu == null) {
							targetMcu = "";
						}
					}
					refresh(targetMcu);
				}
			}
		};
		// Registered last: refresh calls updateNavigationActionsStatus, which uses the actions
		// built by makeActions above.
		SelectedResourceManager.getInstance().addResourceListener(resourceListener);
	}
	
	/**
	 * Called when switching the target MCU.
	 * 
	 * @param targetMcu the target MCU.
	 */
	public void refresh(final String targetMcu) {
		// Both composites are updated before the toolbar state is recomputed, because that state
		// reads their browsers.
		compositeRegister.updateRegisterComposite(targetMcu);
		compositeKeyword.updateKeywordComposite(targetMcu);
		updateNavigationActionsStatus();
	}
	
	public RegisterComposite getCompositeRegister() {
		return compositeRegister;
	}
	
	public void createItemKeyword() {
		itemKeyword = new TabItem(tabFolder, SWT.NONE);
		itemKeyword.setText(STRING_LABEL_TUBKEYWORD);
		compositeKeyword =  new KeywordComposite(this, tabFolder, SWT.NONE);
		itemKeyword.setControl(compositeKeyword);
		// For a PDF-based database, the tab item is disposed but compositeKeyword stays assigned.
		// The folder is then left with one tab, so index 1 is never selected and getBrowser uses
		// the register browser.
		if (DatabaseManager.isPDFBasedDatabase(TargetMcuManager.getInstance().getTargetMcuGroup())) {
			itemKeyword.dispose();
		}
	}
	
	public TabItem getItemRegister() {
		return this.itemRegister;
	}
	
	/**
	 * Create actions
	 */
	private void makeActions() {
		actionOpenManual = new Action(){
			public void run() {
				try {
					// Open PDF file
					workActionOpenManual.openPDFManual();
				} catch (SmartManualViewException e) {
					// INTERNAL_ERROR carries an empty message, so only the other error types are
					// shown to the user, and internal errors are only printed.
					if (!e.isInternalError()) {
						// Show error message
						showMessage(e.getErrorMessage());
					} else {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		actionOpenManual.setText(STRING_ACTION_OPENMANUAL);
		actionOpenManual.setToolTipText(STRING_ACTIONTIP_OPENMANUAL);
		// Starts disabled; updateNavigationActionsStatus enables it once the worker reports that
		// the PDF exists.
		actionOpenManual.setEnabled(false);
		try {
			actionOpenManual.setImageDescriptor(getImageDescriptor("icons/pdf.png"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		// "Synchronize with popup" action
		synchronizeWithPopupAction = new Action(Messages.SmartManualView_SYNCHRONIZE_WITH_POPUP_ACTION, IAction.AS_CHECK_BOX) {
			public void run() {
				// Persists the check state so that displayRegister, which is static and has no
				// view, can read it later.
				Activator.getDefault().getPreferenceStore().setValue(SYNCHRONIZE, synchronizeWithPopupAction.isChecked());
			}
		};
		// If the URL is malformed, the descriptor stays null and the action is shown without an
		// image.
		ImageDescriptor synchronizeWithPopupImageDescriptor = null;
		try {
			synchronizeWithPopupImageDescriptor = getImageDescriptor("icons/synced.png");
		} catch (MalformedURLException e) {
			Activator.logException(e.getMessage(), e);
		}
		synchronizeWithPopupAction.setImageDescriptor(synchronizeWithPopupImageDescriptor);
		// The initial check state is restored from the stored preference.
		synchronizeWithPopupAction.setChecked(Activator.getDefault().getPreferenceStore().getBoolean(SYNCHRONIZE));
		
		// Forward action
		goForwardAction = new Action(Messages.SmartManualView_GO_FORWARD_ACTION) {
			public void run() {
				// Get browser for current composite
				getBrowser().forward();
			}
		};
		goForwardAction.setEnabled(false);
		try {
			goForwardAction.setImageDescriptor(getImageDescriptor("icons/forward_nav.png"));
		} catch (MalformedURLException e) {
			Activator.logException(e.getMessage(), e);
		}
		
		// Back action
		goBackAction = new Action(Messages.SmartManualView_GO_BACK_ACTION) {
			public void run() {
				// Get browser for current composite
				getBrowser().back();
			}
		};
		goBackAction.setEnabled(false);
		try {
			goBackAction.setImageDescriptor(getImageDescriptor("icons/backward_nav.png"));
		} catch (MalformedURLException e) {
			Activator.logException(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path.
	 * 
	 * @param path the path.
	 * 
	 * @return the image descriptor.
	 */
	public static ImageDescriptor getImageDescriptor(final String path) throws MalformedURLException {
		Bundle bundle = Activator.getDefault().getBundle();
		// The bundle's root entry is used as the base, and the path is resolved against it; for
		// example, "icons/pdf.png" resolves to that file under the plug-in root.
		URL url = bundle.getEntry("");
		return ImageDescriptor.createFromURL(new URL(url, path));
	}
	
	/**
	 * Contribute to actionbars
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	/**
	 * Fill local tool bar
	 * 
	 * @param manager the tool bar manager
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		// Toolbar order, from left to right: back, forward, synchronize, open manual.
		manager.add(goBackAction);
		manager.add(goForwardAction);
		manager.add(synchronizeWithPopupAction);
		manager.add(actionOpenManual);
	}
	
	/**
	 * Show message dialog
	 * 
	 * @param message display message
	 */
	public void showMessage(String message) {
		// Uses the composite's shell, so createPartControl must have run; after dispose the
		// composite is null.
		MessageDialog.openInformation(composite.getShell(), STRING_TITLE_MESSAGEDIALOG, message);
	}
	
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		composite.setFocus();
	}
	
	@Override
	public void dispose() {
		// The listener is removed first, so a selection change during teardown cannot call refresh
		// on composites that are being disposed.
		if (resourceListener != null) {
			SelectedResourceManager.getInstance().removeResourceListener(resourceListener);
			resourceListener = null;
		}
		super.dispose();
		composite = null;
		tabFolder = null;
		itemRegister = null;
		itemKeyword = null;
		actionOpenManual = null;

		// Both composites and the worker are disposed explicitly and then set to null, so a second
		// dispose call skips them.
		if (compositeRegister != null) {
			compositeRegister.dispose();
			compositeRegister = null;
		}
		if (compositeKeyword != null) {
			compositeKeyword.dispose();
			compositeKeyword = null;
		}
		if (workActionOpenManual != null) {
			workActionOpenManual.dispose();
			workActionOpenManual = null;
		}
	}
	
	public void displayRegisterSearch(final String query) {
		tabFolder.setSelection(itemRegister);
		compositeRegister.displaySearch(query);
	}
	
	/**
	 * Does nothing unless synchronize is checked and the view is open in the active page. The MCU
	 * group is stored in TargetMcuManager before refresh, so later lookups through it see the new
	 * group.
	 */
	public static void displayRegister(final String targetMcu, final String searchString) {
		if (Activator.getDefault().getPreferenceStore().getBoolean(SYNCHRONIZE)) {
			SmartManualView smView = (SmartManualView) CUIPlugin.getActivePage().findView(SmartManualView.ID);
			if (smView != null) {
				TargetMcuManager.getInstance().setMCUGroup(targetMcu);
				smView.refresh(targetMcu);
				smView.displayRegisterSearch(searchString);
			}
		}
	}
	
	
	public void updateNavigationActionsStatus() {
		// Open-manual is enabled only when the worker reports an existing PDF. Back and forward
		// follow the selected tab's browser and are disabled when that browser is null.
		actionOpenManual.setEnabled(workActionOpenManual.isPDFFileExist() ? true : false);
		Browser browser = getBrowser();
		if (browser != null) {
			goForwardAction.setEnabled(browser.isForwardEnabled());
			goBackAction.setEnabled(browser.isBackEnabled());
		} else {
			goForwardAction.setEnabled(false);
			goBackAction.setEnabled(false);
		}
	}
	
	// Gets the browser for a selected tab.
	private Browser getBrowser() {
		// Index 1 is the keyword tab. Any other index, including -1 when nothing is selected, uses
		// the register browser.
		return (tabFolder.getSelectionIndex() == 1) ? compositeKeyword.getBrowser() : compositeRegister.getBrowser();
	}
}
