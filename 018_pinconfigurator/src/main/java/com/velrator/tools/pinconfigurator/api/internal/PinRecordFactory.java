/*
 * Converts pin configurator model state into flat, immutable records: single pins, function
 * configurations with lock, link and status data, problem lists, package layouts, category
 * colouring and merge comparisons. Each public static method reads from a PinConfigurator,
 * PinAllocator, PinNumberModel or pair of PinConfig objects and returns records declared at the
 * end of the class. Status strings are derived in two places: getPinStatus for pins, shared by the
 * pin-info and package paths, and inline precedence checks inside each createConfiguration
 * overload. createPackageDetails dispatches on package type to a QFP or BGA layout builder, and
 * both call createPinDetails for each emitted pin.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.EnumMapper.EnumLockTypeMapper;
import com.velrator.tools.pinconfigurator.api.internal.EnumMapper.MarkLocationMapper;
import com.velrator.tools.pinconfigurator.api.internal.EnumMapper.PackageTypeMapper;
import com.velrator.tools.pinconfigurator.api.internal.EnumMapper.PinDirMapper;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.info.AbstractDeviceInfo;
import com.velrator.tools.pinconfigurator.model.info.BgaDeviceInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.info.QfpDeviceInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumPinLocation;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComponents;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinmodel.CategoryViews;
import com.velrator.tools.pinconfigurator.pinmodel.CategoryViews.CategoryView;
import com.velrator.tools.pinconfigurator.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;
import com.velrator.tools.pinconfigurator.util.PinStatus;
import com.velrator.tools.pinconfigurator.util.SeverityLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.Adapters;

/**
 * Static-only factory with a private constructor, so it holds no state and each call reads the
 * model afresh.
 */
public class PinRecordFactory {
	/**
	 * Status strings for Configuration records; pin-level statuses use the separate literals
	 * inside getPinStatus.
	 */
	private static final String DEFAULT_STATUS = "default";
	private static final String ERROR_STATUS = "error";
	private static final String WARNING_STATUS = "warning";
	private static final String CHECK_STATUS = "check";
	/**
	 * Written into both the category name and the colour id of a CategoryItem when a pin has no
	 * current category.
	 */
	private static final String NONE = "none";

	private PinRecordFactory() {

	}

	/**
	 * The record's pinName slot carries the model's function labels, not a package pin name.
	 */
	public static PinInformation createPinInformation(final PinNumberModel model) {
		return new PinInformation(model.getPinNumber(), model.getPinFunctionLabels(), model.isEditable());
	}

	/**
	 * Merges the model's display values with the allocator's PinSetting for the same pin number.
	 * The setting is dereferenced directly, so the allocator must return one for this pin.
	 */
	public static PinNumberModelInfo createPinNumberModelInfo(final PinNumberModel model) {
		PinInformation pinInfo = createPinInformation(model);
		String displayName = model.getDisplayFunction();
		String direction = model.getDisplayDirection();
		String remark = model.getRemarks();
		EnumMapper.EnumLockTypeMapper lockType = EnumLockTypeMapper.fromEnumLockType(model.isLocked());
		PinSetting pinSetting = model.getAllocator().getPinSetting(model.getPinNumber());
		// Allocated function ids are comma-joined, so ["F1","F2"] becomes "F1,F2" and no
		// allocation gives an empty string.
		String selectedFunIds = String.join(",", pinSetting.getAllocatedFuncsIds()); //$NON-NLS-1$
		String comment = pinSetting.getComments();
		// Uses the same helper as createPinDetails, so the pin list and the package drawing show
		// the same status for a pin.
		String pinStatus = getPinStatus(model.getAllocator(), model.getPinNumber(), model.isEditable());
		return new PinNumberModelInfo(pinInfo, displayName, direction, remark, comment, selectedFunIds, lockType,
				pinStatus);
	}

	public static ValuesElement createValuesElement(final ValuesType type, final Map<String, String> values) {
		return new ValuesElement(type, values);
	}

	/**
	 * Builds the root node, then recurses through getChildren for the whole subtree.
	 */
	public static TreeNode createTreeNode(final FuncComponents node) {
		return new TreeNode(node.getId(), node.getName(), getChildren(node));
	}

	/**
	 * Takes Object because child entries may or may not be FuncComponents. Only FuncComponents
	 * nodes get children, and anything else becomes a leaf with an empty list. When a node has
	 * both a children map and a component map, only the children map is listed. Sibling order
	 * follows the maps' iteration order.
	 */
	private static List<TreeNode> getChildren(final Object parentNode) {
		List<TreeNode> nodes = new LinkedList<>();
		if (parentNode instanceof FuncComponents comps) {
			if (!comps.getChildrenMap().isEmpty()) {
				comps.getChildrenMap().values().forEach(
						node -> nodes.add(new TreeNode(node.getId(), node.getName(), getChildren(node))));
			} else if (!comps.getComponentMap().isEmpty()) {
				comps.getComponentMap().values().forEach(
						node -> nodes.add(new TreeNode(node.getId(), node.getName(), getChildren(node))));
			}
		}
		return nodes;
	}

