/*
 * Writes the active pin configuration into a DOM node as pincfg elements, then appends reference
 * data through RefSaveStrategy. save picks the first active PinConfig and gathers candidates with
 * collectCandidates: selected CONNECTION items of PORT pins, plus non-default function settings of
 * PORT components not in disabled mode. When ISecurePinSupport supplies solution pin settings,
 * candidates that match them go to a "solution" pincfg and the rest to a pincfg with an empty
 * name. buildPincfg turns each candidate into a configSetting child and sorts the children before
 * attaching them.
 */
package com.velrator.tools.pinconfigurator.api.internal.secure;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.Interoperator;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.api.internal.ref.RefSaveStrategy;
import com.velrator.tools.pinconfigurator.api.internal.serialize.AbstractSaveStrategy;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.serialize.support.PinConfigChildComparator;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Adapters;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Secureプロジェクト用のsave実装
 *
 * 1. `solution` pincfgのsave実装 (solution pin settingsとconfigurationId/altIdが一致していたら対象)
 * 2. `RefSaveStrategy`を追加
 *
 */
public class SecureSaveStrategy extends AbstractSaveStrategy<ModelWrapper> {
  record SettingKey(String configurationId, String altId, String peripheral, boolean usedByDriver) {}

  /**
   * One selected combo item to be written as a configSetting element; peripheral stays null for
   * GPIO items and function settings, and usedByDriver marks configuration ids that the driver
   * reports as used pins.
   */
  private static final class SettingCandidate {
    private final FuncComboItem comboItem;
    private final String peripheral;
    private final boolean usedByDriver;

    SettingCandidate(FuncComboItem comboItem, String peripheral, boolean usedByDriver) {
      this.comboItem = comboItem;
      this.peripheral = peripheral;
      this.usedByDriver = usedByDriver;
    }
  }

  /**
   * save (additional pincfgを含む)
   * 準備 (非アクティブなpincfgは無視する)
   * 1. 各pinの状態を取得
   * 2. solution pin settingsに定義があるかつ、手動設定変更を行っていないもの（=自動設定のもの）はsolution pincfgとして保存
   * 3. それ以外がnormal pincfg
   * 4. Ref情報を出力
   */
  @Override
  public void save(ModelWrapper modelWrapper, Node node) {
    Document doc = getDocument(node);
    // getDocument hands back the node itself only for a Document, so this rejects a document node
    // with IllegalArgumentException; the target must be a node owned by a document, to which the
    // pincfg elements are appended.
    if (doc == node) {
      throw new IllegalArgumentException();
    }

    // Only the first active PinConfig is saved; with none, save returns without writing anything,
    // not even the Ref output.
    PinConfig activeCfg = null;
    for (PinConfig pinCfg : modelWrapper.getPinConfigSet().getPinConfigs()) {
      if (pinCfg.getActive()) {
        activeCfg = pinCfg;
        break;
      }
    }
    if (activeCfg == null) {
      return;
    }

    PinConfigurator pinConfigurator = PinConfigurator.getInstance(modelWrapper.getPinAllocator());
    ISecurePinSupport secureSupport = Adapters.adapt(pinConfigurator, ISecurePinSupport.class);
    // Keyed by configurationId with the expected altId as value, as isSolutionCandidate reads it.
    Map<String, String> solutionMap = secureSupport.getSolutionPinSettings();

    List<SettingCandidate> allCandidates = collectCandidates(activeCfg);

    // An empty map skips the split, so everything lands in one unnamed pincfg and no solution
    // element is written.
    if (!solutionMap.isEmpty()) {
      // PinSettingsが定義されている場合は、solution/normal pincfg作成処理を実施
      List<SettingCandidate> solutionCandidates = new ArrayList<>();
      List<SettingCandidate> normalCandidates = new ArrayList<>();
      for (SettingCandidate c : allCandidates) {
        // Counts as already generated only when isFirstSecureProject holds and the item is
        // explicitly configured; such an item goes to normal even when it matches the solution
        // map.
        boolean hasPinCodeGenerated = PinSecureUtil.isFirstSecureProject(modelWrapper)
            // 初回ロード時に保存する場合のみ、既にpinCode生成済みとする。
            && activeCfg.isExplicitlyConfigured(c.comboItem.getId());
        if (isSolutionCandidate(c, solutionMap) && !hasPinCodeGenerated) {
          solutionCandidates.add(c);
        } else {
          normalCandidates.add(c);
        }
      }

      // The unnamed pincfg is appended first and always, even with no children, and its active
      // attribute is "true".
      Element normal = buildPincfg(doc, "", normalCandidates);
      node.appendChild(normal);
      // The solution element is written only when it has children; its active attribute carries
      // the secure-project flag rather than a fixed "true".
      if (!solutionCandidates.isEmpty()) {
        // 「Secure Project」フラグを、solution pincfgの「active」属性に出力
        boolean isSecureProject = modelWrapper.getPinAllocator().getModelInfo().getProjectInfo().isSecureProject();
        Element solution = buildPincfg(doc, "solution", solutionCandidates, isSecureProject);
        node.appendChild(solution);
      }
    }
    else {
      // pinSettingsがない場合は全て"normal"に出力
      Element normal = buildPincfg(doc, "", allCandidates);
      node.appendChild(normal);
    }

    // Runs last, so the Ref output follows the pincfg elements among the node's children.
    new RefSaveStrategy().save(modelWrapper, node);
  }

