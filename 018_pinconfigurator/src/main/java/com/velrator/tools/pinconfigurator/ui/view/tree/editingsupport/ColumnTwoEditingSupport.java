/*
 * Supplies JFace cell editing for the tree's second column (index 1) and chooses the editor by row
 * type: property rows get a text editor, configuration and pin rows get a read-only auto-dropping
 * combo. getValue and setValue translate between the model and the editors. Text goes to the
 * property setting, while combo indices are mapped back to real combo items and applied through
 * ConfigurationSetBuilder. After each write setValue runs model listeners, posts a pin update
 * event and notifies dirty and error state. The text editor validates symbolic names while typing
 * and shows error or duplicate tooltips, and a left click on a pin's cell opens its mode combo
 * while the mode is still at its default.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.editingsupport;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.RotationSets;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.common.IdentifierToolTip;
import com.velrator.tools.pinconfigurator.ui.common.IdentifierToolTipInfo;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class ColumnTwoEditingSupport extends EditingSupport {

  /**
   * Horizontal pixel offset of a tooltip from the cell's left edge.
   */
  private static final int X_SHIFT = 16;

  private final TreeViewer viewer;

  /**
   * One instance serves every configuration and pin row; getCellEditor refills its items before
   * each use.
   */
  private AutoDropComboBoxCellEditor cbeditor;

  private TextCellEditor ctxteditor;

  /**
   * Placeholder item list so the combo can be built before any row is known.
   */
  private String[] dummyItems = {""};

  private FuncModelInfo funcModelInfo = null;

  /**
   * コンストラクタ
   * 
   * @param viewer TreeViewer
   */
  public ColumnTwoEditingSupport(TreeViewer viewer, FuncModelInfo funcModelInfo) {
    super(viewer);
    this.viewer = viewer;
    this.funcModelInfo = funcModelInfo;
    cbeditor = new AutoDropComboBoxCellEditor((Composite) viewer.getControl(), dummyItems, SWT.READ_ONLY);

    ctxteditor = new TextCellEditor((Composite) viewer.getControl());

    IdentifierToolTip errorToolTip = new IdentifierToolTip(viewer.getTree(), SWT.ICON_ERROR);
    IdentifierToolTip warningToolTip = new IdentifierToolTip(viewer.getTree(), SWT.ICON_WARNING);

    ctxteditor.addListener(new ICellEditorListener() {
      @Override
      public void editorValueChanged(boolean oldValidState, boolean newValidState) {
        // The edited row is read from the tree selection and cast to FuncProperty; with no
        // selection nothing is checked.
        TreeItem[] items = viewer.getTree().getSelection();
        if (items.length == 0) {
          return;
        }
        String id = ((FuncProperty) (items[0].getData())).getId();
        String value = ctxteditor.getValue().toString();
        PinConfigurationSetting configSetting =
            PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
        // An invalid symbolic name takes priority: the error tip shows and the warning hides. A
        // valid or skipped name that is already used elsewhere shows only the warning; otherwise
        // both tips hide.
        if (!(IdentifierValidator.skipSymbolicName(funcModelInfo))
            && !IdentifierValidator.validateSymbolicName(id, value)) {
          warningToolTip.hide();
          showToolTip(errorToolTip, IdentifierToolTip.INFO_INVALID);
        } else {
          if (!IdentifierValidator.isValueDuplicated(id, value, configSetting)) {
            hideToolTips();
          } else {
            errorToolTip.hide();
            showToolTip(warningToolTip, IdentifierToolTip.INFO_DUPLICATE);
          }
        }
      }

      // Tooltips are hidden whether the edit is cancelled or applied.
      public void cancelEditor() {
        hideToolTips();
      }

      public void applyEditorValue() {
        hideToolTips();
      }

      /**
       * Parameterに対応する入力ツールチップを表示します.
       * 
       * @param toolTip IdentifierToolTip
       * @param info IdentifierToolTipInfo
       */
      private void showToolTip(IdentifierToolTip toolTip, IdentifierToolTipInfo info) {
        TreeItem[] items = viewer.getTree().getSelection();
        if (items.length == 0) {
          return;
        }
        // The tip sits just below the column 1 cell, shifted right by X_SHIFT; for example a cell
        // at x=120, y=40 with height 18 puts it at (136, 58).
        final Rectangle bounds = items[0].getBounds(1);
        toolTip.setLocation(new Point(bounds.x + X_SHIFT, bounds.y + bounds.height));
        toolTip.show(info);
      }

      private void hideToolTips() {
        errorToolTip.hide();
        warningToolTip.hide();
      }
    });

    // Lets a single left click on a pin's second-column cell open the combo of its mode
    // configuration directly.
    viewer.getTree().addListener(SWT.MouseUp, event -> {
      if (event.button != 1) {
        return;
      }
      Point coords = new Point(event.x, event.y);
      TreeItem item = viewer.getTree().getItem(coords);
      if ((item != null) && (item.getData() instanceof FuncPin) && item.getBounds(1).contains(coords)) {
        Object element = item.getData();
        // FuncPinの場合、xxx.modeを対象にする
        for (FuncConfiguration funCfg : ((FuncPin) element).getParent().getConfigMap().values()) {
          if (funCfg.getId().endsWith(".mode")) {
            element = funCfg;
          }
        }

        PinConfigurationSetting configSetting =
            PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
        PinfuncModelSetting pinfuncModelSetting =
            configSetting.getPinConfig(configSetting.getSelectedPinConfig().getName()).getPinfuncModelSetting();
        if (element instanceof FuncConfiguration) {
          FuncConfiguration funcConfiguration = (FuncConfiguration) element;
          // The editor is opened only while the mode's current selection equals the
          // configuration's default item.
          if (pinfuncModelSetting.getcurrentSelectionItem(funcConfiguration).getKey().getId()
              .equals(funcConfiguration.getDefaultItem().getId())) {
            viewer.editElement(((Object) funcConfiguration), 1);
          }
        }
      }
    });
  }

  /**
   * 該当するセルが編集できるかを調べる.
   * 
   * @param element
   *          編集対象要素。TreeViewerの各行の要素。Treeであればツリーのrootや各ノードなど。
   * @return true 編集できる場合。 false: 編集できない場合。
   * @see
   * org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object)
   */
  @Override
  public boolean canEdit(Object element) {
    // 各entryの編集可否とロック状態をセット
    boolean editable = true;
    // Configurations are also blocked while temporarily locked; pins check only whether their own
    // configuration is editable, and elements of any other type stay editable.
    if (element instanceof FuncProperty) {
      editable = ((FuncProperty) element).isEditable();
    } else if (element instanceof FuncConfiguration) {
      final FuncConfiguration configuration = (FuncConfiguration) element;
      editable = (funcModelInfo.judgeEditableConfiguration(configuration)
          && !funcModelInfo.isConfigurationtTempLocked(configuration));
    } else if (element instanceof FuncPin) {
      final FuncPin pin = (FuncPin) element;
      final FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
      editable = funcModelInfo.judgeEditableConfiguration(configuration);
    }
    return editable;
  }

  /**
   * 各行の第２列のセルエディタを取得.
   * 
   * @param element
   *          編集対象要素。TreeViewerの各行の要素。Treeであればツリーのrootや各ノードなど。
   * @return セル上に表示するcelleditor。
   * @see org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.Object)
   */
  @Override
  public CellEditor getCellEditor(Object element) {
    CellEditor editor = null;
    // Only symbolic-name properties and ids containing "comment" get the text editor; other
    // properties get null, which JFace treats as no editor for that cell.
    if (element instanceof FuncProperty) {
      final FuncProperty property = (FuncProperty) element;

      if (SymbolicNameMatcher.matches(property) || property.getId().contains("comment")) {
        editor = ctxteditor;
      }

    } else if (element instanceof FuncConfiguration) {
      final FuncConfiguration configuration = (FuncConfiguration) element;
      // Items must be refreshed here because the single combo editor serves every row.
      setComboEditorItems(configuration);
      editor = cbeditor;
    } else if (element instanceof FuncPin) {
      final FuncPin pin = (FuncPin) element;
      FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
      setComboEditorItems(configuration);
      editor = cbeditor;
    }
    return editor;
  }

  /**
   * 各行の第２列の値を取得.
   * 
   * @param element
   *          編集対象要素。TreeViewerの各行の要素。Treeであればツリーのrootや各ノードなど。
   * @return 値。
   */
  @Override
  public Object getValue(Object element) {
    if (element instanceof FuncProperty) {

      final FuncProperty property = (FuncProperty) element;

      PinConfigurationSetting funcConfigSetting =
          PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
      // Property values are read from the selected pin configuration set, not from the
      // FuncProperty itself.
      return funcConfigSetting.getPropertySetting(property.getId()).getValue();

    } else if (element instanceof FuncConfiguration) {
      final FuncConfiguration configuration = (FuncConfiguration) element;
      // Combo rows return an index into the list built by setComboEditorItems; setValue maps it
      // back with getTrueSelectedItem.
      return funcModelInfo.getSelectedIndexForUI(configuration);
    } else if (element instanceof FuncPin) {
      final FuncPin pin = (FuncPin) element;
      FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
      return funcModelInfo.getSelectedIndexForUI(configuration);
    }
    // Elements of other types show an empty value.
    return "";
  }

  /**
   * 各行の第２列の値をセットする。
   * 
   * @param element
   *          編集対象要素。TreeViewerの各行の要素。Treeであればツリーのrootや各ノードなど。
   * @param value
   *          設定値。
   * @see
   * org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object,
   * java.lang.Object)
   */
  @Override
  public void setValue(Object element, Object value) {
    boolean skipSymbolicValidate = IdentifierValidator.skipSymbolicName(funcModelInfo);
    // Stays true except when a property's text is unchanged, which suppresses the rotation reset
    // and the dirty and error notifications.
    boolean setDirty = true;
    PinConfigurationSetting funcConfigSetting =
        PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();

    Set<String> needToUpdatePins = null;
    if (element instanceof FuncProperty) {

      final FuncProperty property = (FuncProperty) element;
      FuncPropertySetting propertySetting = funcConfigSetting.getPropertySetting(property.getId());

      String text = value.toString();

      // Unchanged text is a no-op edit: the setting is not touched and no pins are queued.
      if (!propertySetting.getValue().equals(text)) {
        propertySetting.setValue(text);
        // The error flag is recomputed from the new value unless symbolic-name validation is
        // skipped for this model.
        propertySetting
            .setError(!(skipSymbolicValidate) && !IdentifierValidator.validateSymbolicName(propertySetting));
        viewer.update(element, null);
        // Every pin of the property's parent is queued for the update event.
        needToUpdatePins = new HashSet<>();
        for (FuncPin funcPin : property.parent().getPinMap().values()) {
          needToUpdatePins.addAll(funcModelInfo.getAllPinNums(funcPin));
        }
      } else {
        setDirty = false;
      }
    } else if (element instanceof FuncConfiguration) {

      final FuncConfiguration configuration = (FuncConfiguration) element;
      PinConfig currentPinCfg = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet()
          .getSelectedPinConfig();

      // The value is either a combo item or a combo index; both paths apply it with
      // ConfigurationSetBuilder, whose doSetting result is the set of pin numbers to refresh.
      if (value instanceof FuncComboItem) {
        FuncComboItem comboItem = (FuncComboItem) value;
        needToUpdatePins = new ConfigurationSetBuilder(currentPinCfg).setConfiguration(configuration)
            .setComboItem(comboItem).build().doSetting();

      } else if (value instanceof Integer) {
        // The combo reports an index, and getTrueSelectedItem converts it into the combo item to
        // apply.
        FuncComboItem realSelectedItem = funcModelInfo.getTrueSelectedItem(Integer.parseInt(value.toString()), configuration);
        needToUpdatePins = new ConfigurationSetBuilder(currentPinCfg).setConfiguration(configuration)
            .setComboItem(realSelectedItem).build().doSetting();
      }

    } else if (element instanceof FuncPin) {
      // Pin rows apply the change to the pin's own configuration, just as the configuration branch
      // does.
      final FuncPin pin = (FuncPin) element;
      FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
      PinConfig currentPinCfg = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet()
          .getSelectedPinConfig();

      if (value instanceof FuncComboItem) {
        FuncComboItem comboItem = (FuncComboItem) value;
        needToUpdatePins = new ConfigurationSetBuilder(currentPinCfg).setConfiguration(configuration)
            .setComboItem(comboItem).build().doSetting();

      } else if (value instanceof Integer) {
        FuncComboItem realSelectedItem =
            funcModelInfo.getTrueSelectedItem(Integer.parseInt(value.toString()), configuration);
        needToUpdatePins = new ConfigurationSetBuilder(currentPinCfg).setConfiguration(configuration)
            .setComboItem(realSelectedItem).build().doSetting();
      }
    }

    // Listeners run on every call, even when nothing changed.
    funcModelInfo.runAllListeners();

    // No event is posted when nothing was queued, for example after an unchanged property or a
    // value of another type.
    if ((needToUpdatePins != null) && !needToUpdatePins.isEmpty()) {
      PinUpdateEvent.postEvent(PinConfigurator.getInstance(funcModelInfo), needToUpdatePins);
    }

    // Rotation sets are reset only after combo selections, never after property text edits.
    if (!(element instanceof FuncProperty) && setDirty) {
      funcConfigSetting.rotationSets().values().forEach(RotationSets::reset);
    }

    if (setDirty) {
      PinConfigurator pincfg = PinConfigurator.getInstance(funcModelInfo);
      pincfg.notifyDirty();
      pincfg.notifyErrorChanged();
    }

    // Keeps the edited row expanded so its child rows stay visible after the refresh.
    viewer.setExpandedState(element, true);
  }

  /**
   * コンボボックスの選択項目を設定する。
   * 
   * @param configuration
   *          設定対象のFuncConfiguration
   */
  @SuppressWarnings("restriction")
  private void setComboEditorItems(FuncConfiguration configuration) {
    List<String> comboItemNames = new LinkedList<>();
    List<FuncComboItem> displayComboItems = funcModelInfo.getDisplayComboItemList(configuration);
    PinConfigurationSetting funcConfigSetting =
        PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();

    displayComboItems.forEach(comboItem -> {
      // An item counts as faulty if its own setting is in error or if any bound item that is
      // selected is in error.
      boolean hasError = funcConfigSetting.getComboItemSetting(comboItem.getId()).isError();

      // 選択中の連結ComboItemにErrorがある場合もErrorとして扱う
      for (FuncComboItem item : comboItem.getBindedComboItems()) {
        if (funcConfigSetting.getComboItemSetting(item.getId()).isError()
            && funcConfigSetting.getComboItemSetting(item.getId()).isSelected()) {
          hasError = true;
          break;
        }
      }
      IPincfgRefSupport pincfgRefSupport =
          Adapters.adapt(PinConfigurator.getInstance(funcModelInfo), IPincfgRefSupport.class);

      // The "* " prefix marks items that are not secure and faulty, or that the ref support
      // reports as references; for example a faulty non-secure item named TX0 is listed as "*
      // TX0".
      if ((funcModelInfo.checkNotSecure(comboItem) && hasError) || pincfgRefSupport.isRef(comboItem)) {
        comboItemNames.add("* " + comboItem.getName());
      } else {
        comboItemNames.add(comboItem.getName());
      }
    });

    // The names keep the order of getDisplayComboItemList.
    cbeditor.setItems(comboItemNames.toArray(new String[0]));
  }

}