	/**
	 * Property values are free text, so the same string serves as both id and display value. Lock
	 * and links are null and the row is always editable.
	 */
	public static Configuration createConfiguration(final FuncProperty property, final PinConfigurator pincfg) {
		PinConfigurationSetting funcConfigSetting = pincfg.getModelWrapper().getPinConfigSet();
		FuncPropertySetting setting = funcConfigSetting.getFuncModelSetting().getPropertySetting(property.getId());
		String value = setting.getValue();
		NameItem nameItem = new NameItem(property.getId(), property.getName());
		ValueItem valueItem = new ValueItem(value, value, ValuesType.TEXT);
		String status = DEFAULT_STATUS;
		// Error takes precedence. A duplicated identifier value is only a warning when the setting
		// itself has no error.
		if (setting.isError()) {
			status = ERROR_STATUS;
		} else if (IdentifierValidator.isValueDuplicated(setting, funcConfigSetting)) {
			status = WARNING_STATUS;
		}
		return new Configuration(nameItem, valueItem, null, true, null, status);

	}

	/**
	 * Builds an enumeration row whose value id is the id of the currently selected combo item, and
	 * whose display text comes from the same selection.
	 */
	public static Configuration createConfiguration(final FuncConfiguration funConfig, final PinConfigurator pincfg) {
		PinConfigurationSetting funcConfigSetting = pincfg.getModelWrapper().getPinConfigSet();
		PinfuncModelSetting pinFunSetting = funcConfigSetting.getFuncModelSetting();
		String value = pinFunSetting.getcurrentSelectionDisplay(funConfig);
		String valueId = pinFunSetting.getcurrentSelectionItem(funConfig).getKey().getId();
		// Editable only when the model judges the configuration editable and it is not temporarily
		// locked.
		boolean isEditable = pincfg.getPinFunctionModel().judgeEditableConfiguration(funConfig) && //
				!pincfg.getPinFunctionModel().isConfigurationtTempLocked(funConfig);
		NameItem nameItem = new NameItem(funConfig.getId(), funConfig.getName());
		ValueItem valueItem = new ValueItem(valueId, value, ValuesType.ENUMERATION);
		ISecurePinSupport securePinSupport = pincfg.getAdapter(ISecurePinSupport.class);
		String status = DEFAULT_STATUS;
		// Only configurations whose id ends in ".mode" get an error status. For these, each pin of
		// the owning component is checked: the code takes the pin's configuration keyed by the
		// pin's own id and that configuration's current selection. Secured selections are skipped,
		// and the status becomes error if any remaining selection has INCORRECT_SETTING or
		// UNCONNECTED_SETTING. Other problem types do not change this status, and anyMatch stops
		// at the first hit.
		if (funConfig.getId().endsWith(".mode")) { //$NON-NLS-1$
			boolean isError = funConfig.getParentComponent().getPinMap().values().stream()
					.map(pin -> pin.getConfMap().get(pin.getId()))
					.map(conf -> funcConfigSetting.getFuncModelSetting().getcurrentSelectionItem(conf).getKey())
					// filter out secured item
					.filter(item -> !securePinSupport.isSecured(item.getId()))
					// check error
					.anyMatch(item -> {
						Set<EnumErrorType> problems = funcConfigSetting.getComboItemSetting(item.getId()).getPinProblems();
						if (problems.contains(EnumErrorType.INCORRECT_SETTING) || //
								problems.contains(EnumErrorType.UNCONNECTED_SETTING)) {
							return true;
						}
						return false;
					});
			if (isError) {
				status = ERROR_STATUS;
			}
		}
		return new Configuration(nameItem, valueItem, null, isEditable, null, status);
	}

