/*
 * Parses a pin mapping XML file once and builds model and function views from it. newInstance
 * validates the file against the bundled schema and picks a device; when that device names a super
 * device present in the file, it merges the sub device's replacements into the super device's tree
 * in place. createModelInfo then walks the parsed tree with handlers that fill pin infos,
 * references and the port format, runs a second walk for display data, chooses a device info by
 * package type and stores the pins in sorted order.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.api.IDeviceInfoProvider;
import com.velrator.tools.pinconfigurator.api.IProjectInfoProvider;
import com.velrator.tools.pinconfigurator.api.PinNameComparator;
import com.velrator.tools.pinconfigurator.model.category.PeriphCategoryInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Device;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinMappings;
import com.velrator.tools.pinconfigurator.model.parser.Parser;
import com.velrator.tools.pinconfigurator.model.parser.support.DepthFirstTraverser;
import com.velrator.tools.pinconfigurator.model.parser.support.ExtendedDeviceInfoProvider;
import com.velrator.tools.pinconfigurator.model.parser.support.IDepthFirstTraverser;
import com.velrator.tools.pinconfigurator.model.parser.support.IExtendedDeviceInfoProvider;
import com.velrator.tools.pinconfigurator.model.parser.support.NullDeviceInfoProvider;
import com.velrator.tools.pinconfigurator.model.parser.support.NullExtendedInfoProvider;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ModelInfoFactory {
    private File mappingFile;
    private PinMappings pinMappings;

    private ModelInfoFactory() {
    }

    public static ModelInfoFactory newInstance(File mappingFile) {
        ModelInfoFactory factory = new ModelInfoFactory();
        URL mapperSchemaFile = PinConfiguratorUtil.getResourceFile("/resources/schema/pinmappings.xsd");
        factory.pinMappings = Parser.parseXml(mappingFile, mapperSchemaFile, PinMappings.class);
        factory.mappingFile = mappingFile;
        // Keeps only the Device entries of the mixed family-or-device list, in document order.
        List<Device> devices = factory.pinMappings.getFamilyOrDevice().stream().filter(Device.class::isInstance).map(Device.class::cast).collect(Collectors.toList());
        Optional<Device> optional=null;
        Device device;
        // Device choice: the first default device if it is not abstract, else the first
        // non-abstract device, else the first device; with no Device at all, get(0) throws
        // IndexOutOfBoundsException.
        if((!(optional=devices.stream().filter(Device::isDefault).findFirst()).isEmpty()) && !(optional.get()).isAbstract()) {
            device = optional.get();
        } else {
            optional = devices.stream().filter((dev) -> {
                return !dev.isAbstract();
            }).findFirst();
            if (optional.isEmpty()) {
                device = devices.get(0);
            } else {
                device = optional.get();
            }
        }

        // No super device, or a super id absent from the file, returns the factory unchanged.
        if (device.getSuper() == null) {
            return factory;
        } else {
            optional = devices.stream().filter((dev) -> {
                return dev.getId().equals(device.getSuper());
            }).findAny();
            if (optional.isEmpty()) {
                return factory;
            } else {
                Device superDev = optional.get();
                // MultiPortHandler edits the super device inside pinMappings, so later traversals
                // of pinMappings see the merged tree.
                IDepthFirstTraverser traverser = new DepthFirstTraverser();
                traverser.addHandler(new MultiPortHandler(superDev, device));
                traverser.traverse(superDev);
                return factory;
            }
        }
    }

    public ModelInfo createModelInfo(IDeviceInfoProvider infoProvider, IProjectInfoProvider projectInfoProvider) {
        // Returns null when no mappings were parsed.
        if (this.pinMappings == null) {
            return null;
        } else {
            Map<String, PinInfo> pinInfoMap = new HashMap();
            // The category file is parsed again on each call and passed to the pin function
            // handler.
            URL categorySchemaFile = PinConfiguratorUtil.getResourceFile("/resources/schema/peripheralcategories.xsd");
            URL categoryFile = PinConfiguratorUtil.getResourceFile("/resources/xml/PeripheralCategories.xml");
            PeriphCategoryInfo categoryInfo = Parser.parseXml(categoryFile, categorySchemaFile, PeriphCategoryInfo.class);
            ModelInfo modelInfo = new ModelInfo();
            Device device = null;
            // Uses the first Device in document order; with none, the whole mapping tree is walked
            // instead.
            for(Object obj : this.pinMappings.getFamilyOrDevice()) {
                if (obj instanceof Device) {
                    device = (Device)obj;
                    break;
                }
            }

            Object objToTraverse = device == null ? this.pinMappings : device;
            PinFunctionHandler pinFuncHandler=new PinFunctionHandler(pinInfoMap, categoryInfo);
            PackageViewLabelHandler labelHandler=new PackageViewLabelHandler(pinInfoMap);
            PinRefHandler pinRefHandler=new PinRefHandler(modelInfo);
            PortFormatHandler portFormatHandler=new PortFormatHandler(modelInfo);
            IDepthFirstTraverser traverser;
            traverser= new DepthFirstTraverser();
            traverser.addHandler(pinFuncHandler);
            traverser.addHandler(labelHandler);
            traverser.addHandler(pinRefHandler);
            traverser.addHandler(portFormatHandler);
            traverser.traverse(objToTraverse);
            // Display data gets its own traversal, which starts only after the first pass has
            // filled pinInfoMap for every pin.
            PinFunctionDisplayHandler pinFuncDispHandler = new PinFunctionDisplayHandler(pinInfoMap);
            traverser = new DepthFirstTraverser();
            traverser.addHandler(pinFuncDispHandler);
            traverser.traverse(objToTraverse);
            IExtendedDeviceInfoProvider provider = null;
            // Without a device, a null-object provider wraps the caller's provider, which is
            // itself replaced by a null-object one when null.
            if (device == null) {
                provider = new NullExtendedInfoProvider(infoProvider == null ? new NullDeviceInfoProvider() : infoProvider);
            } else {
                provider = new ExtendedDeviceInfoProvider(this.mappingFile.getName(), this.pinMappings, infoProvider);
            }

            // Only BGA and QFN_CUSTOM get their own device info; every other package type,
            // including LGA or CSP, uses the QFP layout.
            if (PackageType.BGA.equals(provider.getPackageType())) {
                modelInfo.setDeviceInfo(new BgaDeviceInfo(provider));
            } else if (PackageType.QFN_CUSTOM.equals(provider.getPackageType())) {
                modelInfo.setDeviceInfo(new QfnCustomDeviceInfo(provider));
            } else {
                modelInfo.setDeviceInfo(new QfpDeviceInfo(provider));
            }

            if (projectInfoProvider != null) {
                modelInfo.setProjectInfo(new ProjectInfo(projectInfoProvider));
            }

            // Pins are sorted with compareLetterNumber2 and inserted in that order, so ModelInfo's
            // ordered map iterates them sorted.
            List<String> pinNums = new ArrayList(pinInfoMap.keySet());
            pinNums.sort(PinNameComparator::compareLetterNumber2);
            pinNums.forEach((pinNum) -> {
                modelInfo.putPinInfo(pinNum, pinInfoMap.get(pinNum));
            });
            return modelInfo;
        }
    }

    public FuncModelInfo createFuncInfo() {
        // Null when no mappings were parsed; otherwise built from the same, possibly merged, tree.
        return this.pinMappings == null ? null : new FuncModelInfo(this.pinMappings);
    }
}
