package com.velrator.tools.pinconfigurator.ui.pinmodel;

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
import com.velrator.tools.pinconfigurator.util.PinStatus;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Show number of pin model.
 *
 */
public class PinNumberModel {
    protected PinAllocator allocator;
    protected String pinNum;
    protected PinInfo pinInfo;

    /**
     * The constructor.
     * 
     * @param allocator PinAllocator object.
     * @param pinInfo the pin information.
     */
    public PinNumberModel(PinAllocator allocator, PinInfo pinInfo) {
        this.allocator = allocator;
        this.pinInfo = pinInfo;
        // pinNum mirrors the pin info's id and stays null when no pin info is given.
        this.pinNum = (pinInfo != null) ? pinInfo.getId() : null;
    }

    /**
     * Get the flag value that the edit of this pin is enabled or not.
     * 
     * @return <code>true</code> if edit is enabled
     *         <code>false</code> if edit is disabled.
     */
    public boolean isEditable() {
        return pinInfo.isEditable();
    }

    /**
     * Get the flag value that a pin is ref.
     * 
     * @param refSupport the ref support.
     * @return <code>true</code> if one of the pin functions is ref or the pin is an unknown ref
     *         <code>false</code> otherwise.
     */
    private boolean isRefPin(final IPincfgRefSupport refSupport) {
        // Every function id is checked first. A pin with no functions is decided only by the
        // unknown-ref check on its number.
        for (FuncInfo funInfo : pinInfo.getPinFuns()) {
            if (refSupport.isRef(funInfo.getId())) {
                return true;
            }
        }
        return refSupport.isUnknownRef(pinNum);
    }

    /**
     * Get the remarks of a pin.
     * 
     * @return the remarks text.
     */
    public String getRemarks() {
        String text = "";
        IPincfgRefSupport refSupport = Adapters.adapt(PinConfigurator.getInstance(allocator), IPincfgRefSupport.class);
        if (isRefPin(refSupport)) {
            // An empty core name leaves the remark empty even for a ref pin.
            if (!refSupport.getCoreName().isEmpty()) {
                text = String.format("%s %s", refSupport.getCoreName(), "pin");
            }
        }
        // A read-only pin always reports the read-only message, which hides any ref remark.
        return isEditable() ? text : Messages.Pins_ReadOnly;
    }