	/**
	 * Builds the row for one pin inside a configuration, adding a lock item, bound-item links and
	 * a status chosen by precedence.
	 */
	public static Configuration createConfiguration(final FuncPin funPin, final FuncConfiguration funConfig,
	        final PinConfigurator pincfg) {
		PinConfigurationSetting funcConfigSetting = pincfg.getModelWrapper().getPinConfigSet();
		PinfuncModelSetting pinFunSetting = funcConfigSetting.getFuncModelSetting();
		String value = pinFunSetting.getcurrentSelectionDisplay(funConfig);
		FuncComboItem selectedItem = pinFunSetting.getcurrentSelectionItem(funConfig).getKey();
		String valueId = selectedItem.getId();
		boolean isEditable = pincfg.getPinFunctionModel().judgeEditableConfiguration(funConfig);
		NameItem nameItem = new NameItem(funPin.getId(), funPin.getName());
        ValueItem valueItem = new ValueItem(valueId, value, ValuesType.ENUMERATION);
        LockItem lockitem = null;
        ISecurePinSupport secureSupport = Adapters.adapt(pincfg, ISecurePinSupport.class);
        // Always-locked configurations and PORT components get no lock item, so lockItem stays
        // null. Otherwise a secured configuration reports a SECURE lock flagged true, and any
        // other configuration reports a CUSTOM lock carrying the pin setting's own locked flag.
        if (!funConfig.isLockedAlways() && !EnumComponentType.PORT.equals(funConfig.getComponentType())) {
        	boolean isSecure = secureSupport.isSecured(funConfig.getId());
			boolean isLocked = pinFunSetting.getFuncPinSetting(funConfig.getId()).isLocked();
			if (isSecure) {
				lockitem = new LockItem(isSecure, EnumMapper.EnumLockTypeMapper.SECURE);
			} else {
				lockitem = new LockItem(isLocked, EnumMapper.EnumLockTypeMapper.CUSTOM);
			}
		}
		// Links list only those combo items bound to the selection that are currently selected
		// themselves, in the order getBindedComboItems returns them.
		List<LinkItem> links = new LinkedList<>();
		for (FuncComboItem connectedItem : selectedItem.getBindedComboItems()) {
			if (pinFunSetting.getSetting(connectedItem.getId()).isSelected()) {
				links.add(new LinkItem(connectedItem.getId(), connectedItem.getName()));
			}
		}
		String status = DEFAULT_STATUS;
		// The selection counts as erroneous if it has an error itself, or if any bound item is
		// both in error and selected. The loop stops at the first such bound item.
		boolean hasError = funcConfigSetting.getComboItemSetting(selectedItem.getId()).isError();
		for (FuncComboItem item : selectedItem.getBindedComboItems()) {
			if (funcConfigSetting.getComboItemSetting(item.getId()).isError() && //
					funcConfigSetting.getComboItemSetting(item.getId()).isSelected()) {
				hasError = true;
				break;
			}
		}
		PinAllocator pinAllocator = pincfg.getModelWrapper().getPinAllocator();
		FuncModelInfo funcModelInfo = pincfg.getModelWrapper().getFuncModelInfo();
		// Precedence is error, then warning, then check, then default. Error needs both
		// checkNonSecure and hasError. Warning needs the item not used by a driver, a non-PORT
		// component, and isLockedOrSecured returning 1. Check needs any alternate type other than
		// NONE. For example, an erroneous item that fails checkNonSecure still falls through to
		// the warning and check tests.
		if (funcModelInfo.checkNonSecure(selectedItem) && hasError) {
			status = ERROR_STATUS;
		} else if (!secureSupport.isUsedByDriver(selectedItem.getId()) && //
				!EnumComponentType.PORT.equals(selectedItem.getConfiguration().getComponentType()) && //
				PinSecureUtil.isLockedOrSecured(selectedItem.getId(), pinAllocator) == 1) {
			status = WARNING_STATUS;
		} else if (selectedItem.getType() != EnumAltType.NONE) {
			status = CHECK_STATUS;
		}
		return new Configuration(nameItem, valueItem, lockitem, isEditable, links, status);
	}

