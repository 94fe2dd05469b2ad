/*
 * Exercises the pin model below the facade, on the VX100 mapping or on small mapping, legacy,
 * secure and C files written into a per-test directory. Each test builds an instance through the
 * facade under a fresh key, then drives internal classes such as the allocator, serializers,
 * configuration manager and configurer, and reads selections back through selected. Built keys are
 * collected and removed after each test; the one test that installs a UI factory restores the
 * default itself.
 */
package com.velrator.tools.pinconfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.pinconfigurator.api.ILegacyPinConfigInfo;
import com.velrator.tools.pinconfigurator.api.PinConfiguratorFacade;
import com.velrator.tools.pinconfigurator.api.PinLegacySupport;
import com.velrator.tools.pinconfigurator.api.internal.NullUIServiceFactory;
import com.velrator.tools.pinconfigurator.api.internal.PinConfigurationManager;
import com.velrator.tools.pinconfigurator.api.internal.PinConfigurer;
import com.velrator.tools.pinconfigurator.api.internal.PinConfigurer.ConfigResult;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecureLoadStrategy;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecureType;
import com.velrator.tools.pinconfigurator.internal.scripting.GenericPinConfiguration;
import com.velrator.tools.pinconfigurator.model.info.ModelInfoFactory;
import com.velrator.tools.pinconfigurator.model.serialize.PinSerializer;
import com.velrator.tools.pinconfigurator.model.serialize.support.PinDataParser;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.util.DOMUtil;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Mapping files, stored, legacy and exported settings, C sources, pin functions and problems on the made-up
 * device VX100.
 */
class PinModelTest {

    /**
     * JUnit creates a new directory for each test, so equal file names in different tests never
     * collide.
     */
    @TempDir
    Path dir;

    private final List<Object> keys = new ArrayList<>();

    @AfterEach
    void tearDown() {
        // Unlike the facade test, this does not reset the UI service factory;
        // secureSettingsLoadedLaterAreAppliedAlsoAfterAMigration does that in its own finally
        // block.
        keys.forEach(PinConfiguratorFacade::removeInstance);
    }

    /**
     * Null nodes load the device defaults and no secure settings; build's boolean result is not
     * checked here, so a failing build is only noticed by later assertions.
     */
    private PinConfigurator build(Node saved, Node secure) {
        Object key = new Object();
        PinConfiguratorFacade.buildPinConfigurator().mapTo(key).parsing(PinConfiguratorFacadeTest.VX100)
                .loadConfiguration(saved).loadSecureConfiguration(secure).build();
        keys.add(key);
        return PinConfigurator.getInstance(key);
    }

    private static String selected(PinConfigurator pincfg, String configurationId) {
        // Reads from the currently selected pin configuration the id of the current selection item
        // for the configuration with this id; for example, p100 after sci0.txd goes to p100 gives
        // p100.sci0.txd.
        var setting = pincfg.getModelWrapper().getPinConfigSet().getFuncModelSetting();
        return setting.getcurrentSelectionItem(pincfg.getPinFunctionModel().getConfiguration(configurationId)).getKey().getId();
    }

