package com.velrator.tools.pinconfigurator.ui.view.probleminfos;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.problem.PinProblem;
import com.velrator.tools.pinconfigurator.pinfunc.problem.ProblemService;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;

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

/**
 * Service for Pin Errors View(Main Generation).
 * <p>Update information of errors when related operations are done, such as starting or closing/changing editor.</p>
 */
public class ProblemViewService {
	/** Instance for searching information of pin error in function model. */
	private static final ProblemService analysisService = new ProblemService();
		
	private ProblemViewService() {
	}
	
	/**
	 * Update content of infos in Pin Errors View(Main Generation).
	 * @param funcModel
	 */
	public static void updateContent(FuncModelInfo funcModel) {
		// Models without a configurator instance are skipped, so no markers change and no
		// listeners are notified.
		PinConfigurator pincfg = PinConfigurator.getInstance(funcModel);
		if(pincfg == null) return;

		List<PinProblem> problems = analysisService.findProblems(funcModel);

		List<IDisplayInfo> conflicts = new ArrayList<>();
		Object uiinst;
		PinfuncModelSetting funcModelSetting = pincfg.getModelWrapper().getPinConfigSet().getFuncModelSetting();
		for(PinProblem problem : problems) {
			String message;
			// Function conflicts are formatted without the connection configuration. All other
			// error types use both configurations.
			if(EnumErrorType.FUN_CONFLICT.equals(problem.errorType())) {
				message = problem.errorType().formattedMessage(problem.errorConfig(), funcModelSetting);
			} else {
				message = problem.errorType().formattedMessage(problem.connectionConfig(), problem.errorConfig(), funcModelSetting);
			}
			conflicts.add(new DisplayInfo(message, problem.moduleName(), problem.pinId(), problem.errorType(), problem.errorType().getSeverity()));
		}

		// Markers are written only when the UI instance holds an editor part, but listeners are
		// notified in either case.
		if(pincfg.getUIInstance() != null && (uiinst = pincfg.getUIInstance().getEditor()) instanceof IEditorPart) {
			IEditorPart editor = IEditorPart.class.cast(uiinst);
			updateConflictView(conflicts, getResource(editor));
		}
		
		pincfg.notifyErrorChanged();
	}
	
	/**
	 * Update content of infos in Pin Errors View(Main Generation).
	 * @param editor
	 */
	public static void updateContent(IEditorPart editor) {
		PinConfigurator pinconfg;
		if(editor != null && (pinconfg = PinConfiguratorUI.getPinConfiguratorInstance(editor)) != null) {
			ProblemViewService.updateContent(pinconfg.getPinFunctionModel());
		}
	}
	
	/** 
	 * Remove all pin error from Pin Errors View(Main Generation).
	 */
	public static void clearConflictsView() {
		// Deletes markers of every MarkerType, including subtypes, across the whole workspace
		// rather than one file.
		IResource root = ResourcesPlugin.getWorkspace().getRoot();
		Job job = Job.create("Clear pin problems", monitor -> {
			try {
				ResourcesPlugin.getWorkspace().run(workspaceMonitor -> {
					for(MarkerType type : MarkerType.values()) {
						root.deleteMarkers(type.getId(), true, IResource.DEPTH_INFINITE);
					}
				}, root, IWorkspace.AVOID_UPDATE, monitor);
			} catch (CoreException e) {
				PinConfiguratorUIUtil.logException(e);
			}
			return Status.OK_STATUS;
		});
		// A system job at DECORATE priority is hidden from the progress UI and runs after more
		// urgent jobs.
		job.setSystem(true);
		job.setPriority(Job.DECORATE);
		job.schedule();
	}
	
	/**
	 * Update content of infos in Pin Errors View(Main Generation).
	 * @param conflicts
	 * @param resource
	 */
	public static void updateConflictView(List<IDisplayInfo> conflicts, IResource resource) {
		Job job = Job.create("Update pin problems", monitor -> {
			try {
				// Marker changes run as one workspace operation with AVOID_UPDATE, with the
				// resource as scheduling rule.
				ResourcesPlugin.getWorkspace().run(workspaceMonitor -> ProblemViewService.updateMarkerOnView(conflicts, resource), resource, IWorkspace.AVOID_UPDATE, monitor);
			} catch (CoreException e) {
				PinConfiguratorUIUtil.logException(e);
			}
			return Status.OK_STATUS;
		});
		job.setSystem(true);
		job.setPriority(Job.DECORATE);
		job.schedule();
	}
	
