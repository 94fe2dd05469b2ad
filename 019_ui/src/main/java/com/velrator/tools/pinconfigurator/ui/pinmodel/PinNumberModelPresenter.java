/*
 * Adds SWT presentation to PinNumberModel: an icon path and a color per pin, both derived from the
 * allocator's PinSetting status, the pin's lock state and TrustZone security checks. Both methods
 * test the same severity tiers, error above WARN_MAX and warning above OK_MAX up to WARN_MAX, and
 * return null when no tier applies.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.PinStatus;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.SWTResourceManager;

public class PinNumberModelPresenter extends PinNumberModel {

    public PinNumberModelPresenter(PinAllocator allocator, PinInfo pinInfo) {
        super(allocator, pinInfo);
    }
    
    public String getIconPath() {
        PinSetting pinSet = allocator.getPinSetting(pinNum);
        
        if (pinSet != null) {
            
            if (isEditable()) {
                ProjectInfo projectInfo = allocator.getModelInfo().getProjectInfo();
                // A missing ProjectInfo counts as a non-TrustZone project, so a secured pin
                // without a secure function is then only a warning, not an error.
                boolean isTrustProject = projectInfo != null && allocator.getModelInfo().getProjectInfo().isTrustZoneProject();
                boolean hasSecureError = isTrustProject && isSecured() && !isSecureFuncSelected();
                boolean hasSecureWarning = !isTrustProject && isSecured() && !isSecureFuncSelected();
                // && binds tighter than ||, so this reads as (status inside the warning band) or
                // hasSecureWarning.
                boolean isWarningStatus = (pinSet.getStatus() > PinStatus.OK_MAX.value()) 
                        && (pinSet.getStatus() <= PinStatus.WARN_MAX.value())
                        || hasSecureWarning;
                
                // Tiers are checked from most to least severe: error, then warning, then the
                // multi-core reference icon, which appears only on pins with no problem.
                if ((pinSet.getStatus() > PinStatus.WARN_MAX.value()) || hasSecureError) {
                    return "resources/ui/error.png"; //$NON-NLS-1$
                } else if (isWarningStatus) {
                    return "resources/ui/warn.png"; //$NON-NLS-1$
                } else if (isRefPin(Adapters.adapt(PinConfigurator.getInstance(allocator), IPincfgRefSupport.class))) {
                    return "resources/ui/multi_core.png";
                }
            }
        }
        
        // Reached for pins without a PinSetting, for non-editable pins, and for editable pins that
        // match no tier.
        return null;
    }
    
    public Color getColor() {
        if (!isEditable()) {
            // Display.getCurrent() returns a display only on the SWT UI thread, so this method
            // must be called there.
            return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
        } else {
            // Any lock type other than NOLOCK takes precedence over status, so a locked pin with
            // an error still shows dark yellow.
            if (isLocked() != EnumLockType.NOLOCK) {
                return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
            } 
            else { 
                PinSetting pinSet = allocator.getPinSetting(pinNum);
                if (pinSet != null) {
                    ProjectInfo projectInfo = allocator.getModelInfo().getProjectInfo();
                    boolean isTrustProject = projectInfo != null && allocator.getModelInfo().getProjectInfo().isTrustZoneProject();
                    boolean hasSecureError = isTrustProject && isSecured() && !isSecureFuncSelected();
                    boolean hasSecureWarning = !isTrustProject && isSecured() && !isSecureFuncSelected();
                    boolean isWarningStatus = (pinSet.getStatus() > PinStatus.OK_MAX.value()) 
                            && (pinSet.getStatus() <= PinStatus.WARN_MAX.value())
                            || hasSecureWarning;
                    
                    if ((pinSet.getStatus() > PinStatus.WARN_MAX.value()) || hasSecureError) {
                        return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
                    } else if (isWarningStatus) {
                        // Warnings use a fixed RGB color rather than a system color.
                        return SWTResourceManager.getColor(255, 191, 0);
                    } 
                }
            }
        }
        // Unlocked editable pins with no status problem, or without a PinSetting, get null.
        return null;
    }

}
