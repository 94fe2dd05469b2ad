/*
 * Builds the values a pin-number view row shows for one pin: remarks, direction text, function
 * text, and lock and secure state. The pin id is fixed at construction from the given PinInfo.
 * Label, direction, lock and allocation queries look the pin up in the allocator by that id on
 * each call, so they follow live allocation changes. isEditable, isRefPin and isSecured read the
 * PinInfo held here instead. The reference and secure checks adapt the PinConfigurator instance
 * for the allocator to IPincfgRefSupport or ISecurePinSupport each time they run.
 */
package com.velrator.tools.pinconfigurator.pinmodel;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelSettingUtil;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Adapters;

public class PinNumberModel {

	protected PinAllocator allocator;
	protected String pinNum;
	protected PinInfo pinInfo;

	public PinNumberModel(PinAllocator allocator, PinInfo pinInfo) {
		this.allocator = allocator;
		this.pinInfo = pinInfo;
		// A null PinInfo leaves pinNum null too, but the query methods below dereference pinInfo
		// or look the pin up by pinNum, so they need a non-null PinInfo.
		this.pinNum = pinInfo != null ? pinInfo.getId() : null;
	}

	public boolean isEditable() {
		return pinInfo.isEditable();
	}

	/**
	 * Returns true as soon as any function the pin can carry is a reference function. Otherwise it
	 * falls back to asking whether the pin id itself is an unknown reference. A pin with no
	 * functions goes straight to that fallback.
	 */
	public boolean isRefPin(IPincfgRefSupport refSupport) {
		for (FuncInfo funInfo : pinInfo.getPinFuns()) {
			if (refSupport.isRef(funInfo.getId())) {
				return true;
			}
		}
		return refSupport.isUnknownRef(pinNum);
	}

	public String getRemarks() {
		String text = "";
		final IPincfgRefSupport refSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				IPincfgRefSupport.class);

		// The core-name text is built only for reference pins with a non-empty core name; for
		// example, core name "X" gives "X pin". Any other pin keeps the empty string.
		if (isRefPin(refSupport) && !refSupport.getCoreName().isEmpty()) {
			text = String.format("%s %s", refSupport.getCoreName(), "pin");
		}

		// Read-only wins over the reference text: a non-editable pin always returns Pins_ReadOnly,
		// even when it is a reference pin.
		return isEditable() ? text : Messages.Pins_ReadOnly;
	}

	/**
	 * The first allocated function, in the set's iteration order, that is either secured or locked
	 * decides the result. A secured function returns NOLOCK at once, even if a later function is
	 * locked. No pin setting or no allocated functions also gives NOLOCK.
	 */
	public EnumLockType isLocked() {
		final ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				ISecurePinSupport.class);
		PinSetting pinSetting = allocator.getPinSetting(pinNum);
		if (pinSetting == null) {
			return EnumLockType.NOLOCK;
		}
		Set<String> allocatedIds = pinSetting.getAllocatedFuncsIds();
		for (String allocateId : allocatedIds) {
			final FuncPinSetting fpinSetting = ModelSettingUtil.toFuncPinSetting(allocator, allocateId);
			if (secureSupport.isSecured(allocateId)) {
				return EnumLockType.NOLOCK;
			} else if (fpinSetting.isLocked()) {
				return EnumLockType.CUSTOM;
			}
		}
		return EnumLockType.NOLOCK;
	}

	/**
	 * Checks every function the pin can carry according to its PinInfo, whether allocated or not.
	 * isSecureFuncSelected checks only the functions currently allocated.
	 */
	public boolean isSecured() {
		for (FuncInfo func : pinInfo.getPinFuns()) {
			if (PinSecureUtil.isFuncOrGPIOSecured(func.getId(), allocator)) {
				return true;
			}
		}
		return false;
	}

	public String getPinNumber() {
		return pinNum;
	}

	public PinAllocator getAllocator() {
		return this.allocator;
	}

	public String getPinFunctionLabels() {
		String s = "";
		// A pin with no functions shows its package label instead of function names.
		if (allocator.getPinInfo(pinNum).getPinFuns().isEmpty()) {

			s = allocator.getPinInfo(pinNum).getPackageLbl();

		} else {
			StringBuilder sb = new StringBuilder();

			// Joins the function names in list order with "/"; for example, functions named A and
			// B give "A/B".
			for (String displayName : allocator.getPinInfo(pinNum).getPinFuns().stream().map(FuncInfo::getName)
					.collect(Collectors.toList())) {
				sb.append(displayName);
				sb.append("/");
			}
			// The loop leaves one trailing "/", and this removes it. Every name appends a
			// separator, so the builder is non-empty whenever the list is.
			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
			}
			s = sb.toString();
		}
		return s;
	}

	public String getDisplayDirection() {
		PinDir pinIO = allocator.getPinIO(pinNum);
		String pinDirection = pinIO.toString();
		// The enum's own text is kept for every direction except NONE, which shows Pins_None.
		if (pinIO.equals(PinDir.NONE)) {
			pinDirection = Messages.Pins_None;
		}
		// Applied last, so "-" overrides both the enum text and Pins_None, but only for a
		// read-only pin with nothing allocated.
		if (!isEditable() && allocator.getAllocatedFuncIds(pinNum).isEmpty()) {
			pinDirection = "-";
		}
		return pinDirection;
	}

	public String getDisplayFunction() {
		String pinFunction;
		// A read-only pin lists every function it can carry. An editable pin shows the allocator's
		// mutex function text for it, or Pins_NotAssigned when that text is empty.
		if (!isEditable()) {
			pinFunction = getPinFunctionLabels();
		} else {
			String mutexPins = allocator.getMutexPinFunc(pinNum);
			pinFunction = mutexPins.isEmpty() ? Messages.Pins_NotAssigned : mutexPins;
		}
		return pinFunction;
	}

	protected boolean isSecureFuncSelected() {
		// Unlike isSecured, only the functions currently allocated to this pin are tested, and the
		// first secured one returns true.
		for (String func : allocator.getAllocatedFuncIds(pinNum)) {
			if (PinSecureUtil.isFuncOrGPIOSecured(func, allocator)) {
				return true;
			}
		}
		return false;
	}

}
