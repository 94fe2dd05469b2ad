/*
 * Computes pin-configuration problems for a configurator's function model and shows them as
 * workspace markers on the editor's file. updateContent collects errors from selected combo items.
 * When NO_DRIVERS severity is enabled, it also adds one problem per unused pin. It then passes the
 * list to updateConflictView, which reconciles markers in a background job. Reconciliation matches
 * markers to problems by message and pinId through MarkerAttributes, so unchanged problems keep
 * their markers, stale markers are deleted and missing ones are created. hasError answers from the
 * settings alone and never reads markers.
 */
package com.velrator.tools.pinconfigurator.pinfunc.problem;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.Interoperator;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.DisplayInfo;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.IDisplayInfo;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.MarkerType;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class ProblemViewService {

	private ProblemViewService() {
		// Nothing
	}

	/**
	 * Returns silently when no configurator owns the model; otherwise it rebuilds the whole
	 * problem list from scratch on every call.
	 */
	public static void updateContent(FuncModelInfo funcModel) {
    	
        PinConfigurator pincfg = PinConfigurator.getInstance(funcModel);
        if (pincfg == null) {
            return;
        }
        
        List<IDisplayInfo> conflicts = new ArrayList<>();

        // Reference support decides whether errors on port items are shown; it is only queried for
        // selected port items that have problems.
        var pincfgRefSupport = PinConfigurator.getInstance(funcModel).getAdapter(IPincfgRefSupport.class);
        
    	PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModel).getModelWrapper().getPinConfigSet();

        // Check ComboItem
        funcModel.getComboItemMap().values().forEach(comboItem -> {
            FuncComboItemSetting itemSetting = funcConfigSetting.getComboItemSetting(comboItem.getId());
            // Only selected items that carry at least one problem contribute entries.
            if (itemSetting.isSelected() && !itemSetting.getPinProblems().isEmpty()) {

                // If display port and no reference, not display its error
                if (EnumComponentType.PORT.equals(comboItem.getConfiguration().getComponentType())
                        && !pincfgRefSupport.isRefPort(comboItem)) {
                    return;
                }
                itemSetting.getPinProblems().forEach(error -> {
                    // A severity of -1 marks a disabled problem type, which is dropped.
                    if (error.getSeverity() == -1) {
                        return;
                    }
                    // Each entry records the pin function's parent name as module and the pin
                    // function's ID as pinId; pinId is one of the two keys used later to match
                    // markers.
                    String moduleName = comboItem.getConfiguration().getPinFunction().getParent().getName();
                    String pinId = comboItem.getConfiguration().getPinFunction().getId();
                    conflicts.add(new DisplayInfo(
                            error.formattedMessage(funcModel.getConnectionConfig(comboItem),
                                    comboItem.getConfiguration(),
                                    funcConfigSetting.getFuncModelSetting()),
                            moduleName, pinId,
                            error, error.getSeverity()));
                });
            }
        });

        // Generate no driver error only when its severity is enabled
        if (EnumErrorType.NO_DRIVERS.getSeverity() != -1) {
        // Check unused port
        Interoperator interoperator = (Interoperator) Adapters.adapt(pincfg, Interoperator.class);
        // Unused pins come from the configurator's Interoperator adapter; pins listed in the
        // setting's no-driver set are skipped.
        interoperator.getUnusedPins().forEach(pin -> {
        	
        	if (funcConfigSetting.getNoDriverFuncPin().contains(pin)) {
        		return;
        	}
        	
                // The pin's own configuration is passed as both configuration arguments of the
                // message formatter.
                conflicts.add(new DisplayInfo(
                        EnumErrorType.NO_DRIVERS.formattedMessage(
                                funcModel.getConfiguration(pin.getId()),
                                funcModel.getConfiguration(pin.getId()),
                                funcConfigSetting.getFuncModelSetting()),
                        pin.getParent().getName(), pin.getId(),
                        EnumErrorType.NO_DRIVERS, EnumErrorType.NO_DRIVERS.getSeverity()));
            });
        }
        // The marker update only schedules a job, so notifyErrorChanged fires right away, possibly
        // before the markers have changed.
        updateConflictView(conflicts, ProblemViewService.getResource(pincfg.getEditor()));
        pincfg.notifyErrorChanged();
    }

    /**
     * Does nothing for a null editor or an editor that has no registered configurator.
     */
    public static void updateContent(IEditorPart editor) {
        PinConfigurator pinconfg;
        if (editor != null && (pinconfg = PinConfigurator.getInstance(editor)) != null) {
            updateContent(pinconfg.getPinFunctionModel());
        }
    }

    /**
     * Deletes markers of every MarkerType, including subtypes, across the whole workspace in a
     * background system job at decorate priority; AVOID_UPDATE batches the resource-change
     * notifications, and failures are only logged.
     */
    public static void clearConflictsView() {
        IResource root = ResourcesPlugin.getWorkspace().getRoot();
        Job job = Job.create("Clear pin problems", monitor -> {
            try {
                ResourcesPlugin.getWorkspace()
                        .run(clearMonitor -> {
                            for (MarkerType type : MarkerType.values()) {
                                root.deleteMarkers(type.getId(), true, IResource.DEPTH_INFINITE);
                            }
                        }, root, IWorkspace.AVOID_UPDATE, monitor);
            } catch (CoreException e) {
                PinConfiguratorUtil.logException(e);
            }
            return Status.OK_STATUS;
        });
        job.setSystem(true);
        job.setPriority(Job.DECORATE);
        job.schedule();
    }

    /**
     * Schedules the reconciliation as a low-priority system job, using the resource as the
     * scheduling rule; CoreExceptions are logged and the job still reports OK.
     */
    public static void updateConflictView(List<IDisplayInfo> conflicts, IResource resource) {
        Job job = Job.create("Update pin problems", monitor -> {
            try {
                ResourcesPlugin.getWorkspace().run(updateMonitor -> updateMarkerOnView(conflicts, resource),
                        resource, IWorkspace.AVOID_UPDATE, monitor);
            } catch (CoreException e) {
                PinConfiguratorUtil.logException(e);
            }
            return Status.OK_STATUS;
        });
        job.setSystem(true);
        job.setPriority(Job.DECORATE);
        job.schedule();
    }

    /**
     * A null list, a null resource or a resource that no longer exists leaves the markers
     * untouched.
     */
    private static void updateMarkerOnView(List<IDisplayInfo> conflictsInfos, IResource resource) {
        if (conflictsInfos == null || resource == null) {
            return;
        }
        if (!resource.exists()) {
            return;
        }

        // Problems are grouped by type, which is then used as a marker type ID.
        Map<String, Collection<IDisplayInfo>> conflictGroupElements = conflictsInfos.stream()
                .collect(Collectors.groupingBy(IDisplayInfo::getType, HashMap::new,
                        Collectors.toCollection(ArrayList::new)));
        // Every MarkerType gets a group, even an empty one, so markers of a type with no current
        // problems are still found and deleted. For example, when the last problem of a type is
        // resolved, its group is empty, every existing marker of that type lands in the false
        // partition, and all of them are removed.
        for (MarkerType type : MarkerType.values()) {
            conflictGroupElements.computeIfAbsent(type.getId(), key -> Collections.emptyList());
        }

        conflictGroupElements.forEach((markerType, collection) -> {
            // The HashSet merges problems that share a message and pinId; the first one added
            // wins, so two problems that differ only in severity yield one marker.
            Set<MarkerAttributes> attributeGroupElements = collection.stream().map(MarkerAttributes::new)
                    .collect(Collectors.toCollection(HashSet::new));
            try {
                // get error markers from current resource
                // Given depth is infinite to find all markers in resource
                // Given includeSubtypes is true since all markers of problem view are sub types
                List<IMarker> markers = List.of(resource.findMarkers(markerType, true, IResource.DEPTH_INFINITE));

                // Existing markers are split into those that match a current problem (true) and
                // stale ones (false).
                Map<Boolean, List<IMarker>> partitionedMarkers = markers.stream()
                        .collect(Collectors.partitioningBy(candidate -> attributeGroupElements
                                .contains(new MarkerAttributes(candidate))));

                for (IMarker marker : partitionedMarkers.get(false)) {
                    marker.delete();
                }
                // A matching marker is rewritten with the fresh attributes, which updates severity
                // and location, and its entry is removed so it is not created again. If two
                // existing markers share a key, only the first is rewritten and the second is left
                // as it is.
                for (IMarker marker : partitionedMarkers.get(true)) {
                    MarkerAttributes markerAttributes = new MarkerAttributes(marker);
                    Optional<MarkerAttributes> option = attributeGroupElements.stream()
                            .filter(existing -> existing.equals(markerAttributes)).findFirst();
                    if (option.isPresent()) {
                        marker.setAttributes(option.get());
                        attributeGroupElements.remove(markerAttributes);
                    }
                }

                // Remain elements: new markers need add
                for (MarkerAttributes attrs : attributeGroupElements) {
                    IMarker marker = resource.createMarker(markerType);
                    marker.setAttributes(attrs);
                }
            } catch (CoreException e) {
                PinConfiguratorUtil.logException(e);
            }
        });
    }

    /**
     * Only editors whose input is a workspace file yield a resource; any other editor returns
     * null, and the marker update then skips it.
     */
    public static IResource getResource(IEditorPart editor) {
        // Get the file of the editor input
        if (editor != null && editor.getEditorInput() instanceof IFileEditorInput) {
            IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
            if (input.getFile() != null) {
                return input.getFile();
            }
        }
        return null;
    }

    /**
     * Checks only the currently selected pin configuration; an editor without a configurator
     * counts as error-free.
     */
    public static boolean hasError(IEditorPart editor) {
        PinConfigurator pincfg;
        pincfg = PinConfigurator.getInstance(editor);
        if (pincfg == null) {
            return false;
        }
        return hasError(pincfg.getModelWrapper().getPinConfigSet().getSelectedPinConfig());
    }

    /**
     * Reports an error if any of these holds: a selected item is in error and is neither a port
     * nor secured; any property setting is in error; or the pin is active and its symbol fails
     * identifier validation. A null pin counts as error-free.
     */
    public static boolean hasError(PinConfig pin) {
        if (pin == null) {
            return false;
        }
        PinfuncModelSetting setting = pin.getPinfuncModelSetting();

		ISecurePinSupport secureSupport = (ISecurePinSupport) Adapters.adapt(PinConfigurator.getInstance(setting.getFuncModelInfo()),
        		ISecurePinSupport.class);

        for (FuncComboItemSetting item : setting.getSettingMap().values()) {
            FuncComboItem comboItem = setting.getFuncModelInfo().getComboItem(item.getId());
            if (item.isSelected() && item.isError()
                    && !EnumComponentType.PORT.equals(comboItem.getConfiguration().getComponentType())
                    && !secureSupport.isSecured(item.getId())) {
                return true;
            }
        }

        for (FuncPropertySetting propertySetting : setting.getPropertySettingMap().values()) {
            if (propertySetting.isError()) {
                return true;
            }
        }

        return pin.getActive() && !IdentifierValidator.validate(pin.getSymbol());
    }

    /**
     * Attribute map that serves both as a set element for matching and as the attribute set
     * written to a marker. Equality and hashing use only MESSAGE and "pinId", so a change in
     * severity or location updates an existing marker instead of creating a new one.
     */
    private static class MarkerAttributes extends HashMap<String, Object> {

        private static final long serialVersionUID = -5441078884601829811L;

        private static final String[] ATTRS_TO_COMPARE_EQUAL = { IMarker.MESSAGE, "pinId" };

        /**
         * Reads only the two compared keys from an existing marker; if reading fails, the map
         * stays partly filled and the error is logged.
         */
        private MarkerAttributes(IMarker marker) {
            try {
                for (String attribute : ATTRS_TO_COMPARE_EQUAL) {
                    put(attribute, marker.getAttribute(attribute));
                }
            } catch (CoreException e) {
                PinConfiguratorUtil.logException(e);
            }
        }

        /**
         * Built from a problem, it also carries severity and location, which are written to the
         * marker but ignored when matching.
         */
        private MarkerAttributes(IDisplayInfo info) {
            put(IMarker.MESSAGE, info.getDescription());
            put(IMarker.SEVERITY, info.getSeverity());
            put("pinId", info.getPinId());
            put(IMarker.LOCATION, Messages.Pin_Configurator);
        }

        /**
         * Hashes the list of compared values in a fixed order, which keeps the hash consistent
         * with equals. For example, message "X" with pinId "P1" hashes as the list ["X","P1"],
         * whether it comes from a marker or from a problem of any severity.
         */
        @Override
        public int hashCode() {
            List<Object> attributesToCompareEqual = new ArrayList<>(ATTRS_TO_COMPARE_EQUAL.length);
            for (int i = 0; i < ATTRS_TO_COMPARE_EQUAL.length; i++) {
                attributesToCompareEqual.add(get(ATTRS_TO_COMPARE_EQUAL[i]));
            }
            return attributesToCompareEqual.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!MarkerAttributes.class.isInstance(obj)) {
                return false;
            }
            MarkerAttributes that = MarkerAttributes.class.cast(obj);
            for (String attribute : ATTRS_TO_COMPARE_EQUAL) {
                if (!this.get(attribute).equals(that.get(attribute))) {
                    return false;
                }
            }
            return true;
        }
    }
}