	/**
	 * Collects user-facing problems in two passes: per selected combo item from its recorded pin
	 * problems, then NO_DRIVERS entries for unused pins. The order of the result follows the combo
	 * item map, then the unused-pin list.
	 */
	public static List<PinProblem> createPinProblems(final PinConfigurator pincfg) {
		List<PinProblem> problems = new ArrayList<>();
		FuncModelInfo funcModelInfo = pincfg.getModelWrapper().getFuncModelInfo();
		IPincfgRefSupport pincfgRefSupport = pincfg.getAdapter(IPincfgRefSupport.class);
		PinConfigurationSetting funcConfigSetting = pincfg.getModelWrapper().getPinConfigSet();
		funcModelInfo.getComboItemMap().values().forEach(comboItem -> {
			FuncComboItemSetting itemSetting = funcConfigSetting.getComboItemSetting(comboItem.getId());
			// Unselected items and items with no recorded problems contribute nothing.
			if (!itemSetting.isSelected() || itemSetting.getPinProblems().isEmpty()) {
				return;
			}
			boolean isPortType = EnumComponentType.PORT
					.equals(comboItem.getConfiguration().getComponentType());
			boolean isNotRefPort = !pincfgRefSupport.isRefPort(comboItem);
			boolean hasNoFunConflict = !itemSetting.getPinProblems().contains(EnumErrorType.FUN_CONFLICT);
			// A PORT item that is not a reference port is silenced unless one of its problems is
			// FUN_CONFLICT.
			if (isPortType && isNotRefPort && hasNoFunConflict) {
				return;
			}
			itemSetting.getPinProblems().forEach(error -> {
				// Each problem type is filtered by its own severity, so one item can report some
				// problems and hide others.
				if (error.getSeverity() == SeverityLevel.IGNORE.getValue()) {
					return;
				}
				final PinfuncModelSetting funcModelSetting = funcConfigSetting.getFuncModelSetting();
				FuncConfiguration errorConfig = comboItem.getConfiguration();
				// A function conflict is reported against the owning peripheral component. Other
				// problems are reported against the parent of the item's pin function.
				if (EnumErrorType.FUN_CONFLICT.equals(error)) {
					PeripheralComponent component = comboItem.getConfiguration().getParentComponent();
					String containerId = component.getId();
					String containerName = component.getName();
					FuncPin funPin = comboItem.getConfiguration().getPinFunction();
					String pinId;
					// Without a direct pin function, the first pin in the component's pin map is
					// used, and the empty fallback applies when that map is empty.
					if (funPin != null) {
						pinId = funPin.getId();
					} else {
						Optional<String> firstSelectedId = component.getPinMap().values().stream()
								.map(FuncPin::getId).findFirst();
						pinId = firstSelectedId.orElse("");
					}
					// The conflict is dropped when the related port is already selected.
					if (!funcModelSetting.isRelatedPortSelected(comboItem)) {
						String display = error.formattedMessage(errorConfig, funcModelSetting);
						problems.add(new PinProblem(containerId, containerName, pinId, display));
					}
				} else {
					// Non-conflict problems dereference getPinFunction without a null check, so
					// these items must have a pin function.
					String containerId = comboItem.getConfiguration().getPinFunction().getParent().getId();
					String containerName = comboItem.getConfiguration().getPinFunction().getParent().getName();
					String pinId = comboItem.getConfiguration().getPinFunction().getId();
					// The message is formatted from both the connected configuration and the
					// item's own configuration.
					FuncConfiguration connectionConfig = funcModelInfo.getConnectionConfig(comboItem);
					String display = error.formattedMessage(connectionConfig, errorConfig, funcModelSetting);
					problems.add(new PinProblem(containerId, containerName, pinId, display));
				}
			});
		});
		// The severity check is made once for the whole NO_DRIVERS pass instead of once per pin.
		if (EnumErrorType.NO_DRIVERS.getSeverity() != SeverityLevel.IGNORE.getValue()) {
			Interoperator interoperator = Adapters.adapt(pincfg, Interoperator.class);
			interoperator.getUnusedPins().forEach(pin -> {
				// Pins already listed in the setting's no-driver set are not reported again.
				if (!funcConfigSetting.getNoDriverFuncPin().contains(pin)) {
					String containerId = pin.getParent().getId();
					String containerName = pin.getParent().getName();
					String pinId = pin.getId();
					// The pin's configuration is passed as both the connection and the error
					// configuration, since no separate connection exists here.
					String display = EnumErrorType.NO_DRIVERS.formattedMessage(
							funcModelInfo.getConfiguration(pin.getId()), funcModelInfo.getConfiguration(pin.getId()),
							funcConfigSetting.getFuncModelSetting());
					problems.add(new PinProblem(containerId, containerName, pinId, display));
				}
			});
		}
		return problems;
	}

	/**
	 * BGA uses the grid builder and QFN_CUSTOM yields null. Every other package type goes through
	 * the QFP builder, so its device info must be a QfpDeviceInfo or the cast throws
	 * ClassCastException.
	 */
	public static PackageDetails createPackageDetails(final PinAllocator allocator) {
		AbstractDeviceInfo deviceInfo = allocator.getModelInfo().getDeviceInfo();
		PackageTypeMapper type = PackageTypeMapper.fromPackageType(deviceInfo.getPkgType());
		return switch (type) {
		case BGA -> createBGAPackageDetails(allocator, (BgaDeviceInfo) deviceInfo, type);
		case QFN_CUSTOM -> null;
		default -> createQFPPackageDetails(allocator, (QfpDeviceInfo) deviceInfo, type);
		};
	}