    /**
     * Get the pin lock type.
     * 
     * @return the lock type.
     */
    public EnumLockType isLocked() {
        ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator), ISecurePinSupport.class);
        // Returns on the first match in the set's iteration order. Secure is tested before custom
        // for each id, and an empty set gives NOLOCK.
        PinSetting pinSetting = allocator.getPinSetting(pinNum);
        if (pinSetting == null) {
            return EnumLockType.NOLOCK;
        }
        Set<String> allocatedIds = pinSetting.getAllocatedFuncsIds();
        for (String allocateId : allocatedIds) {
            FuncPinSetting fpinSetting = ModelSettingUtil.toFuncPinSetting(allocator, allocateId);
            if (secureSupport.isSecured(allocateId)) {
                return EnumLockType.SECURE;
            } else if (fpinSetting.isLocked()) {
                return EnumLockType.CUSTOM;
            }
        }
        return EnumLockType.NOLOCK;
    }

    /**
     * get the pin number.
     * 
     * @return the pin number
     */
    public String getPinNumber() {
        return pinNum;
    }
    
    public PinAllocator getAllocator() {
        return allocator;
    }

    /**
     * get the icon path of a pin.
     * 
     * @return the icon path.
     */
    public String getIconPath() {
        PinSetting pinSet = allocator.getPinSetting(pinNum);
        if (pinSet != null && isEditable()) {
            // Status above WARN_MAX is an error and (OK_MAX, WARN_MAX] is a warning. A secured pin
            // in error skips the error icon, fails the warning range and can only get the
            // multi-core icon.
            if (pinSet.getStatus() > PinStatus.WARN_MAX.value() && isLocked() != EnumLockType.SECURE) {
                return "resources/ui/error.png"; //$NON-NLS-1$
            } else if ((pinSet.getStatus() > PinStatus.OK_MAX.value()) && (pinSet.getStatus() <= PinStatus.WARN_MAX.value())) {
                return "resources/ui/warn.png"; //$NON-NLS-1$
            } else if (isRefPin(Adapters.adapt(PinConfigurator.getInstance(allocator), IPincfgRefSupport.class))) {
                return "resources/ui/multi_core.png"; //$NON-NLS-1$
            }
        }
        // No icon for a missing setting, a read-only pin, or an OK non-ref pin.
        return null;
    }

    /**
     * get the color of a pin.
     * 
     * @return Color object.
     */
    public Color getColor() {
        // Order decides precedence: read-only gray, then any lock in dark yellow, then the status
        // colors.
        if (!isEditable()) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
        } else if (isLocked() != EnumLockType.NOLOCK) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
        } else {
            PinSetting pinSet = allocator.getPinSetting(pinNum);
            if(pinSet != null) {
                // Any locked pin has already returned, so isLocked() is NOLOCK here and the secure
                // test always passes.
                if (pinSet.getStatus() > PinStatus.WARN_MAX.value() && isLocked() != EnumLockType.SECURE) {
                    return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
                } else if (pinSet.getStatus() > PinStatus.OK_MAX.value() && pinSet.getStatus() <= PinStatus.WARN_MAX.value()) {
                    // A fixed RGB warning color rather than a system color.
                    return SWTResourceManager.getColor(0xFF, 0xBF, 0x00);
                }
            }
            // null leaves the default color for OK status or a missing setting.
            return null;
        }
    }

    /**
     * get the label of a pin function.
     * 
     * @return the function names joined by "/", or the package label if the pin has no functions.
     */
    public String getPinFunctionLabels() {
        // A pin with no functions shows its package label instead.
        if (allocator.getPinInfo(pinNum).getPinFuns().isEmpty()) {
            return allocator.getPinInfo(pinNum).getPackageLbl();
        } else {
            StringBuilder sb = new StringBuilder();
            List<String> funcs = allocator.getPinInfo(pinNum).getPinFuns().stream().map(FuncInfo::getName).collect(Collectors.toList());
            for (String displayName : funcs) {
                sb.append(displayName).append("/"); //$NON-NLS-1$
            }

            if (sb.length() > 0) {
                // Drops the trailing separator, e.g. "P00/TXD0/" becomes "P00/TXD0".
                sb.delete(sb.length() - 1, sb.length());
            }

            return sb.toString();
        }
    }

    /**
     * Get the assigned direction of a pin to show on UI.
     * 
     * @return the pin direction.
     */
    public String getDisplayDirection() {
        PinDir pinIO = allocator.getPinIO(pinNum);
        String pinDirection = pinIO.toString();
        // NONE is shown as localized text instead of the enum's string.
        if (pinIO.equals(PinDir.NONE)) {
            pinDirection = Messages.Pins_None;
        }
        // A read-only pin with nothing allocated shows "-", overriding the NONE text.
        if (!isEditable() && allocator.getAllocatedFuncIds(pinNum).isEmpty()) {
            pinDirection = "-"; //$NON-NLS-1$
        }
        return pinDirection;
    }

    /**
     * Get the assigned function of a pin.
     * 
     * @return Function is assigned to the pin.
     */
    public String getDisplayFunction() {
        String pinFunction = null;
        // Read-only pins list all their function names. Editable pins show the allocator's mutex
        // function text, or the not-assigned message when that text is empty.
        if (!isEditable()) {
            pinFunction = getPinFunctionLabels();
        } else {
            String mutexPins = allocator.getMutexPinFunc(pinNum);
            if (mutexPins.isEmpty()) {
                pinFunction = Messages.Pins_NotAssigned;
            } else {
                pinFunction = mutexPins;
            }
        }
        return pinFunction;
    }
}
