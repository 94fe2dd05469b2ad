/*
 * Compares the settings of an old device's models with what exists in a new device's models, and
 * writes every setting that cannot carry over into one warning log entry. logIssues first checks
 * the properties accepted by SymbolicNameMatcher against the configuration set's shared function
 * setting. It then walks each pin configuration, checking the other properties, component and
 * per-pin configurations, and commented pin numbers against that configuration's own settings. All
 * issues go into one StringBuilder, with a heading inserted per configuration and a title at the
 * front. Nothing is logged when no issue is found.
 */
package com.velrator.tools.pinconfigurator.migration;

import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.setting.ModelSetting;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class MigrationIssueReporter {

    /**
     * Supplies the current values and pin numbers being moved; newModels only answers whether the
     * matching component, property, configuration or pin exists.
     */
    private ModelWrapper oldModels;
    private ModelWrapper newModels;

    public MigrationIssueReporter(ModelWrapper oldModels, ModelWrapper newModels) {
        this.oldModels = oldModels;
        this.newModels = newModels;
    }

    /**
     * Log all the issues found during porting between two devices.
     */
    public void logIssues() {
        StringBuilder sb = new StringBuilder();

        // Properties accepted by SymbolicNameMatcher are checked once against the set-wide
        // function setting, while the per-configuration loop below checks only the properties it
        // rejects.
        oldModels.getFuncModelInfo().getComponentMap().values().stream()
                .flatMap(c -> c.getPropertyMap().values().stream()).filter(SymbolicNameMatcher::matches)
                .forEach(prop -> reportProperty(prop, oldModels.getPinConfigSet().getFuncModelSetting(), sb));

        oldModels.getPinConfigSet().getPinConfigs().forEach(pinCfg -> {
            // Records where this configuration's issues start, so the heading can be inserted in
            // front of them afterwards.
            int startLen = sb.length();
            PinfuncModelSetting pinfuncSetting = pinCfg.getPinfuncModelSetting();
            oldModels.getFuncModelInfo().getComponentMap().values().forEach(comp -> {
                comp.getPropertyMap().values().stream().filter(prop -> !SymbolicNameMatcher.matches(prop))
                        .forEach(prop -> reportProperty(prop, pinfuncSetting, sb));
                comp.getConfigMap().values().forEach(conf -> reportConfiguration(conf, pinfuncSetting, sb));
                comp.getPinMap().values().forEach(pin -> pin.getConfMap().values()
                        .forEach(conf -> reportConfiguration(conf, pinfuncSetting, sb)));
            });

            ModelSetting modelSetting = pinCfg.getPinModelSetting();
            modelSetting.getPinSettingMap().values().forEach(ps -> reportPinNumber(sb, ps));

            // The heading is added only when this configuration appended at least one issue, so
            // configurations without issues leave no trace.
            if (sb.length() > startLen) {
                sb.insert(startLen, String.format("In configuration '%s':%n", pinCfg.getName()));
            }
        });

        // An empty builder means no issue was found, and no log entry is written.
        if (sb.length() > 0) {
            String title = String.format("Issues were found while changing the device.%n");
            
            sb.insert(0, title);
            PinConfiguratorUtil.log(IStatus.WARNING, sb.toString());
        }
    }

    private void reportProperty(FuncProperty prop, PinfuncModelSetting funcSettings, StringBuilder sb) {
        // Properties that cannot be edited are skipped, as are properties with an empty value,
        // since neither holds a user setting to lose.
        if (!prop.isEditable()) {
            return;
        }

        FuncPropertySetting propSetting = funcSettings.getPropertySetting(prop.getId());

        String value = propSetting.getValue();
        if (value.isEmpty()) {
            return;
        }

        PeripheralComponent newComp = newModels.getFuncModelInfo().getComponentMap()
                .get(prop.parent().getId());
        // Passing newComp != null picks the suffix: when the component exists the property is
        // reported as not existing, and the surplus third argument is ignored by String.format;
        // when the component is missing, that third argument fills the "no module %s" placeholder.
        if (newComp == null || !newComp.getPropertyMap().containsKey(propSetting.getId())) {
            appendIssue(sb, PinFuncMigrationIssues.PROPERTY_ISSUE.formatMessage(newComp != null,prop.getName(), prop.parent().getName(),
                    prop.parent().getName()));
        }
    }

    private void reportConfiguration(FuncConfiguration conf, PinfuncModelSetting funcSettings, StringBuilder sb) {
        // Configurations that are always locked, and those whose selected item is the default,
        // carry no user choice and are not reported.
        if (conf.isLockedAlways()) {
            return;
        }

        Pair<FuncComboItem, FuncComboItemSetting> currentItem = funcSettings.getcurrentSelectionItem(conf);
        if (currentItem.getKey().isDefault()) {
            return;
        }

        PeripheralComponent comp = conf.getParentComponent();
        PeripheralComponent newComp = newModels.getFuncModelInfo().getComponentMap()
                .get(comp.getId());
        FuncConfiguration newConf = newModels.getFuncModelInfo().getConfiguration(conf.getId());

        // A missing component or configuration gives CONFIG_ISSUE. Otherwise, if the new
        // configuration lacks the selected combo item's id, SETTING_ISSUE is reported with true,
        // because the module does exist.
        if (newComp == null || newConf == null) {
            appendIssue(sb, PinFuncMigrationIssues.CONFIG_ISSUE.formatMessage(newComp != null,
                    conf.getName(), comp.getName(), comp.getName()));
        } else if (!newConf.getComboItemMap().containsKey(currentItem.getKey().getId())) {
            appendIssue(sb, PinFuncMigrationIssues.SETTING_ISSUE.formatMessage(true,
                    currentItem.getKey().getName(), conf.getName(), comp.getName()));
        }
    }

    private void reportPinNumber(StringBuilder sb, PinSetting pinSetting) {
        // Only pins that carry a comment are checked, since the comment is what migration has to
        // move.
        if (!pinSetting.getComments().isEmpty()) {
            String pinNum = pinSetting.getPinNum();
            // The old pin number is turned into its ref through the old allocator, then the ref
            // into the new device's pin numbers, following the same route MigrationLoadStrategy
            // uses.
            String ref = oldModels.getPinAllocator().getModelInfo().getRef(pinNum);
            List<String> newPinNums = newModels.getPinAllocator().getModelInfo().getPinNum(ref);
            PinInfo info = newModels.getPinAllocator().getPinInfo(pinNum);
            
            // Reported when the ref does not map to exactly one new pin and the list also lacks
            // the same pin number; for example, an empty list for pin "A1" is reported. info !=
            // null chooses between porting to the same package pin and discarding the comment.
            if (newPinNums.size() != 1 && !newPinNums.contains(pinNum)) {
                appendIssue(sb, PinNumMigrationIssues.PINNUM_ISSUE.formatMessage(info != null, pinNum));
            }
        }
    }

    /**
     * Each issue becomes one line, indented with "  - " and ended by the platform line separator.
     */
    private void appendIssue(StringBuilder sb, String issue) {
        sb.append("  - ");
        sb.append(issue);
        sb.append(System.lineSeparator());
    }
}