	/**
	 * Walks each side in EnumPinLocation declaration order. Left and bottom sides count upward
	 * from their smallest pin number, and right and top sides count downward from their largest.
	 * Each slot is emitted only when that number really lies on the side, and index records the
	 * slot position.
	 */
	private static PackageDetails createQFPPackageDetails(final PinAllocator allocator, final QfpDeviceInfo deviceInfo, final PackageTypeMapper type) {
		final MarkLocationMapper markLocation = MarkLocationMapper.fromMarkLocation(deviceInfo.getMarkLocate());
		final String name = deviceInfo.getDevName();
		final String partNum = deviceInfo.getDevPartNum();
		final List<PinDetails> pins = new ArrayList<>();
		final Map<EnumPinLocation, Set<String>> pinsBySide = deviceInfo.pinsByLocation();
		for (final EnumPinLocation side : EnumPinLocation.values()) {
			final Set<String> sidePins = pinsBySide.getOrDefault(side, Collections.emptySet());
			if (sidePins.isEmpty()) {
				continue;
			}
			// The slot count is the larger of the two opposite sides. For example, with 4 left
			// pins {1..4} and 5 right pins, the left walk tries "1" to "5" and skips "5", giving
			// indexes 0 to 3.
			final int numOfPins = getNumOfPins(deviceInfo, side);
			// Pin numbers on a side must parse as integers, or getPinIndex throws
			// NumberFormatException.
			int pinIndex = getPinIndex(sidePins, side);
			for (int cnt = 0; cnt < numOfPins; cnt++) {
				String pinNumber;
				// For example, a top side {20,19,18} starts at 20 and counts down, giving "20" at
				// index 0 and "18" at index 2.
				if (EnumPinLocation.L == side || EnumPinLocation.B == side) {
					pinNumber = String.valueOf(pinIndex++);
				} else {
					pinNumber = String.valueOf(pinIndex--);
				}
				if (sidePins.contains(pinNumber)) {
					final Map<String, Object> variants = new HashMap<>();
					variants.put("side", side.value());
					variants.put("index", cnt);
					pins.add(createPinDetails(allocator, pinNumber, variants));
				}
			}
		}
		return new PackageDetails(markLocation, type, name, partNum, pins);
	}

	/**
	 * Splits each ball id into a letter part and a number part, sorts each set, then walks a grid
	 * of pinCntLeft rows by pinCntTop columns. Each cell becomes letter+number and is emitted only
	 * when such a pin exists. There must be at least as many distinct letters as rows and distinct
	 * numbers as columns, or get throws IndexOutOfBoundsException.
	 */
	private static PackageDetails createBGAPackageDetails(final PinAllocator allocator, final BgaDeviceInfo deviceInfo, final PackageTypeMapper type) {
		// Read Display pin numbers from model
		List<String> displayPinNumber = extractDisplayPinNumbers(allocator);
		// Extract Letters A to Z
		List<String> dispLetters = extractLetters(displayPinNumber);
		// sort Letters
		Collections.sort(dispLetters, (String first, String second) -> {
			// Shorter letter groups sort first, and equal lengths sort alphabetically. So "B"
			// precedes "AA" (length 1 against 2) and "AA" precedes "AB".
			if (first.length() == second.length()) {
				return first.compareTo(second);
			} else if (first.length() > second.length()) {
				return 1;
			}
			return -1;
		});
		// Extract Numbers 1..N
		List<String> dispNumbers = extractNumbers(displayPinNumber);
		// sort Numbers
		Collections.sort(dispNumbers, (String first, String second) -> Integer.valueOf(first).compareTo(Integer.valueOf(second)));
		final int pinColumnCount = deviceInfo.getPinCntTop();
		final int pinRowCount = deviceInfo.getPinCntLeft();
		final MarkLocationMapper markLocation = MarkLocationMapper.fromMarkLocation(deviceInfo.getMarkLocate());
		final List<PinDetails> pins = new ArrayList<>();
		for (int rowIndex = 0; rowIndex < pinRowCount; rowIndex++) {
			for (int colIndex = 0; colIndex < pinColumnCount; colIndex++) {
				// Rows are indexed by letter and columns by number, so rowIndex 0 with colIndex 0
				// forms the first letter plus the smallest number, for example "A1".
				String pinId = dispLetters.get(rowIndex) + dispNumbers.get(colIndex);
				int row;
				int column;
				if (displayPinNumber.contains(pinId)) {
					// Converts the zero-based grid position into 1-based coordinates relative to
					// the package mark. With 3 rows and 3 columns, cell (0,0) becomes row 3, col 3
					// for BOTTOM_RIGHT and row 1, col 1 for the top-left default.
					switch (markLocation) {
					case BOTTOM_LEFT:
						// BOTTOM_LEFT swaps the axes. With 4 columns, colIndex 0 becomes row 4 and
						// rowIndex 0 becomes column 1.
						row = pinColumnCount - colIndex;
						column = rowIndex + 1;
						break;
					case TOP_RIGHT:
						row = colIndex + 1;
						column = pinRowCount - rowIndex;
						break;
					case BOTTOM_RIGHT:
						row = pinRowCount - rowIndex;
						column = pinColumnCount - colIndex;
						break;
					default: // top-left
						row = rowIndex + 1;
						column = colIndex + 1;
						break;
					}
					final Map<String, Object> variants = new HashMap<>();
					variants.put("row", row);
					variants.put("col", column);
					pins.add(createPinDetails(allocator, pinId, variants));
				}
			}
		}
		final String name = deviceInfo.getDevName();
		final String partNum = deviceInfo.getDevPartNum();
		return new PackageDetails(markLocation, type, name, partNum, pins);
	}

