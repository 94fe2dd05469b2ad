/*
 * Presents one package pin of a PinAllocator as JavaFX properties that a pin view can bind to:
 * label, function, direction, tooltip, pin colour, category colour, highlight and a disable flag.
 * The constructor adds listeners so that a change of label view recomputes the name and a change
 * of category view recomputes the category colour. It then calls updateAll to fill every property
 * from the allocator. setFunction changes the allocation, and both setFunction and
 * updateForPinFunction then run the same refresh: PinsUpdateForPinFunction, the function-model
 * listeners, a PinUpdateEvent and a dirty notice. Symbolic names are read and written through the
 * function-model property whose key satisfies SymbolicNameMatcher.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.setting.CategorySetting;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelSettingUtil;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.CategoryViews.Category;
import com.velrator.tools.pinconfigurator.ui.pinmodel.CategoryViews.CategoryView;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.PinStatus;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.paint.Color;
import javafx.scene.text.FontWeight;

import org.eclipse.core.runtime.Adapters;

/**
 * updateAll runs inside this constructor and calls the overridable updatePinHighted,
 * updatePinColor and updatePinCategoryColor, so subclass overrides run before any subclass field
 * initialisers have run.
 */
public abstract class AbstractPackagePinModel {

	/**
	 * Display pin number, fixed at construction; nothing in this class changes it after that.
	 */
	protected SimpleStringProperty disPinNum;
	protected SimpleStringProperty pinName;
	protected SimpleStringProperty pinFunc;
	protected SimpleIntegerProperty pinDir;
	protected SimpleStringProperty tooltip;
	protected SimpleBooleanProperty disable;
	protected SimpleObjectProperty<Color> pinCategoryColor;
	protected SimpleObjectProperty<Color> pinColor;
	/**
	 * Despite the name, this holds a colour; it starts as BLACK and only subclasses'
	 * updatePinHighted change it.
	 */
	protected SimpleObjectProperty<Color> pinIsHighlighted;
	protected SimpleObjectProperty<FontWeight> nameIsHighlighted;
	protected SimpleObjectProperty<PinLabelView> pinLabelView;
	protected SimpleObjectProperty<CategoryView> categoryView;

	protected PinAllocator allocator;
	/**
	 * Key used for every allocator lookup, as opposed to disPinNum, which is only shown to the
	 * user.
	 */
	protected String pinNum;
	protected PinInfo pinInfo;
	protected boolean isHighlightedName;
	/**
	 * Local highlight flag set through setIsHighlight; updatePinHighted implementations combine it
	 * with the allocator's own highlight state.
	 */
	protected boolean isHighlighted;

	/**
	 * NOT_USED_COLOR is used for editable pins that have no status or function colour,
	 * READ_ONLY_COLOR for pins that cannot be edited, and NO_CATEGORY when no category applies.
	 */
	protected static final String NOT_USED_COLOR = "#8ab6d0";
	protected static final String READ_ONLY_COLOR = "#c1d8e6";
	protected static final String NO_CATEGORY = "#f2f2f2";

