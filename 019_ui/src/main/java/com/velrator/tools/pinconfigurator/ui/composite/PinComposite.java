/*
 * Builds and runs the pin editor sheet: a title-bar section holds the pin-config selection
 * controls and a toolbar, and below it a bottom tab folder shows a pin-function view and a
 * pin-number list. The toolbar loads or removes a reference pin config, exports the pin list to
 * CSV and opens the driver warning dialog. A data-change listener hooked into the selection area
 * refreshes the code-config area, reruns the function-model listeners and posts a pin update for
 * every pin. Highlight, extract, restore and control lookups are routed by view id to the number
 * list or the function view. The isDisposed flag is cleared only at the end of createContents, so
 * the guarded methods do nothing before that call.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.IDisposable;
import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.ref.PincfgRefSupport;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IDataChangeListener;
import com.velrator.tools.pinconfigurator.ui.api.internal.IExtractableControl;
import com.velrator.tools.pinconfigurator.ui.api.internal.IPinHighlight;
import com.velrator.tools.pinconfigurator.ui.api.internal.IUIController;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.ui.funcview.PinFuncView;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.view.list.CSVWriter;
import com.velrator.tools.pinconfigurator.ui.view.list.NumberListViewWrapper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 *  This is class of pins editor sheet, manage create UI at pin editor sheet.
 */
@SuppressWarnings("restriction")
public class PinComposite implements IDisposable, IUIController, IPinHighlight, IExtractableControl
{
    /**
     * Supplies the function model info, pin allocator and pin config set that every area and
     * toolbar action here reads.
     */
    private ModelWrapper modelWrapper;

    /**
     * Created in createContents and disposed in dispose; every composite on the sheet comes from
     * it.
     */
    private FormToolkit toolkit;

    private Composite internalComposite;

    /**
     * Index 0 is the function list; the pin number tab sits at index 1 while the number list is
     * not extracted.
     */
    private CTabFolder tabPin;

    /**
     * Disposed when the number list is extracted and replaced with a new tab when it is restored.
     */
    private CTabItem pinNumberTab;

    private Composite pinNumDisplay;

    private PinConfigsSelectionArea pinConfigsSelectionArea;

    private PinFuncView pinFuncView;

    private NumberListViewWrapper numberList;

    /**
     * Kept as a field so refresh can run the same update path the selection area triggers.
     */
    private IDataChangeListener listener;

    /**
     * True both before createContents has finished and after dispose, so the guarded methods
     * return early in either state.
     */
    private boolean isDisposed;

    public PinComposite(ModelWrapper modelWrapper)
    {
        this.modelWrapper = modelWrapper;
        // Starts in the disposed state until createContents completes the UI.
        this.isDisposed = true;
    }

