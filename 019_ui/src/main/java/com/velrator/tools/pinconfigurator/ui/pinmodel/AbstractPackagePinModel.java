package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.model.setting.CategorySetting;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.pinmodel.CategoryViews;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;
import com.velrator.tools.pinconfigurator.util.PinStatus;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.paint.Color;
import javafx.scene.text.FontWeight;

/**
 * The package pin model.<br>
 * Abstract class to create PinModel for each package.
 */
public abstract class AbstractPackagePinModel {
	/** Pin number to display. */
	protected SimpleStringProperty disPinNum;
	/** Pin name or module name. */
	protected SimpleStringProperty pinName;
	/** Pin function name.*/
	protected SimpleStringProperty pinFunc;
	/** Pin IO direction.*/
	protected SimpleIntegerProperty pinDir;
	/** Pin tool tip.*/
	protected SimpleStringProperty tooltip;
	/** Disable flag of the pin label (set when no symbolic name is shown). */
	protected SimpleBooleanProperty disable;
	/** Object Property for Pin Category Color.*/
	protected SimpleObjectProperty<Color> pinCategoryColor;
	/** Object Property for pin color(changing by the warning or error).*/
	protected SimpleObjectProperty<Color> pinColor;
	/** Object Property for Pin Is Highlighted.*/
	protected SimpleObjectProperty<Color> pinIsHighlighted;
	/** Object Property for Name Is Highlighted.*/
	protected SimpleObjectProperty<FontWeight> nameIsHighlighted;
	/** Object Property for Pin Label View.*/
	protected SimpleObjectProperty<PinLabelView> pinLabelView;
	/** Object Property for Pin CategoryView.*/
	protected SimpleObjectProperty<CategoryViews.CategoryView> categoryView;
	/**PinAllocator to get pin information. */
	protected PinAllocator allocator;
	/** PinModel's pin number.*/
	protected String pinNum;
	/** Pin information for this model.*/
	protected PinInfo pinInfo;
	/** Is Name Highlighted.*/
	protected boolean isHighlightedName;
	/** Is Highlighted.*/
	protected boolean isHighlighted;

	/** NOT_USED_COLOR. */
	protected static final String NOT_USED_COLOR = "#8ab6d0";
	/** READ_ONLY_COLOR. */
	protected static final String READ_ONLY_COLOR = "#c1d8e6";
	/** NO_CATEGORY. */
	protected static final String NO_CATEGORY = "#f2f2f2";


	/**
	 * Constructor.<br>
	 *
	 * @param allocator PinAllocator
	 * @param pinNum String Pin number.
	 * @param disPinNum String Pin number to display.
	 * @param defaultView default CategoryView
	 */
	public AbstractPackagePinModel(final PinAllocator allocator, final String pinNum,
			final String disPinNum, final CategoryViews.CategoryView defaultView) {
		this.allocator = allocator;
		this.pinNum = pinNum;
		// pinInfo is looked up once here; canEdit, isSecured and getPinFuncInfoList use this
		// cached value.
		this.pinInfo = this.allocator.getPinInfo(this.pinNum);
		this.isHighlighted = false;
		this.disPinNum = new SimpleStringProperty(disPinNum);
		pinLabelView = new SimpleObjectProperty<>(getDefaultView());
		// These listeners are registered before pinName and pinCategoryColor exist. They fire only
		// on later changes, so they do not run during construction.
		pinLabelView.addListener((ObservableValue<? extends PinLabelView> observable,
				PinLabelView oldValue, PinLabelView newValue) -> updatePinName());
		this.categoryView = new SimpleObjectProperty<CategoryViews.CategoryView>(defaultView);
		this.categoryView
				.addListener((ObservableValue<? extends CategoryViews.CategoryView> observable,
						CategoryViews.CategoryView oldValue, CategoryViews.CategoryView newValue) -> updatePinCategoryColor());
		this.pinName = new SimpleStringProperty();
		this.pinFunc = new SimpleStringProperty();
		this.pinDir = new SimpleIntegerProperty();
		this.tooltip = new SimpleStringProperty();
		this.pinColor = new SimpleObjectProperty<>();
		this.pinCategoryColor = new SimpleObjectProperty<>();
		this.pinIsHighlighted = new SimpleObjectProperty<>(Color.BLACK);
		this.nameIsHighlighted = new SimpleObjectProperty<>(FontWeight.NORMAL);
		this.disable = new SimpleBooleanProperty();
		// updateAll must stay last because every update step reads properties created above. It
		// also calls the abstract updatePinHighted, so a subclass's version runs before that
		// subclass's own field initialisers.
		updateAll();
	}