    /**
     * The symbolic name from the mutually exclusive function is preferred, and the package pin
     * name is used only when that name is empty. The status comes from getPinStatus with the
     * allocator's own editable flag.
     */
    public static PinDetails createPinDetails(final PinAllocator allocator, final String pinNum, final Map<String, Object> variants) {
        String pinName = allocator.getMutexPinFunc(pinNum);// symbolic pin name
        if (pinName.isEmpty()) {
            pinName = allocator.getPkgPinName(pinNum);
        }
        final PinDirMapper pinIO = PinDirMapper.fromPinDir(allocator.getPinIO(pinNum));
        final boolean isEditable = allocator.isPinEditable(pinNum);
        final String pinStatus = getPinStatus(allocator, pinNum, isEditable);
        return new PinDetails(pinNum, pinName, pinIO, pinStatus, variants);
    }

    /**
     * Produces one item for each pin in the model's pin info map, in that map's key order.
     * Uncategorised pins get NONE as both category and colour.
     */
    public static CategoryViewDetails createCategoryViewDetails(PinConfigurator pincfg, CategoryView view) {
        List<CategoryItem> categoryItem = new ArrayList<>();
        pincfg.getModelWrapper().getPinAllocator().getModelInfo().getPinInfoMap().keySet().forEach(pinNum -> {
            CategoryViews.Category category = view.getCurrentCategory(pinNum);
            if (category != null)
                categoryItem.add(new CategoryItem(pinNum, category.getName(), category.getColorId()));
            else
                categoryItem.add(new CategoryItem(pinNum, NONE, NONE));
        });
        return new CategoryViewDetails(view.getName(), categoryItem);
    }

    /**
     * True as soon as any allocated function on the pin is secured. A pin with no allocations is
     * never secured.
     */
    private static boolean isSecured(PinAllocator allocator, String pinNum) {
		for (String allocatedFunc : allocator.getPinSetting(pinNum).getAllocatedFuncsIds()) {
			if (PinSecureUtil.isSecured(allocatedFunc, allocator)) {
				return true;
			}
		}
    	return false;
    }

    /**
     * Both left and right use the larger of the two left/right counts, and top and bottom the
     * larger of top/bottom, so opposite sides share one slot count. Any other location yields 0
     * and its loop does not run.
     */
    private static int getNumOfPins(final QfpDeviceInfo deviceInfo, final EnumPinLocation side) {
		if (EnumPinLocation.L == side || EnumPinLocation.R == side) {
			return Math.max(deviceInfo.getPinCntLeft(), deviceInfo.getPinCntRight());
		} else if ((EnumPinLocation.T == side || EnumPinLocation.B == side)) {
			return Math.max(deviceInfo.getPinCntTop(), deviceInfo.getPinCntBottom());
		}
		return 0;
	}

	/**
	 * Gives the start of the walk: the minimum for sides that count up, the maximum for sides that
	 * count down. The fallback 0 applies only to an empty set, which the caller has already
	 * skipped.
	 */
	private static int getPinIndex(final Set<String> sidePins, final EnumPinLocation side) {
		if (EnumPinLocation.L == side || EnumPinLocation.B == side) {
			return sidePins.stream().mapToInt(Integer::parseInt).min().orElse(0);
		} else if (EnumPinLocation.R == side || EnumPinLocation.T == side) {
			return sidePins.stream().mapToInt(Integer::parseInt).max().orElse(0);
		}
		return 0;
	}

    /**
     * Collects trimmed ids from the model's pin info map, skipping null infos and null or empty
     * ids. The order follows the map's value iteration.
     */
    private static List<String> extractDisplayPinNumbers(final PinAllocator allocator) {
        List<String> displayPinNumber = new ArrayList<>();
        for(PinInfo pinInfo : allocator.getModelInfo().getPinInfoMap().values()) {
            if (pinInfo != null) {
                String disPinNumber = pinInfo.getId();
                if (disPinNumber != null && !disPinNumber.isEmpty()) {
                    displayPinNumber.add(disPinNumber.trim());
                }
            }
        }
        return displayPinNumber;
    }

    /**
     * Keeps only letters, so "AB12" gives "AB". Ids with no letters are skipped, and each letter
     * group is added once, in first-seen order before sorting.
     */
    private static List<String> extractLetters(final List<String> displayPinNumber) {
        List<String> dispLetters = new ArrayList<>();
        for (String disPinNum : displayPinNumber) {
            String letter = disPinNum.replaceAll("[^a-zA-Z]", ""); //$NON-NLS-1$
            if (!letter.equals("") && !dispLetters.contains(letter)) { //$NON-NLS-1$
                dispLetters.add(letter);
            }
        }
        return dispLetters;
    }

    /**
     * Keeps only digits, so "B12" gives "12". The values stay strings, so the caller sorts them
     * with Integer.valueOf for numeric order.
     */
    private static List<String> extractNumbers(final List<String> displayPinNumber) {
        List<String> dispNumbers = new ArrayList<>();
        for (String disPinNum : displayPinNumber) {
            String number = disPinNum.replaceAll("\\D", ""); //$NON-NLS-1$
            if (!number.equals("") && !dispNumbers.contains(number)) { //$NON-NLS-1$
                dispNumbers.add(number);
            }
        }
        return dispNumbers;
    }