    /**
     * Create contents.
     * 
     * @param parent
		 * the parent
     */
    public void createContents(Composite parent)
    {
        parent.setLayout(new FillLayout(SWT.HORIZONTAL));

        toolkit = new FormToolkit(parent.getDisplay());

        internalComposite = toolkit.createComposite(parent);
        internalComposite.setLayout(new GridLayout(1, true));

        // The selection section takes only the space it needs vertically, while the config section
        // below grabs all remaining space.
        Section selectionSection = toolkit.createSection(internalComposite, ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED);
        selectionSection.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));

        Section configSection = toolkit.createSection(internalComposite, ExpandableComposite.NO_TITLE | ExpandableComposite.EXPANDED);
        configSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        selectionSection.setText(Messages.Pins_SelectPinConfigs);
        Composite selectionComposite = toolkit.createComposite(selectionSection);
        selectionComposite.setLayout(RowLayoutFactory.swtDefaults().fill(true).create());
        selectionSection.setClient(selectionComposite);

        // Set as the section's text client so the buttons appear in the section title bar.
        ToolBar toolBar = new ToolBar(selectionSection, SWT.RIGHT | SWT.FLAT);
        selectionSection.setTextClient(toolBar);

        // Kept for the lambda below, which marks the configuration dirty after a reference is
        // removed.
        PinConfigurator pincfg = PinConfigurator.getInstance(modelWrapper.getFuncModelInfo());
        ProjectInfo projectInfo = modelWrapper.getPinAllocator().getModelInfo().getProjectInfo();

        PincfgRefSupport pincfgRefSupport = (PincfgRefSupport) PinConfigurator.getInstance(modelWrapper.getFuncModelInfo())
                .getAdapter(IPincfgRefSupport.class);

        // The reference button is added only for the first project and only when reference support
        // is enabled.
        if (projectInfo != null && projectInfo.isFirstProject() && pincfgRefSupport.isSupport())
        {
            final ToolItem tltmRef = new ToolItem(toolBar, SWT.PUSH);
            tltmRef.setText(Messages.Reference_Pin_Toolitem_Text);
            tltmRef.setImage(ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/reference.png"));
            final String message = Messages.Reference_Pin_Toolitem_Tooltip;
            // When reference settings are present, the tooltip adds the loaded reference's name to
            // the base text.
            tltmRef.setToolTipText(
                    !pincfgRefSupport.getPincfgRefSettings().isEmpty() ?
                            MessageFormat.format(
                                    Messages.Reference_Pin_Toolitem_Tooltip_Loaded,
                                    message, pincfgRefSupport.getPincfgRef().getName()) :
                            message);
            // With no reference loaded this opens the load dialog directly; with one loaded it
            // asks first, and declining leaves everything unchanged.
            tltmRef.addListener(SWT.Selection, event ->
                {
                    // only the reference support is not in use, then open the reference dialog
                    final boolean hasRef = !pincfgRefSupport.getPincfgRefSettings().isEmpty();
                    if (!hasRef)
                    {
                        LoadSCFGDialog scfgDialog = new LoadSCFGDialog(parent.getShell(), modelWrapper);
                        scfgDialog.open();
                    }
                    else
                    {
                        // ask the user to confirm whether to override the
                        // pincfg ref
                        boolean isRemoved = MessageDialog.openQuestion(parent.getShell(), Messages.Reference_Pin_Remove_Dialog_Title,
                                Messages.Reference_Pin_Remove_Dialog_Message);
                        if (isRemoved)
                        {
                            // Copied before clean() so the change notification receives the
                            // settings as they were before removal.
                            Map<String, String> oldSetting = new HashMap<String, String>(pincfgRefSupport.getPincfgRefSettings());
                            pincfgRefSupport.clean();
                            pincfgRefSupport.notifyPincfgRefChanged(oldSetting);
                            // The removal is a model change, so the configuration is flagged dirty
                            // even if the user cancels the following dialog.
                            pincfg.notifyDirty();
                            LoadSCFGDialog scfgDialog = new LoadSCFGDialog(parent.getShell(), modelWrapper);
                            scfgDialog.open();
                        }
                    }
                    // Recomputed after the dialogs because the user may have loaded, replaced or
                    // dropped a reference.
                    tltmRef.setToolTipText(
                            !pincfgRefSupport.getPincfgRefSettings().isEmpty() ?
                                    MessageFormat.format(
                                            Messages.Reference_Pin_Toolitem_Tooltip_Loaded,
                                            message, pincfgRefSupport.getPincfgRef().getName()) :
                                    message);
                });
        }

        ToolItem tltmCSV = new ToolItem(toolBar, SWT.PUSH);
        tltmCSV.setText(Messages.Pins_ExportCsv);
        tltmCSV.setImage(ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/Icon_SaveDeviceListView.png"));
        tltmCSV.setToolTipText(Messages.Pins_SaveListTooltip);
        tltmCSV.addListener(SWT.Selection, event ->
            {
                FileDialog fd = new FileDialog(parent.getShell(), SWT.SAVE);
                fd.setText(Messages.Pins_SaveCsvFile);
                // Suggests the selected config's name with a trailing ".pincfg" removed in any
                // case, e.g. "Board.PINCFG" becomes "Board".
                fd.setFileName(
                        modelWrapper
                                .getPinConfigSet()
                                .getSelectedPinConfig()
                                .getName().replaceAll("(?i)\\.pincfg$", ""));
                // The dialog starts in the configurator's working directory.
                fd.setFilterPath(PinConfigurator.getInstance(modelWrapper.getPinAllocator()).getWorkingDirectory().toString());
                String[] filterExt =
                { "*.csv", "*.*" };
                fd.setFilterExtensions(filterExt);
                // Makes the dialog ask for confirmation before an existing file is overwritten.
                fd.setOverwrite(true);
                String selected = fd.open();
                // A null result means the user cancelled, so nothing is written.
                if (selected != null)
                {
                    File file = new File(selected);
                    try
                    {
                        new CSVWriter(modelWrapper).write(file);
                    }
                    catch (IOException e)
                    {
                        // A write failure is logged and reported with the target's absolute path;
                        // no partial-file handling happens here.
                        PinConfiguratorUIUtil.logException(e);
                        MessageDialog.openError(
                                parent.getShell(),
                                Messages.Pins_ExportCsv,
                                MessageFormat.format(Messages.Pins_CsvFailed, file.getAbsolutePath()));
                    }
                }

            });

        ToolItem tltmWarning = new ToolItem(toolBar, SWT.PUSH);
        tltmWarning.setText(Messages.Manage_Pin_Driver_Open_Button);
        tltmWarning.setImage(ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/configure.gif"));
        tltmWarning.addListener(SWT.Selection, event ->
            {
                PinDriverWarningDialog driverWarningDialog = new PinDriverWarningDialog(parent.getShell(), modelWrapper);
                driverWarningDialog.open();
            });

        pinConfigsSelectionArea = new PinConfigsSelectionArea(modelWrapper);
        pinConfigsSelectionArea.createContents(selectionComposite);
        PinCodeConfigArea pinCodeCfgArea = new PinCodeConfigArea(modelWrapper);
        pinCodeCfgArea.createContents(selectionComposite);
        // Editing the code config refreshes the selection area so both stay consistent.
        pinCodeCfgArea.setModifyListener(event -> pinConfigsSelectionArea.refresh(false));

        // Runs on each data change from the selection area: refreshes the code-config area, reruns
        // all function-model listeners, then posts one update event.
        listener = functionModeInfo ->
            {
                pinCodeCfgArea.refresh(false);
                modelWrapper.getFuncModelInfo().runAllListeners();

                {
                    PinAllocator allocator = modelWrapper.getPinAllocator();
                    // The event carries every key of the pin info map, so all pins are refreshed,
                    // not only the ones that changed.
                    PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), allocator.getModelInfo().getPinInfoMap().keySet());
                }
            };
        // The selection area calls this listener; refresh also calls it directly.
        pinConfigsSelectionArea.hookListener(listener);

        tabPin = new CTabFolder(configSection, SWT.BOTTOM);
        configSection.setClient(tabPin);

        pinFuncView = new PinFuncView(modelWrapper);

        CTabItem pinFunctionTab = new CTabItem(tabPin, SWT.NONE);
        pinFunctionTab.setText(Messages.Pins_FunctionList);
        pinFunctionTab.setToolTipText(Messages.Pins_PinFunctionTabTooltips);

        Composite pinFuncDisplay = toolkit.createComposite(tabPin);
        pinFuncDisplay.setLayout(new FillLayout());

        pinFuncView.createControls(pinFuncDisplay);
        pinFunctionTab.setControl(pinFuncDisplay);

        pinNumberTab = new CTabItem(tabPin, SWT.NONE);
        pinNumDisplay = toolkit.createComposite(tabPin);
        pinNumDisplay.setLayout(new FillLayout());
        // Reads the field on each call, so it yields whichever pinNumDisplay is current, including
        // one recreated on restore.
        Supplier<Composite> parentProvider = () -> pinNumDisplay;
        // create the number list  
        pinNumberTab.setText(Messages.Pins_PinList);
        pinNumberTab.setToolTipText(Messages.Pins_PinNumberTabTooltips);
        pinNumberTab.setControl(pinNumDisplay);

        numberList = new NumberListViewWrapper(modelWrapper.getPinAllocator());
        numberList.createContents(parentProvider);
        // A true new value means the list moved to an extracted view, so its tab is removed; false
        // means it came back, so the tab and its composite are rebuilt.
        numberList.addExtractedPropertyChangeListener(event ->
                {
                    if ((Boolean) event.getNewValue())
                    {
                        pinNumberTab.dispose();
                    }
                    else
                    {
                        pinNumberTab = new CTabItem(tabPin, SWT.NONE);
                        pinNumDisplay = toolkit.createComposite(tabPin);
                        pinNumDisplay.setLayout(new FillLayout());

                        pinNumberTab.setText(Messages.Pins_PinList);
                        pinNumberTab.setToolTipText(Messages.Pins_PinNumberTabTooltips);
                        pinNumberTab.setControl(pinNumDisplay);

                        // The rebuilt tab is appended after the function tab, so index 1 selects
                        // it, and pins are re-highlighted for the now visible list.
                        tabPin.setSelection(1);
                        highlightPins();
                    }
                });

        // Switching tabs re-highlights pins in the view that became visible.
        tabPin.addListener(SWT.Selection, event -> highlightPins());
        // The function list tab is shown first.
        tabPin.setSelection(0);
        internalComposite.requestLayout();
        // Only from here on do the guarded methods act.
        isDisposed = false;
    }
    
    @Override
    public void dispose()
    {
      // Makes dispose idempotent; a second call returns at once.
      if (isDisposed)
      {
        // do nothing if already in disposed state 
        return;
      }
      
      isDisposed = true;
      
      // dispose number list view resources
      if (numberList != null)
      {
          // The number list is released before the composite that may contain its widgets.
          numberList.dispose();
      }
      
      // dispose internal composite and its children
      if (internalComposite != null && !internalComposite.isDisposed())
      {
        // hide it right away and dispose it later on the UI thread
        internalComposite.setEnabled(false);
        // The sheet disappears immediately even though widget disposal is deferred.
        internalComposite.setVisible(false);
        // The composite is disposed later on the UI thread rather than during this call.
        internalComposite.getDisplay().asyncExec(() ->
        {
          // Checked again because the composite may already have been disposed, for example with
          // its parent, before the deferred task runs.
          if (!internalComposite.isDisposed())
          {
            internalComposite.dispose();
          }
        });
      }
      
      // dispose form toolkit
      if (toolkit != null)
      {
        // Disposed right away, while the composite's own disposal may still be pending.
        toolkit.dispose();
      }
    }
    
    @Override
    public boolean isDisposed()
    {
      return isDisposed;
    }

    @Override
    public void navigateToFunctionalPin(String pinId)
    {
        if (isDisposed)
        {
          return;
        }
        // Switches to the function tab first, since navigation is handled by the function view.
        tabPin.setSelection(0);
        pinFuncView.navigateToFunctionalPin(pinId);
    }

    @Override
    public void highlightPins()
    {
      if (isDisposed)
      {
        return;
      }

        // Uses the active workbench part's site id to tell whether an extracted view has focus;
        // the id stays null if there is no part or site.
        String id = null;
        IWorkbenchPart activePart =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
        if (activePart != null)
        {
            if (activePart.getSite() != null)
            {
                id = activePart.getSite().getId();
            }
        }

        // If the active part is an extracted view whose control implements IPinHighlight, that
        // control handles highlighting; otherwise the selected tab decides.
        Optional<IExtractableControl> value = getExtractableControl(id);
        if (value.isPresent() && value.get() instanceof IPinHighlight)
        {
            ((IPinHighlight) value.get()).highlightPins();
        }
        else if (tabPin.getSelectionIndex() == 0)
        {
            pinFuncView.highlightPins();
        }
        else
        {
            // Reached for any selection index other than 0, including -1 when no tab is selected.
            numberList.highlightPins();
        }
    }

    /**
     * Relies on createContents having run; it refreshes the selection area and then reruns the
     * data-change listener with the current function model info.
     */
    public void refresh()
    {
        pinConfigsSelectionArea.refresh(false);
        listener.dataChanged(modelWrapper.getFuncModelInfo());
    }

    /**
     * Looks up the control by view id and asks it for its own control.
     */
    @Override
    public Control getControl(String viewId)
    {
      Optional<IExtractableControl> op = getExtractableControl(viewId);
      if (op.isPresent())
      {
          return op.get().getControl(viewId);
      }
      // Null when the id maps to neither extractable view.
      return null;
    }

    @Override
    public void extract(Composite newParent, String viewId)
    {
      // Unknown ids are ignored without error.
      getExtractableControl(viewId).ifPresent(control -> control.extract(newParent, viewId));
    }

    @Override
    public void restore(String viewId)
    {
      // Unknown ids are ignored here as well.
      getExtractableControl(viewId).ifPresent(control -> control.restore(viewId));
    }

    /**
     * Maps the two extracted-view ids to the number list and the function view; any other id,
     * including null, gives an empty result because equals is called on the literal.
     */
    private Optional<IExtractableControl> getExtractableControl(String viewId)
    {
        if ("com.velrator.tools.pinconfigurator.ui.view.PinNumExtractedView".equals(viewId))
        {
            return Optional.of(numberList);
        }
        else if ("com.velrator.tools.pinconfigurator.ui.view.PinFuncExtractedView".equals(viewId))
        {
            return Optional.of(pinFuncView);
        }
        return Optional.empty();
    }

}
