/*
 * A marker resolution whose action is fixed by the ResolutionType given at construction.
 * SUPPRESS_CURRENT and SUPPRESS_ALL add function pins to the pin config set through
 * addNoDriverFuncPin, mark the configurator dirty and rebuild the problem view. MANAGE_WARNING
 * opens a PinDriverWarningDialog on the same model. The editor captured at construction is the
 * only route to that model.
 */
package com.velrator.tools.pinconfigurator.ui.problem.handler;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.composite.PinDriverWarningDialog;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.ProblemViewService;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution;

/**
 * This class used to create quick fix
 */
public class QuickFixResolution implements IMarkerResolution {

  /**
   * Resolution type
   */
  public static enum ResolutionType {
    SUPPRESS_CURRENT, SUPPRESS_ALL, MANAGE_WARNING
  }
  
  /**
   * Selects both the label text and the action taken in run.
   */
  private ResolutionType type;
  
  /**
   * The editor found by QuickFixHandler; the configurator instance is looked up from it each time
   * run is called.
   */
  private IEditorPart editor;
  
  /**
   * Constructor
   * @param type type of {@link IMarkerResolution}
   */
  public QuickFixResolution(ResolutionType type, IEditorPart editor) {
    this.type = type;
    this.editor = editor;
  }

  @Override
  public String getLabel() {
    switch (type) {
    case SUPPRESS_CURRENT:
      return Messages.QuickFix_Warning_Suppress_Current;
    case SUPPRESS_ALL:
      return Messages.QuickFix_Warning_Suppress_All;
    case MANAGE_WARNING:
      return Messages.QuickFix_Warning_Manage;
    // Unreachable for the three declared types; it only satisfies the switch's need for a return.
    default: return "";
    }
  }

  @Override
  public void run(IMarker marker) {
    // The model is fetched when run is called, not at construction, so it reflects the editor's
    // state at that moment.
    ModelWrapper modelWrapper = PinConfiguratorUI.getPinConfiguratorInstance(editor).getModelWrapper();
    try {
      switch (type) {
      case SUPPRESS_CURRENT:
        // Only the pin named by this marker's pinId attribute is added.
        FuncPin funcPin = modelWrapper.getFuncModelInfo().getFuncPin(marker.getAttribute("pinId").toString());
        modelWrapper.getPinConfigSet().addNoDriverFuncPin(funcPin);
        // After the model change, the configurator is marked dirty and the problem view is rebuilt
        // from the function model.
        PinConfigurator.getInstance(modelWrapper.getPinAllocator()).notifyDirty();
        ProblemViewService.updateContent(modelWrapper.getFuncModelInfo());
        break;
      case SUPPRESS_ALL:
        // Adds every pin in the function pin map, not just the pins that currently have markers.
        modelWrapper.getFuncModelInfo().getFuncPinMap().values().forEach(pin -> modelWrapper.getPinConfigSet().addNoDriverFuncPin(pin));
        PinConfigurator.getInstance(modelWrapper.getPinAllocator()).notifyDirty();
        ProblemViewService.updateContent(modelWrapper.getFuncModelInfo());
        break;
      case MANAGE_WARNING:
        // Display.getCurrent() is non-null only on the UI thread, so this branch relies on run
        // being called there.
        PinDriverWarningDialog driverWarningDialog = new PinDriverWarningDialog(Display.getCurrent().getActiveShell(), modelWrapper);
        driverWarningDialog.open();
        break;
      default: break;
      }
    } catch (CoreException e) {
      PinConfiguratorUIUtil.logException(e);
    }
  }

}
