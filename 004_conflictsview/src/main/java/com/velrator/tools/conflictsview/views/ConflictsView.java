/*
 * Turns conflict reports from the conflicts checker into workspace markers that this marker view
 * lists. Each constructed view stores itself in a static slot and registers as a listener, first
 * unregistering the view it replaces. On each report, work moves synchronously to the display
 * thread. The named project's module and pin markers are cleared at every depth, then one marker
 * per conflict is added with a formatted message and a severity.
 */
package com.velrator.tools.conflictsview.views;

import com.velrator.tools.conflictschecker.model.ConflictsListener;
import com.velrator.tools.conflictschecker.model.IConflictsInfo;
import com.velrator.tools.conflictschecker.model.IConflictsListener;
import com.velrator.tools.conflictsview.Messages;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.markers.MarkerSupportView;

public class ConflictsView extends MarkerSupportView implements IConflictsListener {
    public static final String ID = "com.velrator.tools.conflictsview.views.ConflictsView";
    /**
     * Passed to the MarkerSupportView constructor to choose the content generator that decides
     * which markers this view shows.
     */
    private static final String MARKER_GENERATOR = "com.velrator.tools.conflictsview.markerContentGenerator";
    /**
     * Peripheral conflicts get this marker type; it is also cleared before each update.
     */
    public static final String MARKER_MODULE_TYPE = "com.velrator.tools.conflictsview.moduleType";
    /**
     * Pin conflicts get this marker type; it is also cleared before each update.
     */
    public static final String MARKER_PIN_TYPE = "com.velrator.tools.conflictsview.pinType";

    /**
     * The stored instance and the registered listener change together, so a reopened view does not
     * leave the old one receiving reports.
     */
    private static ConflictsView instance;

    public ConflictsView() {
        super(MARKER_GENERATOR);
        if (instance != null) {
            ConflictsListener.removeListener(instance);
        }
        instance = this;
        ConflictsListener.addListener(this);
    }

    /**
     * Returns null until a view has been constructed.
     */
    public static ConflictsView getInstance() {
        return instance;
    }

    @Override
    public void conflictsOccured(final List<IConflictsInfo> conflicts, final String projectName) {
        // syncExec blocks the reporting thread until markers are rebuilt, so the next report
        // cannot interleave with this one.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                IWorkspace wsp = ResourcesPlugin.getWorkspace();
                IWorkspaceRoot wspRoot = wsp.getRoot();
                IResource udpateResource = wspRoot.getProject(projectName);
                updateMarkerOnView(conflicts, udpateResource);
            }
        });
    }

    /**
     * Replaces all of this view's markers on the resource with the given conflicts; a null list
     * leaves the markers cleared.
     */
    private void updateMarkerOnView(List<IConflictsInfo> conflictsInfos, IResource updateResource) {
        if (updateResource == null) {
            return;
        }
        // Infinite depth also covers markers on the project's folders and files.
        int depth = IResource.DEPTH_INFINITE;

        try {
            // The true flag also removes marker subtypes; deletion failures are ignored, so new
            // markers are still written.
            updateResource.deleteMarkers(MARKER_MODULE_TYPE, true, depth);
            updateResource.deleteMarkers(MARKER_PIN_TYPE, true, depth);
        } catch (CoreException e) {
        }

        if (conflictsInfos == null) {
            return;
        }
        try {
            String msg = new String();
            IMarker marker = null;
            for (int i = 0; i < conflictsInfos.size(); i++) {
                // A peripheral conflict fills its template with module A, module B and the shared
                // resource.
                if (conflictsInfos.get(i).getConflictsType() == IConflictsInfo.ConflictsType.PERIPHERAL) {
                    marker = updateResource.createMarker(MARKER_MODULE_TYPE);
                    msg = String.format(Messages.ConflictsListener_ConflictsMessage_Peripheral,
                        conflictsInfos.get(i)
                            .getConflictsModuleA(),
                        conflictsInfos.get(i)
                            .getConflictsModuleB(),
                        conflictsInfos.get(i)
                            .getConflictsPerResource());
                } else if (conflictsInfos.get(i).getConflictsType() == IConflictsInfo.ConflictsType.PIN) {
                    marker = updateResource.createMarker(MARKER_PIN_TYPE);
                    // When both sides are the same module, that module is named only once,
                    // followed by the pin.
                    if (conflictsInfos.get(i).getConflictsModuleA().equals(conflictsInfos.get(i).getConflictsModuleB())) {
                        msg = String.format(Messages.ConflictsListener_ConflictsMessage_Pin_SameModule,
                            conflictsInfos.get(i)
                                .getConflictsModuleA(),
                            conflictsInfos.get(i)
                                .getConflictsPinResource());
                    } else {
                        msg = String.format(Messages.ConflictsListener_ConflictsMessage_Pin,
                            conflictsInfos.get(i)
                                .getConflictsModuleA(),
                            conflictsInfos.get(i)
                                .getConflictsModuleB(),
                            conflictsInfos.get(i)
                                .getConflictsPinResource());
                    }
                }
                marker.setAttribute(IMarker.MESSAGE, msg);
                // ERROR maps to error severity, WARNING maps to warning, and any other value maps
                // to info.
                if (conflictsInfos.get(i).getConflitsSeverity() == IConflictsInfo.ConflictsSeverity.ERROR) {
                    marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                } else if (conflictsInfos.get(i)
                    .getConflitsSeverity() == IConflictsInfo.ConflictsSeverity.WARNING) {
                    marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
                } else {
                    marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
                }
            }
        } catch (CoreException e) {
            // A CoreException ends the loop, so markers created before it stay and later conflicts
            // get none.
            e.printStackTrace();
        }
    }
}
