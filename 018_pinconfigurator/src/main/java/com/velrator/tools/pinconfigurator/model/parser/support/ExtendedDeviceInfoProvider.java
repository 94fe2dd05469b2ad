/*
 * Derives device and package details from a parsed pin-mapping tree once, in the constructor, and
 * then serves them through plain getters. The constructor picks the first Device among the root's
 * direct children and the first Package among that device's direct children, then runs one parse
 * step per group of fields. Name, part number and family name come from the given
 * IDeviceInfoProvider when it returns a non-null value for them, otherwise from the device name. A
 * missing device or package leaves empty strings, an empty pin list, PackageType.DEFAULT and
 * MarkLocation.TOP_LEFT.
 */
package com.velrator.tools.pinconfigurator.model.parser.support;

import com.velrator.tools.pinconfigurator.api.IDeviceInfoProvider;
import com.velrator.tools.pinconfigurator.model.info.MarkLocation;
import com.velrator.tools.pinconfigurator.model.info.PackageType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Device;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumMarkerLocation;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumPackageType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Package;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PackagePin;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinMappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtendedDeviceInfoProvider implements IExtendedDeviceInfoProvider {

  /**
   * Start (inclusive) and end (exclusive) of the slice of the device name used as the device name;
   * for a name "ABCDEFGHIJ" this gives characters 3 to 6, "DEFG".
   */
  private static final int[] DEVICE_NAME_INDEX = {3, 7};

  /**
   * Same kind of slice for the family name; "ABCDEFGHIJ" gives characters 3 and 4, "DE".
   */
  private static final int[] FAMILY_NAME_INDEX = {3, 5};

  private String devName;
  private String devFamilyName;
  private String devPartNum;
  private String devId;
  private String packageId;
  private List<PackagePin> packagePins;
  private PackageType packageType;
  private String mappingFileName;
  private String mappingFileVersion;
  private MarkLocation markLocation;

  public ExtendedDeviceInfoProvider(final String mappingFileName, final PinMappings pinMappings,
      final IDeviceInfoProvider deviceInfoProvider) {
    // A null file name is stored as an empty string; pinMappings itself must not be null, since
    // getVersion is called on it directly.
    this.mappingFileName = (mappingFileName == null) ? "" : mappingFileName;
    this.mappingFileVersion = pinMappings.getVersion();
    Device device = null;
    // Only the root's direct children are searched, so a Device nested inside a Family is not
    // found here and device stays null.
    for (final Object obj : pinMappings.getFamilyOrDevice()) {
      if (obj instanceof Device) {
        device = (Device) obj;
        break;
      }
    }
    Package pkg = null;
    if (device != null) {
      for (final Object obj : device.getPackageOrComponentsOrConnections()) {
        if (obj instanceof Package) {
          pkg = (Package) obj;
          break;
        }
      }
    }

    // Each step writes only its own fields, so reordering these calls does not change the result.
    parseDeviceName(device, deviceInfoProvider);
    parseDevicePartNumber(device, deviceInfoProvider);
    parseDevId(device);
    parseFamilyName(device, deviceInfoProvider);
    parsePackageParams(pkg);
    parseMarkLocation(pkg);
  }

  @Override
  public String getDeviceName() {
    return this.devName;
  }

  @Override
  public String getDevicePartNumber() {
    return this.devPartNum;
  }

  @Override
  public String getDeviceFamilyName() {
    return this.devFamilyName;
  }

  @Override
  public String getDeviceId() {
    return this.devId;
  }

  @Override
  public String getPackageId() {
    return this.packageId;
  }

  @Override
  public MarkLocation getMarkLocation() {
    return this.markLocation;
  }

  @Override
  public List<PackagePin> getPackagePins() {
    // Never null after construction, because parsePackageParams assigns the list on every path.
    return Collections.unmodifiableList(this.packagePins);
  }

  @Override
  public PackageType getPackageType() {
    return this.packageType;
  }

  @Override
  public String getMappingFileName() {
    return this.mappingFileName;
  }

  @Override
  public String getMappingFileVersion() {
    return this.mappingFileVersion;
  }

  private void parseDeviceName(final Device device, final IDeviceInfoProvider deviceInfoProvider) {
    if (deviceInfoProvider != null && deviceInfoProvider.getDeviceName() != null) {
      this.devName = deviceInfoProvider.getDeviceName();
      return;
    }
    if (device == null) {
      this.devName = "";
    } else {
      final int nameLength = device.getName().length();
      // The second test implies the first, so the name needs at least 7 characters: "ABCDEFG"
      // gives "DEFG", while a 6-character name gives "".
      if (nameLength > DEVICE_NAME_INDEX[0] && nameLength >= DEVICE_NAME_INDEX[1]) {
        this.devName = device.getName().substring(DEVICE_NAME_INDEX[0], DEVICE_NAME_INDEX[1]);
      } else {
        this.devName = "";
      }
    }
  }

  private void parseFamilyName(final Device device, final IDeviceInfoProvider deviceInfoProvider) {
    if (deviceInfoProvider != null && deviceInfoProvider.getDeviceFamilyName() != null) {
      this.devFamilyName = deviceInfoProvider.getDeviceFamilyName();
      return;
    }
    if (device == null) {
      this.devFamilyName = "";
    } else {
      final int nameLength = device.getName().length();
      // Needs at least 5 characters: "ABCDE" gives "DE", and a 4-character name gives "".
      if (nameLength > FAMILY_NAME_INDEX[0] && nameLength >= FAMILY_NAME_INDEX[1]) {
        this.devFamilyName = device.getName().substring(FAMILY_NAME_INDEX[0], FAMILY_NAME_INDEX[1]);
      } else {
        this.devFamilyName = "";
      }
    }
  }

  private void parseDevicePartNumber(final Device device,
      final IDeviceInfoProvider deviceInfoProvider) {
    if (deviceInfoProvider != null && deviceInfoProvider.getDevicePartNumber() != null) {
      this.devPartNum = deviceInfoProvider.getDevicePartNumber();
      return;
    }
    if (device == null) {
      this.devPartNum = "";
    } else {
      // With no value from the provider, the whole device name serves as the part number.
      this.devPartNum = device.getName();
    }
  }

  /**
   * Unlike the name fields, the id is never taken from the provider.
   */
  private void parseDevId(final Device device) {
    if (device == null) {
      this.devId = "";
    } else {
      this.devId = device.getId();
    }
  }

  private void parsePackageParams(final Package pkg) {
    if (pkg == null) {
      this.packagePins = new ArrayList<>();
      this.packageId = "";
      this.packageType = PackageType.DEFAULT;
    } else {
      this.packageId = pkg.getId();
      this.packageType = parsePackageType(pkg.getType());
      if (pkg.getPinLayout() != null) {
        // This is a read-only view of the layout's live list, so later changes to that list show
        // through getPackagePins.
        this.packagePins = Collections.unmodifiableList(pkg.getPinLayout().getPin());
      } else {
        this.packagePins = new ArrayList<>();
      }
    }
  }

  /**
   * Maps the schema enum to the model enum, with DIL becoming DIP; null and any constant not
   * listed give DEFAULT.
   */
  private PackageType parsePackageType(final EnumPackageType type) {
    PackageType packageType = PackageType.DEFAULT;
    if (type == null) {
      return packageType;
    }
    switch (type) {
      case BGA:
        packageType = PackageType.BGA;
        break;
      case DIL:
        packageType = PackageType.DIP;
        break;
      case QFP:
        packageType = PackageType.QFP;
        break;
      case QFN_CUSTOM:
        packageType = PackageType.QFN_CUSTOM;
        break;
      default:
        packageType = PackageType.DEFAULT;
    }
    return packageType;
  }

  private void parseMarkLocation(final Package pkg) {
    if (pkg == null) {
      this.markLocation = MarkLocation.TOP_LEFT;
    } else {
      this.markLocation = parseMarkerType(pkg.getMarkerLocation());
    }
  }

  /**
   * Constants other than the three listed map to TOP_LEFT, the same value set when there is no
   * package.
   */
  private MarkLocation parseMarkerType(final EnumMarkerLocation marker) {
    MarkLocation markLocation;
    switch (marker) {
      case BOTTOM_LEFT:
        markLocation = MarkLocation.BOTTOM_LEFT;
        break;
      case TOP_RIGHT:
        markLocation = MarkLocation.TOP_RIGHT;
        break;
      case BOTTOM_RIGHT:
        markLocation = MarkLocation.BOTTOM_RIGHT;
        break;
      default:
        markLocation = MarkLocation.TOP_LEFT;
    }
    return markLocation;
  }

}