	public AbstractPackagePinModel(final PinAllocator allocator, final String pinNum, final String disPinNum,
			CategoryView defaultView) {

		this.allocator = allocator;
		this.pinNum = pinNum;
		// Cached once here; canEdit and getPinFuncInfoList use this copy, while updateTooltip
		// fetches the PinInfo from the allocator again each time.
		this.pinInfo = this.allocator.getPinInfo(this.pinNum);
		this.isHighlighted = false;

		this.disPinNum = new SimpleStringProperty(disPinNum);
		this.pinLabelView = new SimpleObjectProperty<PinLabelView>(getDefaultView());
		// JavaFX change listeners fire only on later changes, so setting the initial value above
		// does not call updatePinName before pinName exists.
		this.pinLabelView.addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			updatePinName();
		});
		this.categoryView = new SimpleObjectProperty<>(defaultView);
		this.categoryView.addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
			updatePinCategoryColor();
		});
		this.pinName = new SimpleStringProperty();
		this.pinFunc = new SimpleStringProperty();
		this.pinDir = new SimpleIntegerProperty();
		this.tooltip = new SimpleStringProperty();
		this.pinColor = new SimpleObjectProperty<Color>();
		this.pinCategoryColor = new SimpleObjectProperty<Color>();
		this.pinIsHighlighted = new SimpleObjectProperty<Color>(Color.BLACK);
		this.nameIsHighlighted = new SimpleObjectProperty<FontWeight>(FontWeight.NORMAL);
		this.disable = new SimpleBooleanProperty();

		// Must come last, because every updater writes to the properties created above.
		updateAll();
	}

	/**
	 *
	 * @return true:Pin function can edit,false:Pin function cannot edit.
	 */
	public boolean canEdit() {
		return pinInfo.isEditable();
	}

	/**
	 * Secure status takes precedence over a custom lock, and functions that are neither secure nor
	 * locked are left out, so a pin with no locked functions yields an empty map.
	 */
	public Map<String, EnumLockType> getLockedFuncsIds() {
		Map<String, EnumLockType> lockedFuncs = new HashMap<>();
		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				ISecurePinSupport.class);
		for (String allocateId : allocator.getPinSetting(pinNum).getAllocatedFuncsIds()) {
			FuncPinSetting fpinSetting = ModelSettingUtil.toFuncPinSetting(allocator, allocateId);
			if (secureSupport.isSecured(allocateId)) {
				lockedFuncs.put(allocateId, EnumLockType.SECURE);
			} else if (fpinSetting.isLocked()) {
				lockedFuncs.put(allocateId, EnumLockType.CUSTOM);
			}
		}
		return lockedFuncs;
	}

	public ReadOnlyStringProperty disPinNumProperty() {
		return disPinNum;
	}

	public ReadOnlyStringProperty pinNameProperty() {
		return pinName;
	}

	public ReadOnlyStringProperty pinFuncProperty() {
		return pinFunc;
	}

	public ReadOnlyIntegerProperty pinDirProperty() {
		return pinDir;
	}

	public ReadOnlyStringProperty tooltipProperty() {
		return tooltip;
	}

	public ReadOnlyObjectProperty<Color> pinColorProperty() {
		return pinColor;
	}

	public ReadOnlyObjectProperty<Color> pinCategoryColorProperty() {
		return pinCategoryColor;
	}

	public SimpleObjectProperty<FontWeight> nameIsHighlightedProperty() {
		return nameIsHighlighted;
	}

	public SimpleObjectProperty<Color> pinIsHighlightedProperty() {
		return pinIsHighlighted;
	}

	public SimpleObjectProperty<PinLabelView> pinLabelViewProperty() {
		return pinLabelView;
	}

	public SimpleObjectProperty<CategoryView> categoryViewProperty() {
		return categoryView;
	}

	public SimpleBooleanProperty disableProperty() {
		return disable;
	}

	public PinAllocator getAllocator() {
		return allocator;
	}

	public String getPinNum() {
		return pinNum;
	}

	public String getPinFuncName() {
		return pinFunc.get();
	}

	public List<FuncInfo> getPinFuncInfoList() {
		return pinInfo.getPinFuns();
	}

	public String getPinName() {
		return pinName.get();
	}

	public void setFunction(String funcId) {

		Set<String> pinSet = new HashSet<>();
		// release the function from every pin it is currently allocated to
		allocator.getPinModelSetting().getPinSettingMap().forEach((pinNumber, setting) -> {
			if (setting.getAllocatedFuncsIds().contains(funcId)) {
				Set<String> unAllocatedPins = allocator.releaseAllocatedFunc(pinNumber, funcId);
				pinSet.addAll(unAllocatedPins);
			}
		});

		// release current function, if it is not shared.
		if (!allocator.isShare(funcId, pinNum)) {
			Set<String> unAllocatedPins = allocator.releaseAllAllocatedFuncs(pinNum);
			pinSet.addAll(unAllocatedPins);
		}

		// pinSet now holds every pin touched by the three allocator steps, and the refresh below
		// covers all of them.
		Set<String> unAllocatedPins = allocator.allocate(pinNum, funcId);
		pinSet.addAll(unAllocatedPins);

		// Reconciles the affected pins against the selected pin config and returns the larger set
		// of pins whose views must be refreshed; listeners, the event and the dirty notice follow
		// in that order.
		Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet,
				PinConfigurator.getInstance(allocator).getModelWrapper().getPinConfigSet().getSelectedPinConfig())
						.doUpdate();

		PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();
		PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);
		PinConfigurator.getInstance(allocator).notifyDirty();
	}

	public boolean getIsHighlighted() {
		return this.isHighlighted;
	}

	/**
	 * Only the highlight colour is recomputed; other properties keep their current values.
	 */
	public void setIsHighlight(boolean isHighlighted) {
		this.isHighlighted = isHighlighted;
		updatePinHighted();
	}

	protected PinLabelView getDefaultView() {
		return PinLabelView.getDefaultView();
	}

	abstract public void updatePinHighted();

	/**
	 * Returns the first key in the parent function's property map, in map iteration order, that
	 * satisfies SymbolicNameMatcher; it returns "" when the pin has no function pin or no key
	 * matches.
	 */
	public String getId(String pinNum) {
		ModelWrapper modelWrapper = PinConfigurator.getInstance(allocator).getModelWrapper();
		FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
		FuncPin funcPin = funcModelInfo.getFuncPinFromPinNum(pinNum);
		if (funcPin == null) {
			return "";
		}
		for (Entry<String, FuncProperty> entry : funcPin.getParent().getPropertyMap().entrySet()) {
			if (SymbolicNameMatcher.matches(entry.getKey())) {
				return entry.getKey();
			}
		}

		return "";
	}

	/**
	 * Runs the same refresh as the end of setFunction for this pin's ID alone,
	 * without changing any allocation.
	 */
	public void updateForPinFunction() {
		Set<String> pinSet = new HashSet<>();
		pinSet.add(pinNum);

		// A one-pin set is used here, but PinsUpdateForPinFunction may still return other pins
		// that need a refresh.
		Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet,
				PinConfigurator.getInstance(allocator).getModelWrapper().getPinConfigSet().getSelectedPinConfig())
						.doUpdate();
		PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();
		PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);
		PinConfigurator.getInstance(allocator).notifyDirty();
	}

	/**
	 * Unlike getId and getSymbolicName, which stop at the first match, this writes symbolicName to
	 * every matching property key; it does nothing when the pin has no function pin.
	 */
	public void setSymbolicName(String pinNum, String symbolicName) {

		ModelWrapper modelWrapper = PinConfigurator.getInstance(allocator).getModelWrapper();
		FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
		FuncPin funcPin = funcModelInfo.getFuncPinFromPinNum(pinNum);
		if (funcPin == null) {
			return;
		}
		for (Entry<String, FuncProperty> entry : funcPin.getParent().getPropertyMap().entrySet()) {
			if (SymbolicNameMatcher.matches(entry.getKey())) {
				modelWrapper.getPinConfigSet().getFuncModelSetting().setValuePropertySetting(entry.getKey(),
						symbolicName);
			}
		}
	}

	/**
	 * In MODULE_NAME view the package pin name is always shown and the label is enabled. In any
	 * other view the symbolic name is shown if it exists; otherwise the label falls back to the
	 * package name and disable is set to true.
	 */
	protected void updatePinName() {
		if (pinLabelView.get() == PinLabelView.MODULE_NAME) {
			disable.set(false);
			pinName.set(allocator.getPkgPinName(pinNum));
			return;
		}

		String name = getSymbolicName(pinNum);
		if (name.isEmpty()) {
			disable.set(true);
			pinName.set(allocator.getPkgPinName(pinNum));
		} else {
			disable.set(false);
			pinName.set(name);
		}
	}

	private void updatePinFunc() {
		// Reads the pin's current function text from the allocator; updateTooltip and
		// updatePinColor read it afterwards, which is why updateAll calls this before them.
		pinFunc.set(allocator.getMutexPinFunc(pinNum));
	}

	private void updatePinDir() {
		PinDir pinIO = allocator.getPinIO(pinNum);
		// A null direction leaves the previous value in place; on a new model that is the
		// property's default of 0, which the tooltip shows as "-".
		if (pinIO != null) {
			pinDir.set(pinIO.getValue());
		}
	}

	private void updateTooltip() {
		final String nextLine = "\n";
		StringBuilder sbTooltip = new StringBuilder();

		int direction = pinDir.get();
		// Non-editable pins show no direction, whatever the allocator reports.
		if (!canEdit()) {
			direction = PinDir.NONE.getValue();
		}

		String pinDirection;
		switch (direction) {
		case 0:
			pinDirection = "-";
			break;
		case 1:
			pinDirection = Messages.Pins_Input;
			break;
		case 2:
			pinDirection = Messages.Pins_Output;
			break;
		default:
			pinDirection = Messages.Pins_InOut;
			break;
		}

		StringBuilder sb = new StringBuilder();
		// Joins the names of all functions the pin can take with "/", for example "A/B/C"; the
		// trailing slash is removed below, and an empty list gives "".
		for (FuncInfo funcInfo : allocator.getPinInfo(pinNum).getPinFuns()) {

			String displayName = funcInfo.getName();
			sb.append(displayName);
			sb.append("/");
		}
		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}

		String allocated;
		// Non-editable pins list every possible function, while editable pins show only the
		// current function, or the not-assigned text when it is null or empty.
		if (!canEdit()) {
			allocated = sb.toString();
		} else {
			allocated = pinFunc.getValue();
			if (allocated == null || allocated.isEmpty()) {
				allocated = Messages.Pins_NotAssigned;
			}
		}
		CategorySetting pinCategory = getCategory();
		String categoryInfo = "";
		// The category line is added only when the pin has at least one allocated function.
		if (!pinCategory.equals(CategorySetting.NOT_ASSIGNED_PIN)) {
			categoryInfo = nextLine + Messages.Pins_FunctionCategory + pinCategory;
		}

		if (!getSymbolicName(pinNum).equals("")) {
			sbTooltip.append(Messages.Pins_SymbolicName + getSymbolicName(pinNum) + "\n");
		}

		// The layout is the optional symbolic-name line, then "pinNum: allocated (direction)", the
		// list of all functions, the optional category line and a blank line.
		sbTooltip.append(
				pinNum + ": " + allocated + " (" + pinDirection + ")" + nextLine + sb.toString() + categoryInfo + "\n\n");

		tooltip.set(sbTooltip.toString());
	}

	/**
	 * Checks are applied in order: read-only first, then conflict (status above WARN_MAX, unless a
	 * function is secure), then warning (status above OK_MAX and at most WARN_MAX), then the used
	 * colour if a function is set. A secured pin in conflict therefore falls through to the used
	 * colour, and a missing setting or colour falls back to NOT_USED_COLOR.
	 */
	public void updatePinColor() {
		if (!canEdit()) {
			pinColor.set(Color.web(READ_ONLY_COLOR));
		} else {

			PinSetting pinSet = allocator.getPinSetting(pinNum);
			if (pinSet != null) {
				Color color = null;
				if (pinSet.getStatus() > PinStatus.WARN_MAX.value() && !isSecured()) {
					color = PreferenceUtil.getColor("conflictPin");
				} else if (pinSet.getStatus() > PinStatus.OK_MAX.value()
						&& pinSet.getStatus() <= PinStatus.WARN_MAX.value()) {
					color = PreferenceUtil.getColor("warningPin");
				} else {
					if (!pinFunc.getValue().isEmpty()) {
						color = PreferenceUtil.getColor("usedPin");
					}
				}

				if (color != null) {
					pinColor.set(color);
				} else {
					pinColor.set(Color.web(NOT_USED_COLOR));
				}
			} else {
				pinColor.set(Color.web(NOT_USED_COLOR));
			}
		}
	}

	protected boolean isSecured() {
		// getLockedFuncsIds is rebuilt on every call, so this result reflects the current
		// allocation.
		for (EnumLockType lockType : getLockedFuncsIds().values()) {
			if (lockType == EnumLockType.SECURE) {
				return true;
			}
		}
		return false;
	}

	public Color getPinColor() {
		return pinColor.get();
	}

	public void updatePinCategoryColor() {
		// No category for the pin gives the NO_CATEGORY colour; otherwise the colour comes from
		// the preference id stored on the category.
		Category category = categoryView.get().getCurrentCategory(pinNum);
		if (category == null) {
			pinCategoryColor.set(Color.web(NO_CATEGORY));
		} else {
			pinCategoryColor.set(PreferenceUtil.getColor(category.getColorId()));
		}
	}

	public Color getPinCategoryColor() {
		return pinCategoryColor.get();
	}

	/**
	 * Gathers the distinct categories of the pin's allocated functions. None gives
	 * NOT_ASSIGNED_PIN, one gives that category, and two or more distinct ones give OTHERS_PIN;
	 * for example, two functions in the same category yield that category.
	 */
	private CategorySetting getCategory() {

		CategorySetting category;
		category = CategorySetting.NOT_ASSIGNED_PIN;
		PinSetting pinSet = allocator.getPinSetting(pinNum);
		Iterator<String> it = pinSet.getAllocatedFuncsIds().iterator();
		Set<CategorySetting> categories = new HashSet<>();
		while (it.hasNext()) {
			categories.add(allocator.getFuncInfo(pinNum, it.next()).getCategory());
		}
		if (categories.size() > 1) {
			category = CategorySetting.OTHERS_PIN;
		} else if (categories.size() == 1) {
			category = categories.iterator().next();
		}
		return category;
	}

	/**
	 * Order matters: pinFunc and pinDir must be set before updateTooltip and updatePinColor read
	 * them.
	 */
	public void updateAll() {
		updatePinName();
		updatePinFunc();
		updatePinDir();
		updateTooltip();
		updatePinColor();
		updatePinHighted();
		updatePinCategoryColor();
	}

	/**
	 * Gives the stored value of the first matching property key, or "" when the pin has no
	 * function pin or no key matches; updatePinName and updateTooltip treat "" as "no symbolic
	 * name".
	 */
	public String getSymbolicName(String pinNum) {
		ModelWrapper modelWrapper = PinConfigurator.getInstance(allocator).getModelWrapper();
		FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
		FuncPin funcPin = funcModelInfo.getFuncPinFromPinNum(pinNum);
		if (funcPin == null) {
			return "";
		}
		for (Entry<String, FuncProperty> entry : funcPin.getParent().getPropertyMap().entrySet()) {
			if (SymbolicNameMatcher.matches(entry.getKey())) {
				return modelWrapper.getPinConfigSet().getFuncModelSetting().getPropertySetting(entry.getKey())
						.getValue();
			}
		}

		return "";

	}
}