    /**
     * A non-editable pin is always "nonEditable". For an editable pin, a status above WARN_MAX
     * gives "conflictPin" only when no allocated function is secured. A status in (OK_MAX,
     * WARN_MAX] gives "warningPin". Otherwise any allocation gives "usedPin". A secured pin above
     * WARN_MAX therefore falls through to "usedPin", and a null setting keeps the default.
     */
    private static String getPinStatus(final PinAllocator allocator, final String pinNum, final boolean isEditable) {
        String pinStatus = DEFAULT_STATUS;
        if (isEditable) {
            PinSetting pinSet = allocator.getPinSetting(pinNum);
            if (pinSet != null) {
                if (pinSet.getStatus() > PinStatus.WARN_MAX.value() && !isSecured(allocator, pinNum))
                    pinStatus = "conflictPin"; //$NON-NLS-1$
                else if (pinSet.getStatus() > PinStatus.OK_MAX.value() && pinSet.getStatus() <= PinStatus.WARN_MAX.value())
                    pinStatus = "warningPin"; //$NON-NLS-1$
                else if (!pinSet.getAllocatedFuncsIds().isEmpty()) {
                    pinStatus = "usedPin"; //$NON-NLS-1$
                }
            }
        } else {
            pinStatus = "nonEditable"; //$NON-NLS-1$
        }
        return pinStatus;
    }

