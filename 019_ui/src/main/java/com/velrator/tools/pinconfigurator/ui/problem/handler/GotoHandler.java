/*
 * Handles the go-to command from the marker view by opening and navigating to the pin behind each
 * selected pin marker. getSelectedPinMarkers keeps only markers whose type id belongs to
 * MarkerType, and execute then walks them in selection order. The openedResources set is shared
 * across that loop, so only the first marker of each resource opens an editor and triggers
 * navigation. Every later marker on the same resource only notifies the configurator. A
 * CoreException, or a missing configurator, ends work for that one marker only, and the loop moves
 * on to the next.
 */
package com.velrator.tools.pinconfigurator.ui.problem.handler;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.Interoperator;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.MarkerType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.markers.MarkerViewHandler;

/**
 * Handler for goto command.
 */
public class GotoHandler extends MarkerViewHandler {

  @Override
  public Object execute(ExecutionEvent event) {
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    // Resources already opened during this command, checked before opening and filled after it.
    Set<IResource> openedResources = new HashSet<>();
    ISelection selected = HandlerUtil.getCurrentSelection(event);
    List<IMarker> markers = getSelectedPinMarkers(selected);
    markers.forEach(marker -> {
      try {
        // Read before the add below, and reused at the navigation step. For example, with two
        // markers on one file, the first gets true-to-open and navigation, while the second gets
        // only the notify.
        boolean isOpenedResource = openedResources.contains(marker.getResource());
        if (!isOpenedResource) {
          IDE.openEditor(page, marker);
          openedResources.add(marker.getResource());
        }
        
        // Resolves the marker's resource to an IFile so it can be compared with the files behind
        // open editor inputs.
        IFile file = root.getFile(marker.getResource().getFullPath());
        IEditorPart editor = null;
        for (IEditorReference edtRef : page.getEditorReferences()) {
          if (edtRef.getEditorInput().getAdapter(FileEditorInput.class) != null && //
              edtRef.getEditorInput().getAdapter(FileEditorInput.class).getFile().equals(file)) {
            // getEditor(true) restores an editor that is not yet instantiated, so a matching tab
            // still yields a live editor part.
            editor = edtRef.getEditor(true);
            break;
          }
        }
        
        PinConfigurator pinCfg = PinConfiguratorUI.getPinConfiguratorInstance(editor);
        if (pinCfg == null) {
          // A return inside the lambda skips only this marker; later markers are still handled.
          return;
        }
        
        //notify current marker is invoked
        pinCfg.notifyGoToMarkerInvoked(marker);
        // The marker is checked again after the notification, so its attributes and type are not
        // read from a marker that no longer exists.
        if (!marker.exists()) {
          return;
        }
        
        if (!isOpenedResource) {
          //Post action after open editor
          Interoperator interoperator = Adapters.adapt(pinCfg, Interoperator.class);
          String pinId = marker.getAttribute("pinId").toString();
          // A no-driver marker navigates to the driver; every other pin marker type navigates to
          // the functional pin.
          if (marker.getType().equals(MarkerType.MARKER_PIN_NO_DRIVER.getId())) {
            interoperator.navigateToDriver(pinId);
          } else {
            interoperator.navigateToFunctionalPin(pinId);
          }
        }
      } catch (CoreException e) {
        PinConfiguratorUIUtil.logException(e);
      }
    });
    return this;
  }
  
  /**
   * Get the selected marker entries only for pin.
   * @param selected
   * @return List
   */
  private List<IMarker> getSelectedPinMarkers(ISelection selected) {
    // The set of all MarkerType ids is rebuilt on each call and used as the filter below.
    Set<String> markerTypeIds = new HashSet<>();
    for (MarkerType markerType : MarkerType.values()) {
      markerTypeIds.add(markerType.getId());
    }
    
    List<IMarker> retList = new ArrayList<>();
    // Each selected element is adapted to IMarker. Markers of other types are dropped, and one
    // whose type cannot be read is logged and skipped.
    for (Object sel : ((IStructuredSelection) selected).toArray()) {
      IAdaptable markerEntry = (IAdaptable) sel;
      IMarker marker = markerEntry.getAdapter(IMarker.class);
      try {
        if (markerTypeIds.contains(marker.getType())) {
          retList.add(marker);
        }
      } catch (CoreException e) {
        PinConfiguratorUIUtil.logException(e);
      }
    }
    
    return retList;
  }

}