    private File write(String name, String text) throws Exception {
        // Files.writeString creates or replaces the file and returns its path.
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    private static Element parse(File file) {
        // Assumes the file parses: getDocument returns null on failure, and the call on it would
        // then throw.
        return DOMUtil.getDocument(file).getDocumentElement();
    }

    @Test
    void subDeviceReplacesTheAltsOfItsSuperDevice() throws Exception {
        // The abstract base device offers p000.none and p000.gpio; the default sub device names
        // base as super and redefines configuration p000 with a single alt.
        File mapping = write("family.xml", """
                <pinMappings version="1">
                  <device id="base" name="BASE" abstract="true">
                    <components><component type="port" id="p000" name="P000"><pins><pin id="p000" name="P000">
                      <configurations><configuration id="p000" name="P000" type="connection">
                        <alt id="p000.none" name="Disabled" type="none" default="true"/><alt id="p000.gpio" name="P000" type="gpio"/>
                      </configuration></configurations></pin></pins></component></components>
                  </device>
                  <device id="sub" name="SUB" super="base" default="true">
                    <components><component type="port" id="p000" name="P000"><pins><pin id="p000" name="P000">
                      <configurations><configuration id="p000" name="P000" type="connection">
                        <alt id="p000.gpio@p000.io" name="IO0"/>
                      </configuration></configurations></pin></pins></component></components>
                  </device>
                </pinMappings>""");
        var funcModel = ModelInfoFactory.newInstance(mapping).createFuncInfo();
        assertNull(funcModel.getComboItem("p000.gpio"));
        assertEquals("IO0", funcModel.getComboItem("p000.io").getName());
    }

    @Test
    void legacySettingsBecomeAPinConfiguration() throws Exception {
        // A legacy, namespaced settings file selecting sci0.txd on p100 from both sides, for
        // device VX100 in package LQFP16.
        File legacy = write("old.pincfg", """
                <v1:pinSettings xmlns:v1="http://www.tasking.com/schema/pinsettings/v1.1">
                  <v1:pinMappingsRef version="1.0" file=""/>
                  <v1:deviceSetting id="VX100" pattern=""><v1:packageSetting id="LQFP16"/></v1:deviceSetting>
                  <v1:componentSetting>
                    <v1:configSetting configurationId="p100" altId="p100.sci0.txd"><v1:connectionSetting altId="sci0.txd.p100"/></v1:configSetting>
                  </v1:componentSetting>
                </v1:pinSettings>""");
        Document doc = DOMUtil.newDocument();
        Element owner = (Element) doc.appendChild(doc.createElement("raPinConfiguration"));
        // Supplies the name, active state and symbol that the converted configuration takes; only
        // the symbol is checked below.
        ILegacyPinConfigInfo info = new ILegacyPinConfigInfo() {
            public String getName() { return "old"; }
            public boolean isActive() { return true; }
            public String getSymbol() { return "g_old"; }
        };
        // The converted node is created in doc, so it can be appended to owner without importing
        // it.
        Node pincfg = PinLegacySupport.toNewConfiguration(legacy, doc, info);
        assertEquals("configSetting", pincfg.getFirstChild().getNodeName());
        assertNull(pincfg.getFirstChild().getNamespaceURI());
        owner.appendChild(pincfg);

        // owner now holds the converted pincfg as a saved configuration, loaded under the name
        // old.
        PinConfigurator pincfgOld = build(owner, null);
        assertEquals("p100.sci0.txd", selected(pincfgOld, "p100"));
        assertEquals("g_old", pincfgOld.getModelWrapper().getPinConfigSet().getPinConfig("old").getSymbol());
        // A file already in the new pincfg form is not legacy input and converts to null.
        assertNull(PinLegacySupport.toNewConfiguration(write("new.pincfg", "<pincfg name=\"x\"/>"), doc, info));
    }

    @Test
    void importsPinsFromGeneratedCSource() throws Exception {
        // Three entries: P101 as SCI0 peripheral, P002 as input, and port 07 pin 00, which the
        // VX100 mapping does not match.
        File source = write("pin_data.c", """
                const ioport_pin_cfg_t g_bsp_pin_cfg_data[] = {
                    { .pin = BSP_IO_PORT_01_PIN_01, .pin_cfg = ((uint32_t) IOPORT_CFG_PERIPHERAL_PIN | (uint32_t) IOPORT_PERIPHERAL_SCI0) },
                    { .pin = BSP_IO_PORT_00_PIN_02, .pin_cfg = ((uint32_t) IOPORT_CFG_PORT_DIRECTION_INPUT) },
                    { .pin = BSP_IO_PORT_07_PIN_00, .pin_cfg = ((uint32_t) IOPORT_CFG_PORT_DIRECTION_INPUT) },
                };
                """);
        PinConfigurator pincfg = build(null, null);
        // load returns the pin numbers that took a setting under successSet and the unmatched pin
        // macros under failureSet: P101 is pin 8, P002 is pin 3, and BSP_IO_PORT_07_PIN_00 fails.
        Map<String, Set<String>> result = PinSerializer.load(PinDataParser.parseCCode(source.getPath()), pincfg.getModelWrapper());
        assertEquals(Set.of("3", "8"), result.get("successSet"));
        assertEquals(Set.of("BSP_IO_PORT_07_PIN_00"), result.get("failureSet"));
        // The imported settings form a pin configuration named pin_data after the source file, in
        // which p101 is set to its sci0.rxd function.
        var pinData = pincfg.getModelWrapper().getPinConfigSet().getPinConfig("pin_data").getPinfuncModelSetting();
        assertEquals("p101.sci0.rxd", pinData.getcurrentSelectionItem(pincfg.getPinFunctionModel().getConfiguration("p101")).getKey().getId());
    }

    @Test
    void secureAndReferenceSettingsAreLoadedFromTheSecureNode() throws Exception {
        // One secure pincfg marks p100.sci0.txd as secured and used by a driver; the pincfgRef
        // carries another core's settings and its core name.
        Element secureNode = parse(write("secure.xml", """
                <raPinConfiguration>
                  <pincfg name="secure" symbol="" active="true">
                    <configSetting configurationId="p100" altId="p100.sci0.txd" isUsedByDriver="true"/>
                  </pincfg>
                  <pincfgRef name="linux" coreName="core0"><configSetting configurationId="p101" altId="p101.iic0.sda"/></pincfgRef>
                </raPinConfiguration>"""));
        PinConfigurator pincfg = build(null, secureNode);
        ISecurePinSupport secure = pincfg.getAdapter(ISecurePinSupport.class);
        // The instance itself is NON_SECURE; the secure node only lists which alts are secured.
        assertEquals(SecureType.NON_SECURE, secure.getSecurity());
        assertTrue(secure.isSecured("p100.sci0.txd"));
        assertTrue(secure.isUsedByDriver("p100.sci0.txd"));
        IPincfgRefSupport ref = pincfg.getAdapter(IPincfgRefSupport.class);
        // Reference settings map configuration id to alt id, here p101 to p101.iic0.sda.
        assertEquals(Map.of("p101", "p101.iic0.sda"), ref.getPincfgRefSettings());
        assertEquals("core0", ref.getCoreName());

        // a pincfg without its required name fails the schema and is not taken as secure settings
        PinConfigurator invalid = build(null, parse(write("bad.xml", "<r><pincfg><configSetting configurationId=\"p100\" altId=\"p100.gpio\"/></pincfg></r>")));
        assertTrue(invalid.getAdapter(ISecurePinSupport.class).getSecurePinSettings().isEmpty());
    }

    @Test
    void secureSettingsLoadedLaterAreAppliedAlsoAfterAMigration() throws Exception {
        // a UI scheduler that runs the secure pin updates at once
        PinConfigurator.setUIServiceFactory(new NullUIServiceFactory() {
            @Override
            public Consumer<Runnable> getUIScheduler() {
                return Runnable::run;
            }
        });
        try {
            // Starts with an empty secure pincfg, so no pin is secured at build time.
            Object key = build(null, secureNode("")).getKey();
            // Loading into an already built instance applies p100.sci0.txd to its selection.
            new SecureLoadStrategy().load(secureNode("<configSetting configurationId=\"p100\" altId=\"p100.sci0.txd\"/>"),
                    PinConfigurator.getInstance(key).getAdapter(SecurePinSupport.class));
            assertEquals("p100.sci0.txd", selected(PinConfigurator.getInstance(key), "p100"));

            // Migration replaces the instance under the key, so the second load fetches the new
            // instance's SecurePinSupport through getInstance again.
            PinConfiguratorFacade.getPinMigrator(key).parsing(PinConfiguratorFacadeTest.VX100).migrate();
            new SecureLoadStrategy().load(secureNode("<configSetting configurationId=\"p101\" altId=\"p101.iic0.sda\"/>"),
                    PinConfigurator.getInstance(key).getAdapter(SecurePinSupport.class));
            assertEquals("p101.iic0.sda", selected(PinConfigurator.getInstance(key), "p101"));
        } finally {
            // Restores the default factory even when an assertion fails, since tearDown does not.
            PinConfigurator.setUIServiceFactory(new NullUIServiceFactory());
        }
    }

    private Element secureNode(String settings) throws Exception {
        // Names the file by the settings' length; the two non-empty settings have equal length and
        // share a name, which works because writeString replaces the file and it is parsed at
        // once.
        return parse(write("secure" + settings.length() + ".xml",
                "<raPinConfiguration><pincfg name=\"secure\" symbol=\"\" active=\"true\">" + settings + "</pincfg></raPinConfiguration>"));
    }

    @Test
    void aPinUsedTwiceIsAConflict() throws Exception {
        PinConfigurator pincfg = build(null, null);
        var scripting = (GenericPinConfiguration) PinConfiguratorFacade.getPinScriptingProvider(pincfg.getKey()).getPinConfigurations()[0];
        // sci0.txd takes p100 first, then iic0.scl is put on the same pin, pin 7.
        scripting.getComponent("sci0").getPin("sci0.txd").setValue("sci0.txd.p100");
        scripting.getComponent("iic0").getPin("iic0.scl").setValue("iic0.scl.p100");

        var settings = pincfg.getModelWrapper().getPinConfigSet();
        // Only the later assignment carries the conflict; the first one has no problems.
        assertTrue(settings.getComboItemSetting("iic0.scl.p100").getPinProblems().contains(EnumErrorType.PIN_CONFLICT));
        assertTrue(settings.getComboItemSetting("sci0.txd.p100").getPinProblems().isEmpty());
        // The message names the pin number and both functions: pin 7, IIC0.SCL0 as the newcomer
        // and SCI0.TXD0 as the holder.
        String message = EnumErrorType.PIN_CONFLICT.formattedMessage(null,
                pincfg.getPinFunctionModel().getConfiguration("iic0.scl"), settings.getFuncModelSetting());
        assertEquals("Pin 7 of IIC0.SCL0 is already used by SCI0.TXD0", message);
        // getEnumErrorType maps an origin message back to its enum constant.
        assertEquals(EnumErrorType.PIN_CONFLICT, EnumErrorType.getEnumErrorType(EnumErrorType.PIN_CONFLICT.originMessage()));
    }

    @Test
    void gpioChosenForAPortPinSetsItsModeAndIsSaved() throws Exception {
        PinConfigurator pincfg = build(null, null);
        var allocator = pincfg.getAllocator();
        var pinCfg = pincfg.getModelWrapper().getPinConfigSet().getSelectedPinConfig();
        // as the pin list does it: pin 1 gets its first function, the port P000 itself (GPIO), and pin 3 too
        for (String pin : List.of("1", "3")) {
            // Index 0 is the pin's first function, its own port, e.g. p000 for pin 1.
            String gpio = allocator.getPinInfo(pin).getPinFuns().get(0).getId();
            // releaseAndAllocateFunc frees what the pin held and allocates the given function, and
            // PinsUpdateForPinFunction applies that change to the selected pin configuration.
            new PinsUpdateForPinFunction(allocator.releaseAndAllocateFunc(pin, gpio), pinCfg).doUpdate();
        }
        assertEquals("p000.gpio", selected(pincfg, "p000"));
        // Choosing GPIO also sets the port's companion gpio_mode configuration, here to input.
        assertEquals("p000.gpio_mode.input", selected(pincfg, "p000.gpio_mode"));
        assertEquals(Set.of("p000"), allocator.getPinSetting("1").getAllocatedFuncsIds());
        // not assigned any more: the port and its mode are disabled again
        new PinsUpdateForPinFunction(allocator.releaseAndAllocateFunc("3", null), pinCfg).doUpdate();
        assertEquals("p002.none", selected(pincfg, "p002"));
        assertEquals("p002.gpio_mode.disabled", selected(pincfg, "p002.gpio_mode"));

        Document doc = DOMUtil.newDocument();
        Element saved = (Element) doc.appendChild(doc.createElement("raPinConfiguration"));
        // Saving and rebuilding from the same element, with no file in between, keeps both the
        // p000 selection and pin 1's allocation.
        PinConfiguratorFacade.doSave(pincfg.getKey(), saved);
        PinConfigurator reopened = build(saved, null);
        assertEquals("p000.gpio", selected(reopened, "p000"));
        assertEquals(Set.of("p000"), reopened.getAllocator().getPinSetting("1").getAllocatedFuncsIds());
    }

    @Test
    void exportWritesOnlyTheChosenConfigurations() throws Exception {
        PinConfigurator pincfg = build(null, null);
        // The manager works on the instance found by key; add followed by select makes second the
        // current configuration.
        PinConfigurationManager manager = new PinConfigurationManager(pincfg.getKey());
        manager.add("second");
        manager.select("second");
        var scripting = PinConfiguratorFacade.getPinScriptingProvider(pincfg.getKey());
        ((GenericPinConfiguration) scripting.getPinConfigurations()[1]).getComponent("sci0").getPin("sci0.txd").setValue("sci0.txd.p100");

        // The legacy .pincfg export writes the port side of the sci0 setting as p100.sci0.txd.
        String legacy = manager.export(List.of("second"), ".pincfg", false, false);
        assertTrue(legacy.contains("altId=\"p100.sci0.txd\""), legacy);
        String xml = manager.export(List.of("second"), ".xml", false, false);
        // The .xml export holds only the named configuration, not the default VX100A16.
        assertTrue(xml.contains("name=\"second\"") && !xml.contains("VX100A16"), xml);
        assertTrue(manager.export(List.of("VX100A16"), ".xml", false, false).contains("name=\"VX100A16\""));
        // An unknown configuration name throws IllegalArgumentException instead of exporting
        // nothing.
        assertThrows(IllegalArgumentException.class, () -> manager.export(List.of("none such"), ".xml", false, false));
    }

    @Test
    void configurerSetsAPeripheralModeByDisplayNamesAndExportsIt() throws Exception {
        PinConfigurator pincfg = build(null, null);
        PinConfigurer configurer = new PinConfigurer(pincfg.getKey());
        configurer.prepare();
        // Peripherals, configurations and options are matched by display name: SCI9 is not a
        // peripheral, TXD0 is not matched as a configuration of SCI0, and Smart card is not an
        // option of Operation Mode, and each failure has its own result.
        assertEquals(ConfigResult.NO_PERIPHERAL, configurer.configure("SCI9", "Operation Mode", "Asynchronous UART"));
        assertEquals(ConfigResult.NO_CONFIGURATION, configurer.configure("SCI0", "TXD0", "P100"));
        assertEquals(ConfigResult.NO_OPTION, configurer.configure("SCI0", "Operation Mode", "Smart card"));
        assertEquals(ConfigResult.SUCCESS, configurer.configure("SCI0", "Operation Mode", "Asynchronous UART"));
        // the mode's connection set assigns both of its signals
        assertEquals("sci0.txd.p000", selected(pincfg, "sci0.txd"));
        assertEquals("p001.sci0.rxd", selected(pincfg, "p001"));

        File file = dir.resolve("settings.pincfg").toFile();
        configurer.exportSettings(file);
        String text = Files.readString(file.toPath());
        // The exported legacy file holds the chosen mode alt and the connection it set,
        // sci0.rxd.p001.
        assertTrue(text.contains("altId=\"sci0.mode.uart\"") && text.contains("altId=\"sci0.rxd.p001\""), text);
    }
}
