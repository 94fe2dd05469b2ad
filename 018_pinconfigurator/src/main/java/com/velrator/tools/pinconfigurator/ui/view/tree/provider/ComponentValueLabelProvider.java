/*
 * Supplies the text, foreground colour and status icon for the value column of the function tree.
 * getText, getForeground and getImage each branch on the element's runtime type (FuncProperty,
 * FuncConfiguration, FuncPin, and for text also String and Pair). getText and getImage read the
 * pin configuration settings through PinConfigurator.getInstance(funcModelInfo) on every call
 * rather than keeping them. The three icons are loaded once in the constructor and shared by all
 * rows, and getImage picks among them or falls back to the superclass image.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.Set;

import javafx.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.ResourceManager;

/**
 * The Class ComponentValueLabelProvider.
 */
public class ComponentValueLabelProvider extends ColumnLabelProvider {

  /** The check image. */
  private Image checkImage = null;

  /** The error image. */
  private Image errorImage = null;
  
  /** The warning image. */
  private Image warningImage = null;
  
  /** The func model info. */
  private FuncModelInfo funcModelInfo = null;

  /**
   * Instantiates a new component value label provider.
   */
  public ComponentValueLabelProvider(final FuncModelInfo funcModelInfo) {
    super();
    this.funcModelInfo = funcModelInfo;
    // Loaded once here from the plugin's resources and then reused by getImage for every matching
    // row.
    checkImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/tick_small.png");
    errorImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/error.png");
    warningImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/warn.png");
  }

  /**
   * Gets the text.
   *
   * @param element the element
   * @return the text
   */
  @Override
  public String getText(final Object element) {
    // Starts empty so that unmatched element types and non-editable properties show a blank cell.
    String retStr = "";
    final PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
    if (element instanceof FuncProperty) {
      final FuncProperty prop = (FuncProperty) element;
      // Only editable properties show their stored setting value, looked up by the property id.
      if (prop.isEditable()) {
        retStr = funcConfigSetting.getPropertySetting(prop.getId()).getValue();
      }
    } else if (element instanceof FuncConfiguration) {
      final FuncConfiguration configuration = (FuncConfiguration) element;
      // Configurations that PinSecureUtil reports as secured generic peripherals get no text, so
      // their current selection stays hidden.
      if(!PinSecureUtil.isSecuredGenericPeripheral(configuration, funcConfigSetting.getFuncModelSetting())) {
        retStr = funcConfigSetting.getFuncModelSetting().getcurrentSelectionDisplay(configuration);
      }
    } else if (element instanceof FuncPin) {
      final FuncPin pin = (FuncPin) element;
      // A pin's configuration is found in its configuration map under the pin's own id, and the
      // cast requires that entry to be a FuncConfiguration.
      final FuncConfiguration configuration = (FuncConfiguration) pin.getConfMap().get(pin.getId());
      retStr = funcConfigSetting.getFuncModelSetting().getcurrentSelectionDisplay(configuration);
    } else if (element instanceof String) {
      retStr = element.toString();
    } else if (element instanceof Pair<?, ?>) {
      // For a Pair the cell shows its value, cast to String; the key is not used.
      retStr = (String) ((Pair<?, ?>) element).getValue();
    }
    return retStr;
  }

  /**
   * Gets the foreground.
   *
   * @param element the element
   * @return the foreground
   */
  @Override
  public Color getForeground(final Object element) {
    // A null colour leaves the viewer's default foreground, while dark yellow marks rows that
    // cannot be edited.
    final Color greyColor = null;
    final Display display = Display.getCurrent();
    if (element instanceof FuncConfiguration) {
      final FuncConfiguration configuration = (FuncConfiguration) element;
      // A configuration keeps the default colour only when it is editable and also not temporarily
      // locked, and failing either check turns it dark yellow. A pin is checked for editability
      // alone.
      return (funcModelInfo.judgeEditableConfiguration(configuration) && !funcModelInfo.isConfigurationtTempLocked(configuration))
          ? greyColor : display.getSystemColor(SWT.COLOR_DARK_YELLOW);
    } else if (element instanceof FuncPin) {
      final FuncPin pin = (FuncPin) element;
      final FuncConfiguration configuration = (FuncConfiguration) pin.getConfMap().get(pin.getId());
      return (funcModelInfo.judgeEditableConfiguration(configuration)) ? greyColor : display.getSystemColor(SWT.COLOR_DARK_YELLOW);
    }
    return greyColor;
  }