  /**
   * Matches when the map entry for the item's configuration id equals the item's own id; with map
   * {"A" -> "x"}, item "x" of configuration "A" matches, item "y" does not, and a configuration
   * absent from the map gives null and never matches.
   */
  private boolean isSolutionCandidate(SettingCandidate c, Map<String, String> solutionMap) {
    String expectedAltId = solutionMap.get(c.comboItem.getConfiguration().getId());
    if (expectedAltId != null && expectedAltId.equals(c.comboItem.getId())) {
      return true;
    }
    return false;
  }


  private List<SettingCandidate> collectCandidates(PinConfig pinCfg) {
    List<SettingCandidate> candidateList = new ArrayList<>();
    PinfuncModelSetting setting = pinCfg.getPinfuncModelSetting();
    // Driver-used pin ids come from the Interoperator adapter of the configurator for this
    // setting's model info, and are looked up once for every candidate.
    Set<String> usedPinIds = PinConfigurator.getInstance(
        pinCfg.getPinfuncModelSetting().getFuncModelInfo())
            .getAdapter(Interoperator.class).getUsedPinIds();

    /**
     * Pin設定: PORTのCONNECTION設定（常時ロックを除く）を出力
     */
    setting.getFuncModelInfo().getComponentMap().values().stream()
    .filter(component -> component.getType() == EnumComponentType.PORT)
    .flatMap(component -> component.getPinMap().values().stream())
    .flatMap(funcPin -> funcPin.getConfMap().values().stream())
    .filter(conf -> conf.getConfigurationType() == EnumConfigurationType.CONNECTION && !conf.isLockedAlways())
    .map(setting::getcurrentSelectionItem)
    .map(Pair::getKey)
    .filter(comboItem -> comboItem.getType() != EnumAltType.NONE)
    .flatMap(comboItem -> {
      //GPIOの場合
      if (comboItem.getType() == EnumAltType.GPIO) {
        // A GPIO selection is itself the candidate; a peripheral selection is replaced by its
        // bound combo items, and the next filter keeps only those whose setting is selected.
        return Stream.of(comboItem);
      }
      //周辺が選択されている場合
      return comboItem.getBindedComboItems().stream();
    })
    .filter(comboItem -> setting.getSetting(comboItem.getId()).isSelected())
    .forEach(comboItem -> {
      // peripheralName is set only for non-GPIO items in a CONNECTION configuration whose parent
      // component has a non-empty name; otherwise it stays null and buildPincfg omits the
      // attribute.
      String configurationId = comboItem.getConfiguration().getId();
      String peripheralName = null;
      if (!EnumAltType.GPIO.equals(comboItem.getType())
          && EnumConfigurationType.CONNECTION.equals(comboItem.getConfiguration().getConfigurationType())) {
        PeripheralComponent peripheral = comboItem.getConfiguration().getPinFunction().getParent();
        if (peripheral != null && peripheral.getName() != null && !peripheral.getName().equals("")) {
          peripheralName = peripheral.getName();
        }
      }
      boolean usedByDriver = usedPinIds.contains(configurationId);

      candidateList.add(new SettingCandidate(comboItem, peripheralName, usedByDriver));
    });

    /**
     * Function設定: 無効モードでないPORTの既定値以外の設定を出力
     */
    setting.getFuncModelInfo().getComponentMap().values().stream()
        .filter(component -> component.getType() == EnumComponentType.PORT && !isDisabledMode(setting, component))
        .flatMap(component -> component.getConfigMap().values().stream())
        .map(setting::getcurrentSelectionItem)
        .map(Pair::getKey)
        .filter(comboItem -> comboItem.getType() != EnumAltType.NONE && !comboItem.isDefault())
        .forEach(comboItem -> {
          // Function settings carry no peripheral and are never marked as used by the driver.
          candidateList.add(new SettingCandidate(comboItem, null, false));
        });

    return candidateList;
  }