	/**
	 * True if the pin state is editable.
	 * @return True if the pin state is editable.
	 */
	public boolean canEdit() {
		return pinInfo.isEditable();
	}

	/**
	 * Get locked functions ID.
	 *
	 * @return function ID and lock function type map.
	 */
	public Map<String, EnumLockType> getLockedFuncsIds() {
		return PinSecureUtil.getLockedFuncsIds(allocator, pinNum);
	}

	//======================================================================
	//              properties
	//======================================================================
	/**
	 * Pin number Property.
	 *
	 * @return ReadOnlyStringProperty
	 */
	public ReadOnlyStringProperty disPinNumProperty() {
		return disPinNum;
	}


	/**
	 * Pin name Property.
	 *
	 * @return ReadOnlyStringProperty
	 */
	public ReadOnlyStringProperty pinNameProperty() {
		return pinName;
	}

	/**
	 * Pin Function Property.
	 *
	 * @return ReadOnlyStringProperty
	 */
	public ReadOnlyStringProperty pinFuncProperty() {
		return pinFunc;
	}

	/**
	 * Pin Direction Property.
	 *
	 * @return ReadOnlyIntegerProperty
	 */
	public ReadOnlyIntegerProperty pinDirProperty() {
		return pinDir;
	}
	/**
	 * tooltip property of pin.
	 *
	 * @return ReadOnlyStringProperty
	 */
	public ReadOnlyStringProperty tooltipProperty() {
		return tooltip;
	}

	/**
	 * pin color property of pin.
	 *
	 * @return ReadOnlyObjectProperty
	 */
	public ReadOnlyObjectProperty<Color> pinColorProperty() {
		return pinColor;
	}

	/**
	 * Pin CategoryColor property.
	 *
	 * @return ReadOnlyObjectProperty
	 */
	public ReadOnlyObjectProperty<Color> pinCategoryColorProperty() {
		return pinCategoryColor;
	}

	/**
	 * Pin Name Is Highlighted property.
	 *
	 * @return SimpleObjectProperty
	 */
	public SimpleObjectProperty<FontWeight> nameIsHighlightedProperty() {
		return nameIsHighlighted;
	}

	/**
	 * Pin Is Highlighted property.
	 *
	 * @return SimpleObjectProperty
	 */
	public SimpleObjectProperty<Color> pinIsHighlightedProperty() {
		return pinIsHighlighted;
	}

	/**
	 * PinLabelView Property.
	 *
	 * @return PinLabelViewProperty
	 */
	public SimpleObjectProperty<PinLabelView> pinLabelViewProperty() {
		return pinLabelView;
	}

	/**
	 * CategoryView's Property.
	 *
	 * @return CategoryViewProperty
	 */
	public SimpleObjectProperty<CategoryViews.CategoryView> categoryViewProperty() {
		return categoryView;
	}


	/**
	 * pin  is ''disable'' property.
	 *
	 * @return SimpleBooleanProperty
	 */
	public SimpleBooleanProperty disableProperty() {
		return disable;
	}


	//======================================================================
	//              update properties
	//======================================================================

	/**
	 * Get PinAllocator reference of this model.
	 *
	 * @return PinAllocator
	 */
	public PinAllocator getAllocator() {
		return allocator;
	}