  /**
   * Gets the image.
   *
   * @param element the element
   * @return the image
   */
  @Override
  public Image getImage(final Object element) {
    // Fetched once per call and shared by every branch below.
    final PinConfigurationSetting funcConfigSetting =
        PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
    
    if (element instanceof FuncConfiguration) {
      final ISecurePinSupport securePinSupport = PinConfigurator.getInstance(funcModelInfo).getAdapter(ISecurePinSupport.class);
      final FuncConfiguration config = (FuncConfiguration)element;
      // Only configurations whose id ends with ".mode" can show the error icon, and that icon sums
      // up the pins of the whole parent component.
      if (config.getId().endsWith(".mode")) {
        // Each pin is mapped to the item currently selected for its configuration. Pins with no
        // selection and items the secure support reports as secured are dropped, and the search
        // stops at the first item whose pin problems include an incorrect or unconnected setting.
        boolean hasError = config.getParentComponent().getPinMap().values().stream()
            .map(pin -> (FuncConfiguration) pin.getConfMap().get(pin.getId()))
            .map(conf -> funcConfigSetting.getFuncModelSetting().getcurrentSelectionItem(conf))
            .filter(item -> item != null)
            .map(item -> (FuncComboItem)item.getKey())
            .filter(item -> !securePinSupport.isSecured(item.getId()))
            .anyMatch(item -> {
              final Set<EnumErrorType> problems = funcConfigSetting.getComboItemSetting(item.getId()).getPinProblems();
              if (problems.contains(EnumErrorType.INCORRECT_SETTING)
                  || problems.contains(EnumErrorType.UNCONNECTED_SETTING)) {
                return true;
              }
              return false;
            });
        if (hasError) {
          return errorImage;
        }
      }
    } else if (element instanceof FuncPin) {
      final FuncPin pin = (FuncPin) element;
      final FuncConfiguration configuration = (FuncConfiguration) pin.getConfMap().get(pin.getId());
      final FuncComboItem selectedItem = funcConfigSetting.getFuncModelSetting().getcurrentSelectionItem(configuration) == null ? null
          : (FuncComboItem) funcConfigSetting.getFuncModelSetting().getcurrentSelectionItem(configuration).getKey();

      // A pin with nothing selected gets the default image and skips every error and warning
      // check.
      if (selectedItem == null) {
        return super.getImage(element);
      }

      // The error flag starts from the selected item. It is also set when a bound item is both in
      // error and selected, while a bound item in error that is not selected does not count.
      boolean hasError = funcConfigSetting.getComboItemSetting(selectedItem.getId()).isError();

      for (final FuncComboItem item : selectedItem.getBindedComboItems()) {
        if (funcConfigSetting.getComboItemSetting(item.getId()).isError()) {
          if (funcConfigSetting.getComboItemSetting(item.getId()).isSelected()) {
            hasError = true;
            break;
          }
        }
      }

      final SecurePinSupport securePinSupport = PinConfigurator.getInstance(funcModelInfo).getAdapter(SecurePinSupport.class);
      final PinAllocator pinAllocator = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinAllocator();
      // The order of these checks decides the icon: error wins over warning, and warning wins over
      // check. Error needs both funcModelInfo.checkNonSecure to accept the item and the error
      // flag. Warning needs the item not used by a driver, its component type not PORT, and
      // isLockedOrSecured to return 1. Check is shown for any remaining item whose type is not
      // NONE.
      if (funcModelInfo.checkNonSecure(selectedItem) && hasError) {
        return errorImage;
      } else if (!securePinSupport.isUsedByDriver(selectedItem.getId())
                 && !EnumComponentType.PORT.equals(selectedItem.getConfiguration().getComponentType())
                 && PinSecureUtil.isLockedOrSecured(selectedItem.getId(), pinAllocator) == 1) {
        return warningImage;
      } else if (selectedItem.getType() != EnumAltType.NONE) {
        return checkImage;
      }
    } else if (element instanceof FuncProperty) {
      // For a property, an error in its setting wins, and a value duplicated elsewhere in the
      // settings gives a warning.
      final FuncPropertySetting setting = funcConfigSetting.getPropertySetting(((FuncProperty) element).getId());
      if (setting.isError()) {
        return errorImage;
      } else if (IdentifierValidator.isValueDuplicated(setting, funcConfigSetting)) {
        return warningImage;
      }
    }

    // Reached by other element types and by elements that matched no icon rule above.
    return super.getImage(element);
  }
}