	/**
	 * Lists, for a merge preview, the components the source configuration uses that differ from
	 * the target. Each is a leaf node under a fixed "component" root.
	 */
	public static TreeNode createComponentTreeNode(final PinConfig mergePinCfg, final PinConfig mergeToPinCfg, final ModelWrapper modelWrapper) {
		List<TreeNode> componentChildren = new ArrayList<>();
		modelWrapper.getFuncModelInfo().getComponentMap().values().forEach(comp -> {
			if (mergePinCfg.getPinfuncModelSetting().isUsingComponent(comp, true)) {
				// for component change checking
				if (mergePinCfg.isNotSameSetting(comp, mergeToPinCfg)) {
					// for component variance checking
					FuncComboItem pinSelected = comp.getPinMap().values().stream()//
							.flatMap(funcPin -> funcPin.getConfMap().values().stream())//
							.flatMap(funcConf -> funcConf.getComboItemMap().values().stream())//
							.filter(item -> !EnumAltType.NONE.equals(item.getType()))//
							.filter(item -> mergePinCfg.getPinfuncModelSetting().getSetting(item.getId()).isSelected())//
							.findFirst().orElse(null);
					// A non-PORT component is always listed. A PORT component is listed only when
					// the first selected item with a type other than NONE, found by scanning its
					// pins, configurations and items in map order, is GPIO.
					if (comp.getType() != EnumComponentType.PORT || //
							(pinSelected != null && pinSelected.getType() == EnumAltType.GPIO)) {
						componentChildren.add(new TreeNode(comp.getId(), comp.getName(), List.of()));
					}
				}
			}
		});
		return new TreeNode("component", "Component", componentChildren); //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Lists pins whose source comment is non-blank and differs from the target's comment. A null
	 * target comment therefore counts as a difference. Both PinConfigs must hold a setting for
	 * every pin, since neither lookup is null-checked.
	 */
	public static TreeNode createCommentTreeNode(final PinConfig mergePinCfg, final PinConfig mergeToPinCfg, final ModelWrapper modelWrapper) {
        List<TreeNode> commentChildren = new ArrayList<>();
        modelWrapper.getPinAllocator().getModelInfo().getPinInfoMap().values().stream()//
	        .map(info -> new PinNumberModel(modelWrapper.getPinAllocator(), info).getPinNumber())//
	        .forEach(pinNum -> {
		        PinSetting setting = mergePinCfg.getPinModelSetting().getPinSetting(pinNum);
				PinSetting targetSetting = mergeToPinCfg.getPinModelSetting().getPinSetting(pinNum);
				if (setting.getComments() != null //
						&& !setting.getComments().isBlank()
						&& !setting.getComments().equals(targetSetting.getComments())) {
					String nodeName = "Pin " + pinNum;
					commentChildren.add(new TreeNode(pinNum, nodeName, List.of()));
				}
			});
		return new TreeNode("comment", "Pin Number Comment", commentChildren); //$NON-NLS-1$ //$NON-NLS-2$
    }

	/**
	 * currentValue comes from the configuration being merged into, and newValue from the incoming
	 * configuration, both as display strings.
	 */
	public static CompareItem createCompareItem(final PinConfig mergePinCfg, final PinConfig mergeToPinCfg, final FuncConfiguration config) {
		String currentValue = mergeToPinCfg.getPinfuncModelSetting().getcurrentSelectionDisplay(config);
		String newValue = mergePinCfg.getPinfuncModelSetting().getcurrentSelectionDisplay(config);
		return new CompareItem(config.getName(), currentValue, newValue);
	}

	/**
	 * The label joins the names of the pin's allocated functions with "/", or uses the
	 * not-assigned message when there are none. Both comment values are replaced by the
	 * empty-bracket placeholder when blank.
	 */
	public static CompareItem createCompareItem(final PinConfig mergePinCfg, final PinConfig mergeToPinCfg,//
			final ModelWrapper modelWrapper, final PinSetting setting) {
		StringBuilder sb = new StringBuilder();
		// pinName
		if (setting.getAllocatedFuncsIds().isEmpty()) {
			sb.append(Messages.Pins_NotAssigned);
		}
		setting.getAllocatedFuncsIds().forEach(function -> {
			sb.append(modelWrapper.getPinAllocator().getFuncInfo(setting.getPinNum(), function).getName());
			// No separator is added after the function equal to the last element, so [F1,F2,F3]
			// gives "F1/F2/F3".
			if (!function.equals(setting.getAllocatedFuncsIds().toArray(new String[0])[setting.getAllocatedFuncsIds().size() - 1])) {
				sb.append("/");
			}
		});

		String currentValue = mergeToPinCfg.getPinModelSetting().getPinSetting(setting.getPinNum()).getComments();
		currentValue = currentValue != null && !currentValue.isBlank() && !currentValue.isEmpty() ? currentValue
				: Messages.Empty_Bracket_String;
		String newValue = mergePinCfg.getPinModelSetting().getPinSetting(setting.getPinNum()).getComments();
		newValue = !newValue.isBlank() && !newValue.isEmpty() ? newValue : Messages.Empty_Bracket_String;
		return new CompareItem(sb.toString(), currentValue, newValue);
	}

	/**
	 * Kinds of value a ValueItem holds: combo selections use ENUMERATION and property values use
	 * TEXT.
	 */
	public static enum ValuesType {
		BOOLEAN, ENUMERATION, TEXT
	}

	/**
	 * createValuesElement stores the given map reference as is.
	 */
	public static record ValuesElement(ValuesType type, Map<String, String> values) {
	}

	/**
	 * pinName holds the model's function labels, and isEditable is the model's editability flag.
	 */
	public static record PinInformation(String pinNum, String pinName, boolean isEditable) {
	}

	/**
	 * selectedFunIds is the comma-joined list of allocated function ids, and pinStatus is one of
	 * the getPinStatus results.
	 */
	public static record PinNumberModelInfo(PinInformation pinInfo, String displayName, String direction,
			String remarks, String comments, String selectedFunIds, EnumLockTypeMapper lockType, String pinStatus) {
	}

	/**
	 * Leaf nodes carry an empty list instead of null.
	 */
	public static record TreeNode(String id, String name, List<TreeNode> children) {
	}

	/**
	 * variants holds "side" and "index" for QFP layouts, or 1-based "row" and "col" for BGA
	 * layouts.
	 */
	public static record PinDetails(String id, String displayText, PinDirMapper pinDirection, String pinStatus,
			Map<String, Object> variants) {
	}

	/**
	 * pins contains only positions that map to an existing pin, so gaps in the layout are left
	 * out.
	 */
	public static record PackageDetails(MarkLocationMapper markLocation, PackageTypeMapper type, String name,
			String partNum, List<PinDetails> pins) {
	}

	public static record NameItem(String id, String name) {
	}

	public static record ValueItem(String id, String value, ValuesType type) {
	}

	public static record LockItem(boolean isLocked, EnumLockTypeMapper type) {
	}

	public static record LinkItem(String id, String name) {
	}

	/**
	 * lockItem and links may be null: the property and configuration overloads set both to null,
	 * and the pin overload leaves lockItem null for always-locked or PORT configurations.
	 */
	public static record Configuration(NameItem nameItem, ValueItem valueItem, LockItem lockItem, boolean isEditable,
			List<LinkItem> links, String status) {
	}

	/**
	 * containerId and containerDisplay name the component or pin-function parent the problem
	 * belongs to, and id is the pin id.
	 */
	public static record PinProblem(String containerId, String containerDisplay, String id, String display) {
	}

	/**
	 * currentValue reflects the configuration being merged into, and newValue the incoming one.
	 */
	public static record CompareItem(String name, String currentValue, String newValue) {
	}



	/**
	 * category and colorId both hold NONE for a pin with no category in the view.
	 */
	public static record CategoryItem(String pinNum, String category, String colorId) {
    }

    /**
     * categoryItem holds one entry for each pin in the model's pin info map.
     */
    public static record CategoryViewDetails(String categoryViewName,List<CategoryItem> categoryItem) {
    }

}