	/**
	 * Get this model's pin number.
	 *
	 * @return String pin number
	 */
	public String getPinNum() {
		return pinNum;
	}

	/**
	 * Get this model's allocate pin function name.
	 *
	 * @return String pin function name
	 */
	public String getPinFuncName() {
		return pinFunc.get();
	}


	/**
	 * Get this model's pin function list.
	 *
	 * @return List of FuncInfo
	 */
	public List<FuncInfo> getPinFuncInfoList() {
		return pinInfo.getPinFuns();
	}

	/**
	 * Get this model's pin name or module name.
	 *
	 * @return String pin name
	 */
	public String getPinName() {
		return pinName.get();
	}

	/**
	 * Set function to pin.<br>
	 * Update pin and all conflict pins.<br>
	 * This function only change this pin. The other conflict pins are changed by allocator.<br>
	 * <p>
	 * Post pin update event.<br>
	 * The events notify all conflict pins to these function.<br>
	 *
	 * @param funcId uniqueIndex of function info.
	 */
	public void setFunction(final String funcId) {
		// Reallocation can change other pins. The returned set feeds the pin-function update,
		// whose result lists the pins to refresh. Then model listeners run, the event is posted
		// and the editor is marked dirty, the same order as updateForPinFunction.
		Set<String> pinSet = allocator.releaseAndAllocateFunc(pinNum, funcId);
		Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet,
				PinConfigurator.getInstance(allocator).getModelWrapper().getPinConfigSet().getSelectedPinConfig()).doUpdate();
		PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();
		PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);
		PinConfigurator.getInstance(allocator).notifyDirty();
	}

	/**
	 * Pin is highlighted.
	 *
	 */
	public boolean getIsHighlighted() {
		return isHighlighted;
	}

	/**
	 * Set or cancel Pin Highlighted.
	 *
	 */
	public void setIsHighlight(boolean isHighlighted) {
		// Setting the flag refreshes the highlight at once through the subclass hook.
		this.isHighlighted = isHighlighted;
		updatePinHighted();
	}

	/**
	 * Get the default pin label view.
	 *
	 * @return PinLabelView
	 */
	protected PinLabelView getDefaultView() {
		return PinLabelView.getDefaultView();
	}

	/**
	 * Update the highlight state of the pin.
	 */
	public abstract void updatePinHighted();

	/**
	 * Get the key of the symbolic name property for the given pin.
	 *
	 * @param pinNum pin ID
	 * @return the property key, or an empty string if none
	 */
	public String getId(String pinNum) {
		// Returns the first key in the map's iteration order that matches the symbolic-name
		// pattern. Returns "" when the pin has no func pin or no key matches.
		ModelWrapper modelWrapper = PinConfigurator.getInstance(allocator).getModelWrapper();
		FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
		FuncPin funcPin = funcModelInfo.getFuncPinFromPinNum(pinNum);
		if (funcPin == null) {
			return "";
		}

		for (Map.Entry<String, FuncProperty> property
				: funcPin.getParent().getPropertyMap().entrySet()) {
			if (SymbolicNameMatcher.matches(property.getKey())) {
				return property.getKey();
			}
		}
		return "";
	}
	

	/**
	 * Update the pin function settings for this pin and post the update event.
	 */
	public void updateForPinFunction() {
		Set<String> pinSet = new HashSet<>();
		// Only this pin is passed in, identified by its pin ID.
		pinSet.add(pinNum);
		Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet,
				PinConfigurator.getInstance(allocator).getModelWrapper().getPinConfigSet().getSelectedPinConfig()).doUpdate();
		PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();
		PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);
		PinConfigurator.getInstance(allocator).notifyDirty();
	}
	

	/**
	 * Set the symbolic name for the given pin.
	 *
	 * @param pinNum pin ID
	 * @param symbolicName the symbolic name
	 */
	public void setSymbolicName(String pinNum, String symbolicName) {
		ModelWrapper modelWrapper = PinConfigurator.getInstance(allocator).getModelWrapper();
		FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
		FuncPin funcPin = funcModelInfo.getFuncPinFromPinNum(pinNum);
		if (funcPin == null) {
			return;
		}

		// Unlike getId and getSymbolicName, this loop does not stop at the first match: every
		// matching key receives the same name. With no func pin or no match, nothing changes.
		for (Map.Entry<String, FuncProperty> property
				: funcPin.getParent().getPropertyMap().entrySet()) {
			if (SymbolicNameMatcher.matches(property.getKey())) {
				modelWrapper
				.getPinConfigSet()
				.getFuncModelSetting()
				.setValuePropertySetting(property.getKey(), symbolicName);
			}
		}
	}
	//======================================================================
	//              update properties(different for each package)
	//======================================================================
	/**
	 * Update pin name from allocator, It may be different for each package.
	 */
	protected void updatePinName() {
		// In module-name view the label always shows the package pin name and stays enabled.
		// Otherwise the symbolic name is shown; when it is empty, the package pin name is shown
		// and the label is disabled.
		if (this.pinLabelView.get() == PinLabelView.MODULE_NAME) {
			disable.set(false);
			pinName.set(allocator.getPkgPinName(this.pinNum));
		} else {
			String name = getSymbolicName(pinNum);
			if(name.isEmpty()) {
				// if no symbolic name. Set disable, so that pin circle is not changing.
				disable.set(true);
				pinName.set(allocator.getPkgPinName(this.pinNum));
			} else {
				disable.set(false);
				pinName.set(name);
			}
		}
	}


	/**
	 * Update function string from allocator.
	 */
	private void updatePinFunc() {
		pinFunc.set(allocator.getMutexPinFunc(pinNum));
	}

	/** Updates the pin direction. */
	private void updatePinDir() {
		PinDir pinIO = allocator.getPinIO(pinNum);
		// A null direction keeps the previous value; on first construction that is the property
		// default 0.
		if (pinIO != null) {
			this.pinDir.set(pinIO.getValue());
		}
	}

	/**
	 * Update tool tip from other property.
	 */
	private void updateTooltip() {
		final String NEXT = "\n";
		StringBuilder sbTooltip = new StringBuilder();

		int direction = this.pinDir.get();

		// Non-editable pins always show "-" as direction, whatever the allocator reports.
		if (!canEdit()) {
			direction = PinDir.NONE.getValue();
		}

		String pinDirection;
		// 0 shows "-", 1 input and 2 output; any other value is shown as in/out.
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
		// Joins every function name with "/". Functions A, B and C give "A/B/C" once the trailing
		// slash is removed below; a pin with no functions gives "".
		for (FuncInfo funcInfo : allocator.getPinInfo(pinNum).getPinFuns()) {
			String displayName = funcInfo.getName();
			sb.append(displayName);
			sb.append("/");
		}

		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}

		String allocated;
		// Non-editable pins list all their functions as the allocated text. Editable pins show the
		// current function, or the not-assigned message when it is null or empty.
		if (!canEdit()) {
			allocated = sb.toString();
		} else {
			allocated = this.pinFunc.getValue();
			if (allocated == null || allocated.isEmpty()) {
				allocated = Messages.Pins_NotAssigned;
			}
		}

		CategorySetting pinCategory = getCategory();
		String categoryInfo = "";
		// The category line appears only when a category is assigned. getCategory returns
		// NOT_ASSIGNED_PIN when nothing is allocated.
		if (!pinCategory.equals(CategorySetting.NOT_ASSIGNED_PIN)) {
			categoryInfo = NEXT + Messages.Pins_FunctionCategory + pinCategory;
		}
		// The symbolic-name line is added first, and only when the name is non-empty.
		if (!getSymbolicName(pinNum).equals("")) {
			sbTooltip.append(Messages.Pins_SymbolicName
				+ getSymbolicName(pinNum) + "\n");
		}

		// Example: pin "P100" with function "F", direction 1, functions F and G, no category and
		// no symbolic name gives "P100: F (" + input text + ")\nF/G\n\n".
		sbTooltip.append(pinNum + ": " + allocated + " (" + pinDirection + ")"
				+ NEXT +  sb.toString() + categoryInfo + "\n\n");
		this.tooltip.set(sbTooltip.toString());
	}


	/**
	 * Update pin color.<br>
	 * Pin color changes according to pin status(warning, error...).<br>
	 * <p>
	 * <ul>
	 * <li> READ_ONLY_COLOR(#c1d8e6) : The pin is not editable.
	 * <li> NOT_USED_COLOR(#8ab6d0) : The pin has no function.
	 * <li> Used pin color : This pin has functions(status OK).
	 * <li> Warning pin color : The pin status is a warning or there is a secure warning.
	 * <li> Conflict pin color : The pin status is an error or there is a secure error.
	 * </ul>
	 */
	public void updatePinColor() {
		// Precedence: read-only, then error (status above WARN_MAX or a secure error), then
		// warning (status above OK_MAX up to WARN_MAX, or a secure warning), then used (non-empty
		// function), else not used.
		if (!canEdit()) {
			pinColor.set(Color.web(READ_ONLY_COLOR));
		} else {
			PinSetting pinSet = allocator.getPinSetting(pinNum);
			if (pinSet != null) {
				Color color = null;
				// && binds tighter than ||, so a secure warning makes this true whatever the
				// status.
				boolean isWarningStatus = pinSet.getStatus() > PinStatus.OK_MAX.value()
						&& pinSet.getStatus() <= PinStatus.WARN_MAX.value()
						|| hasSecureWarning();
				boolean isSecureError = hasSecureError();

				if (pinSet.getStatus() > PinStatus.WARN_MAX.value() || isSecureError) {
					color = UIPreferenceUtil.getColor("conflictPin");
				} else if (isWarningStatus) {
					color = UIPreferenceUtil.getColor("warningPin");
				} else if (!pinFunc.getValue().isEmpty()) {
					color = UIPreferenceUtil.getColor("usedPin");
				}

				// Both a missing pin setting and a null preference color fall through to
				// NOT_USED_COLOR.
				if (color != null) {
					pinColor.set(color);
					return;
				}
			}
			pinColor.set(Color.web(NOT_USED_COLOR));
		}
	}

	/**
	 * There is Secure incompatibility Error.
	 * 
	 * @return true if there is a secure error on this pin. false otherwise.
	 */
	protected boolean hasSecureError() {
		// hasSecureError and hasSecureWarning test the same state: the pin is secured but no
		// secure function is allocated. The project type decides which one reports it: TrustZone
		// projects get an error, others a warning. Null project info counts as non-TrustZone.
		ProjectInfo projectInfo = allocator.getModelInfo().getProjectInfo();
		boolean isTrustZoneProject = projectInfo != null && allocator.getModelInfo().getProjectInfo().isTrustZoneProject();
		if (isTrustZoneProject && isSecured() && !isSecureFuncSelected()) {
			return true;
		}
		return false;
	}

	/**
	 * There is Secure incompatibility warning.
	 * 
	 * @return true if there is a secure warning on this pin. false otherwise.
	 */
	protected boolean hasSecureWarning() {
		ProjectInfo projectInfo = allocator.getModelInfo().getProjectInfo();
		boolean isTrustZoneProject = projectInfo != null && allocator.getModelInfo().getProjectInfo().isTrustZoneProject();
		if (!isTrustZoneProject && isSecured() && !isSecureFuncSelected()) {
			return true;
		}
		return false;
	}

	/**
	 * Return if the current pin is secured.
	 * 
	 * @return true if the current pin is secured. false otherwise.
	 */
	public boolean isSecured() {
		// True when any function the pin can take is secured, allocated or not.
		// isSecureFuncSelected checks only the allocated ones.
		for (FuncInfo func : pinInfo.getPinFuns()) {
			if (PinSecureUtil.isFuncIdSecured(func.getId(), allocator)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pin Color getter.
	 *
	 * @return Color
	 */
	public Color getPinColor() {
		return pinColor.get();
	}

	/**
	 * Pin Category color updater.
	 */
	public void updatePinCategoryColor() {
		// Also runs whenever categoryView changes. A null category from the current view gives the
		// NO_CATEGORY color; otherwise the color comes from preferences by the category's color
		// id.
		CategoryViews.Category category = categoryView.get().getCurrentCategory(this.pinNum);
		if (category == null) {
			this.pinCategoryColor.set(Color.web(NO_CATEGORY));
		} else {
			this.pinCategoryColor.set(UIPreferenceUtil.getColor(category.getColorId()));
		}
	}

	/**
	 * Pin CategoryColor getter.
	 *
	 * @return Color
	 */
	public Color getPinCategoryColor() {
		return pinCategoryColor.get();
	}

	/**
	 * Get function's category.
	 *
	 * @return CategorySetting
	 */
	private CategorySetting getCategory() {
		CategorySetting category = CategorySetting.NOT_ASSIGNED_PIN;
		PinSetting pinSet = allocator.getPinSetting(pinNum);
		Iterator<String> it = pinSet.getAllocatedFuncsIds().iterator();
		Set<CategorySetting> categories = new HashSet<>();
		while (it.hasNext()) {
			categories.add(allocator.getFuncInfo(pinNum, it.next())
					.getCategory());
		}

		// The set drops duplicates, so two functions of one category count once. Two or more
		// distinct categories give OTHERS_PIN, one gives that category, and none keeps
		// NOT_ASSIGNED_PIN.
		if (categories.size() > 1) {
			category = CategorySetting.OTHERS_PIN;
		} else if (categories.size() == 1) {
			category = categories.iterator().next();
		}

		return category;
	}

	/**
	 * Update all properties(pin name, function tip, tool tip, color).
	 */
	public void updateAll() {
		// Order matters: the tooltip reads pinFunc and pinDir, and the color reads pinFunc, so
		// those are set first.
		updatePinName();
		updatePinFunc();
		updatePinDir();
		updateTooltip();
		updatePinColor();
		updatePinHighted();
		updatePinCategoryColor();
	}

	/**
	 * Get symbolic name for the selected pin.
	 *
	 * @param pinNum selected pin ID
	 * @return the symbolic name for the selected pin
	 */
	public String getSymbolicName(String pinNum) {
		ModelWrapper modelWrapper = PinConfigurator.getInstance(allocator).getModelWrapper();
		FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
		FuncPin funcPin = funcModelInfo.getFuncPinFromPinNum(pinNum);
		if (funcPin == null) {
			return "";
		}


		// Returns the value of the first matching property only, or "" when the pin has no func
		// pin or no key matches.
		for (Map.Entry<String, FuncProperty> property
				: funcPin.getParent().getPropertyMap().entrySet()) {
			if (SymbolicNameMatcher.matches(property.getKey())) {
				return modelWrapper
				.getPinConfigSet()
				.getFuncModelSetting()
				.getPropertySetting(property.getKey())
				.getValue();
			}
		}
		return "";
	}

	/**
	 * Returns whether a secure function is selected.
	 * <pre>
	 * Boundary conditions:
	 * True when the current pin is allocated a secure function.
	 * False when the current pin isn't allocated a secure function.
	 * </pre>
	 * 
	 * @return true if a secure function is selected. false otherwise.
	 */
	private boolean isSecureFuncSelected() {	
		// Only functions currently allocated to this pin are checked.
		for (String functionId : allocator.getAllocatedFuncIds(pinNum)) {
			if (PinSecureUtil.isFuncIdSecured(functionId, allocator)) {
				return true;
			}
		}
		return false;
	}
}