  /**
   * pincfg要素を作成する。isActiveは「active」属性に出力
   */
  private Element buildPincfg(Document doc, String nodeName, List<SettingCandidate> candidates, Boolean isActive) {
    // Every pincfg gets the name given by the caller, an empty symbol and an active flag, all in
    // the custom attribute namespace.
    Element root = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS, "pincfg");
    root.setAttributeNS(SerializeConst.Custom.ATTR_NS, "name", nodeName);
    root.setAttributeNS(SerializeConst.Custom.ATTR_NS, "symbol", "");
    root.setAttributeNS(SerializeConst.Custom.ATTR_NS, "active", isActive.toString());

    // Children are gathered in a list so PinConfigChildComparator can order them before
    // attachment, making the output order independent of candidate collection order.
    List<Element> children = new ArrayList<>(candidates.size());
    for (SettingCandidate c : candidates) {
      Element configSetting = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS, "configSetting");
      configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, "configurationId", c.comboItem.getConfiguration().getId());
      configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, "altId", c.comboItem.getId());
      if (c.peripheral != null && !c.peripheral.isEmpty()) {
        configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, "peripheral", c.peripheral);
      }
      if (c.usedByDriver) {
        configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, "isUsedByDriver", Boolean.TRUE.toString());
      }
      children.add(configSetting);
    }
    // configSetting要素をPinConfigChildComparatorの順に並べる。
    children.sort(new PinConfigChildComparator());
    for (Element e : children) {
      root.appendChild(e);
    }
    return root;
  }
  /**
   * Default used for unnamed pincfgs: active is always "true".
   */
  private Element buildPincfg(Document doc, String nodeName, List<SettingCandidate> candidates) {
    return buildPincfg(doc, nodeName, candidates, true);
  }
  /**
   * A component counts as disabled when any configuration whose id ends in ".gpio_mode" currently
   * selects an item named "Disabled"; a component without such a configuration is never disabled.
   */
  private boolean isDisabledMode(PinfuncModelSetting setting, PeripheralComponent component) {
    for (FuncConfiguration funcConfiguration : component.getConfigMap().values()) {
      if (funcConfiguration.getId().endsWith(".gpio_mode")) {
        Pair<FuncComboItem, FuncComboItemSetting> pair = setting.getcurrentSelectionItem(funcConfiguration);
        if ("Disabled".equals(pair.getKey().getName())) {
          return true;
        }
      }
    }
    return false;
  }
}