	private static void updateMarkerOnView(List<IDisplayInfo> conflictsInfos, IResource resource) {
		// A null list or a missing resource leaves existing markers untouched.
		if(conflictsInfos == null || resource == null || !resource.exists()) return;

		Map<String, Collection<IDisplayInfo>> conflictGroupElements = conflictsInfos.stream().collect(Collectors.groupingBy(
				IDisplayInfo::getType, HashMap::new, Collectors.toCollection(ArrayList::new)));

		for(MarkerType type : MarkerType.values()) {
			// Types with no current problems get an empty group, so their old markers are still
			// found and deleted below.
			conflictGroupElements.computeIfAbsent(type.getId(), conflictType -> Collections.emptyList());
		}

		//Process the "update or add" and "delete not use" 
		conflictGroupElements.forEach((markerType, conflicts) -> {
			// The set drops problems that share a message and pin ID, so only one marker is kept
			// for each such pair.
			Set<MarkerAttributes> attributeGroupElements = conflicts.stream()
					.map(MarkerAttributes::new)
					.collect(Collectors.toCollection(HashSet::new));
			try {
				List<IMarker> markers = List.of(resource.findMarkers(markerType, true, IResource.DEPTH_INFINITE));
				// partitioningBy always holds both the true and false keys, so neither get below
				// returns null.
				Map<Boolean, List<IMarker>> partitionedMarkers = markers.stream()
						.collect(Collectors.partitioningBy(marker -> attributeGroupElements.contains(new MarkerAttributes(marker))));
				// delete the existing and not use markers
				for(IMarker marker : partitionedMarkers.get(false)) {
					marker.delete();
				}
				// update the existing(and using) markers
				for(IMarker marker : partitionedMarkers.get(true)) {
					MarkerAttributes markerAttributes = new MarkerAttributes(marker);
					Optional<MarkerAttributes> option = attributeGroupElements.stream().filter(attrs -> attrs.equals(markerAttributes)).findFirst();
					if(option.isPresent()) {
						// The matched marker is rewritten with the new severity and location
						// instead of being recreated. Removing the entry leaves in the set only
						// problems that need a new marker.
						marker.setAttributes(option.get());
						// remove the existing info from need create/add list
						attributeGroupElements.remove(markerAttributes);
					}
				}
				//add the create info marker
				for(MarkerAttributes attrs : attributeGroupElements) {
					IMarker marker = resource.createMarker(markerType);
					marker.setAttributes(attrs);
				}
			} catch (CoreException e) {
				PinConfiguratorUIUtil.logException(e);
			}
		});
	}
	
	/**
	 * Return the IResource of a given IEditorPart.
	 * @param editor - The editor part from which the IResource will be returned.
	 */
	public static IResource getResource(IEditorPart editor) {
		// Returns null for non-file editor inputs, and updateMarkerOnView then does nothing.
		if((editor != null) && (editor.getEditorInput() instanceof IFileEditorInput)) {
			IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
			if(input.getFile() != null) return input.getFile();
		}
		return null;
	}
	
	/**
	 * Returns if the function related items of current pin configuration has error(not pin errors).
	 * @param editor
	 * @return :there are function related errors in current pin configuration
	 */
	public static boolean hasError(IEditorPart editor) {
		PinConfigurator pincfg = PinConfiguratorUI.getPinConfiguratorInstance(editor);
		if(pincfg == null) return false;
		return hasError(pincfg.getModelWrapper().getPinConfigSet().getSelectedPinConfig());
	}
	
	/**
	 * Returns if the function related items of given pin configuration has error(not pin errors).
	 * @param pinConfig
	 * @return :there are function related errors in given pin configuration
	 */
	public static boolean hasError(PinConfig pinConfig) {
		if(pinConfig == null) return false;
		PinfuncModelSetting setting = pinConfig.getPinfuncModelSetting();
		ISecurePinSupport secureSupport = 
			   Adapters.adapt(PinConfigurator.getInstance(setting.getFuncModelInfo()), ISecurePinSupport.class);
		for(FuncComboItemSetting item : setting.getSettingMap().values()) {
			FuncComboItem comboItem = setting.getFuncModelInfo().getComboItem(item.getId());
			// A PORT item counts only when its problems include FUN_CONFLICT. Secured items are
			// never counted.
			if(item.isSelected() && item.isError() &&
					!(EnumComponentType.PORT.equals(
					  comboItem.getConfiguration().getComponentType()) &&
					  !item.getPinProblems().contains(EnumErrorType.FUN_CONFLICT)) &&
					 !secureSupport.isSecured(item.getId())) {
				return true;
			}
		}
		for(FuncPropertySetting item : setting.getPropertySettingMap().values()) {
			if(item.isError()) {
				return true;
			}
		}

		// With no function errors, an active configuration whose symbol fails identifier
		// validation still counts as an error.
		return pinConfig.getActive() && !IdentifierValidator.validate(pinConfig.getSymbol());
	}
	
	/**
	 * Marker attribute map whose equality uses only the message and "pinId". A stored marker and a
	 * new problem with the same text on the same pin match even if their severity differs.
	 * hashCode uses the same two values, in the same order, to stay consistent with equals.
	 */
	private static class MarkerAttributes extends HashMap<String, Object> {
		/** Auto-generated serialVersionUID */
		private static final long serialVersionUID = -5441078884601829811L;
		private static final String[] ATTRS_TO_COMPARE_EQUAL = new String[] {IMarker.MESSAGE, "pinId"}; //$NON-NLS-1$

		/** Create marker attribute for comparation and information update. */
		private MarkerAttributes(IMarker marker) {
			try {
				for(String attribute : ATTRS_TO_COMPARE_EQUAL) {
					put(attribute, marker.getAttribute(attribute));
				}
			} catch (CoreException e) {
				PinConfiguratorUIUtil.logException(e);
			}
		}

		/** Create marker attribute for comparation and information update*/
		private MarkerAttributes(IDisplayInfo info) {
			put(IMarker.MESSAGE, info.getDescription());
			put(IMarker.SEVERITY, info.getSeverity());
			put("pinId", info.getPinId()); //$NON-NLS-1$
			put(IMarker.LOCATION, "-"); //$NON-NLS-1$
		}

		/**
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public int hashCode() {
			List<Object> attributesToCompareEqual = new ArrayList(ATTRS_TO_COMPARE_EQUAL.length);
			for(int i = 0; i < ATTRS_TO_COMPARE_EQUAL.length; i++) {
				attributesToCompareEqual.add(get(ATTRS_TO_COMPARE_EQUAL[i]));
			}
			return attributesToCompareEqual.hashCode();
		}

		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(!MarkerAttributes.class.isInstance(obj)) return false;

			MarkerAttributes that = MarkerAttributes.class.cast(obj);

			for(String attribute : ATTRS_TO_COMPARE_EQUAL) {
				if(!this.get(attribute).equals(that.get(attribute))) {
					return false;
				}
			}
			return true;
		}
	}
}
