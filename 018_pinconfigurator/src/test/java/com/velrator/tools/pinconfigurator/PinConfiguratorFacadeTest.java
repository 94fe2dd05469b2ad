/*
 * Drives PinConfiguratorFacade end to end on the VX100 mapping: each test builds an instance under
 * a fresh key object, changes pins through the scripting provider, interoperator, co-design
 * service or migrator, and reads selections back on both sides of a connection. Instances are
 * registered globally by key, so every key built is collected in keys and removed after the test,
 * and the UI service factory is reset because one test installs its own. Pin numbers follow the
 * mapping: pin 7 is P100 and pin 9 is P102.
 */
package com.velrator.tools.pinconfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.pinconfigurator.api.IPinInfoProvider;
import com.velrator.tools.pinconfigurator.api.IPinReport;
import com.velrator.tools.pinconfigurator.api.IPinWithStatus;
import com.velrator.tools.pinconfigurator.api.IValidationStatus;
import com.velrator.tools.pinconfigurator.api.PinConfiguratorFacade;
import com.velrator.tools.pinconfigurator.api.internal.IPinConfiguratorUI;
import com.velrator.tools.pinconfigurator.api.internal.IProblemReporter;
import com.velrator.tools.pinconfigurator.api.internal.IUIEventNotifier;
import com.velrator.tools.pinconfigurator.api.internal.IUIServiceFactory;
import com.velrator.tools.pinconfigurator.api.internal.NullUIServiceFactory;
import com.velrator.tools.pinconfigurator.internal.scripting.GenericPinConfiguration;
import com.velrator.tools.pinconfigurator.model.setting.CategorySetting;
import com.velrator.tools.pinconfigurator.util.DOMUtil;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The facade driven the way the host's configuration editor drives it, on the made-up device VX100.
 */
class PinConfiguratorFacadeTest {

    static final File VX100 = TestDevices.file("VX100.xml");

    /**
     * Keys of every instance built in a test, removed in tearDown so later tests start with no
     * registered instances.
     */
    private final List<Object> keys = new ArrayList<>();

    @AfterEach
    void tearDown() {
        keys.forEach(PinConfiguratorFacade::removeInstance);
        // Restores the no-UI factory that migratesToNewPackageDataUnderTheBusyIndicatorOfTheUI
        // replaces, so its recording UI does not reach later tests.
        PinConfigurator.setUIServiceFactory(new NullUIServiceFactory());
    }

    /**
     * A null saved element builds with the device defaults; build must report success, and the
     * fresh Object key cannot clash with an instance already registered.
     */
    private Object build(Element saved) {
        Object key = new Object();
        assertTrue(PinConfiguratorFacade.buildPinConfigurator().mapTo(key).parsing(VX100).loadConfiguration(saved).build());
        keys.add(key);
        return key;
    }

    private static GenericPinConfiguration scripting(Object key) {
        // Index 0 is the device's default configuration, named VX100A16 as
        // buildsThePinModelOfTheDevice checks.
        return (GenericPinConfiguration) PinConfiguratorFacade.getPinScriptingProvider(key).getPinConfigurations()[0];
    }

    /**
     * Reads the chosen option of one pin of one component; for example, after sci0.txd is set to
     * sci0.txd.p100, the pin p100 of component p100 reads p100.sci0.txd.
     */
    private static String selected(Object key, String component, String pin) throws CoreException {
        return scripting(key).getComponent(component).getPin(pin).getValue();
    }

    @Test
    void buildsThePinModelOfTheDevice() {
        Object key = build(null);
        var pins = PinConfigurator.getInstance(key).getAllocator().getModelInfo();
        // VX100 maps 16 pins; pin 7 offers its port P100 first, then the SCL0 and TXD0 functions,
        // in mapping order.
        assertEquals(16, pins.getPinInfoMap().size());
        assertEquals(List.of("P100", "SCL0", "TXD0"), pins.getPinInfo("7").getPinFuns().stream().map(f -> f.getName()).toList());
        // gpt0 names no category: PeripheralCategories.xml puts it under timer
        assertEquals(CategorySetting.TIMER_PIN, pins.getPinInfo("9").getPinFuns().get(1).getCategory());
        // Pin 5 is the one the co-design test hands in as VCC, and it is reported as not editable.
        assertFalse(pins.getPinInfo("5").isEditable());
        assertEquals("VX100A16", scripting(key).getName());
    }

    @Test
    void buildRefusesAnInvalidMappingAndATakenKey(@TempDir Path dir) throws Exception {
        // A device with no content is rejected by build returning false rather than throwing; the
        // later build on a key that already holds an instance is refused the same way.
        File invalid = dir.resolve("bad.xml").toFile();
        Files.writeString(invalid.toPath(), "<pinMappings version=\"1\"><device id=\"x\"/></pinMappings>");
        assertFalse(PinConfiguratorFacade.buildPinConfigurator().mapTo(new Object()).parsing(invalid).build());
        Object key = build(null);
        assertFalse(PinConfiguratorFacade.buildPinConfigurator().mapTo(key).parsing(VX100).build());
    }

    @Test
    void savesAndReloadsTheSettings() throws Exception {
        Object key = build(null);
        // Setting the peripheral side sci0.txd to p100 also sets the port side, which the reload
        // checks as p100.sci0.txd; either change marks the instance dirty.
        scripting(key).getComponent("sci0").getPin("sci0.txd").setValue("sci0.txd.p100");
        scripting(key).getComponent("p100").getProperty("p100.symbolic_name").setValue("TX_LINE");
        assertTrue(PinConfiguratorFacade.isDirty(key));

        Document doc = DOMUtil.newDocument();
        Element node = (Element) doc.appendChild(doc.createElement("raPinConfiguration"));
        // doSave writes the settings under the given element and clears the dirty flag.
        PinConfiguratorFacade.doSave(key, node);
        assertFalse(PinConfiguratorFacade.isDirty(key));

        // Round trip through a real file: saveDocument writes it, getDocument parses it back, and
        // the loaded instance starts clean.
        Object reloaded = build(DOMUtil.getDocument(save(doc)).getDocumentElement());
        assertEquals("p100.sci0.txd", selected(reloaded, "p100", "p100"));
        assertEquals("TX_LINE", scripting(reloaded).getComponent("p100").getProperty("p100.symbolic_name").getValue());
        assertFalse(PinConfiguratorFacade.isDirty(reloaded));
    }

    private static File save(Document doc) throws Exception {
        File file = File.createTempFile("pincfg", ".xml");
        file.deleteOnExit();
        assertTrue(DOMUtil.saveDocument(doc, file));
        return file;
    }

    @Test
    void scriptingSetsPinsAndRejectsUnknownOptions() throws Exception {
        Object key = build(null);
        // The iic0.scl pin is set on its component and read back from the port side, p100.
        scripting(key).getComponent("iic0").getPin("iic0.scl").setValue("iic0.scl.p100");
        assertEquals("p100.iic0.scl", selected(key, "p100", "p100"));
        // An option id that is not among the pin's alts throws CoreException, and so does asking
        // for a component that does not exist.
        assertThrows(CoreException.class, () -> scripting(key).getComponent("iic0").getPin("iic0.scl").setValue("p999"));
        assertThrows(CoreException.class, () -> scripting(key).getComponent("nope"));
    }

    @Test
    void forcingAnUnknownOptionOnAPortPinKeepsItsFunction() throws Exception {
        Object key = build(null);
        scripting(key).getComponent("sci0").getPin("sci0.txd").setValue("sci0.txd.p100");
        // forceSetValue with an unknown option throws as setValue does, and the assertions after
        // it show that the earlier sci0 assignment is kept on both sides.
        assertThrows(CoreException.class, () -> scripting(key).getComponent("p100").getPin("p100").forceSetValue("p100.nope"));
        assertEquals("p100.sci0.txd", selected(key, "p100", "p100"));
        assertEquals("sci0.txd.p100", selected(key, "sci0", "sci0.txd"));
    }

    @Test
    void generatesCodeFromATemplate() throws Exception {
        Object key = build(null);
        // Only these two pins get settings, so the generated list holds exactly P00_00 and P01_01.
        scripting(key).getComponent("p000").getPin("p000").setValue("p000.gpio");
        scripting(key).getComponent("sci0").getPin("sci0.rxd").setValue("sci0.rxd.p101");
        var generator = PinConfiguratorFacade.getPinCodeGenerator();
        // FreeMarker template: for each configuration it prints the symbol, then for each pin the
        // prefix, port and pin numbers and its masks joined by |; p000 as GPIO gives
        // P00_00=IOPORT_CFG_PORT_DIRECTION_INPUT, and p101 as sci0.rxd gives two masks.
        generator.addTemplate("pins", "<#list configs as c>${c.symbol}:<#list c.pins as p> ${p.prefix}${p.port}_${p.pin}=<#list p.masks as m>${m}<#sep>|</#list></#list></#list>");
        // Binds the template data to the instance of this key; a key with no instance is refused
        // with IllegalArgumentException, as the last assertion shows.
        generator.setDataModel(key);
        StringWriter out = new StringWriter();
        generator.generateCode("pins", out);
        assertEquals("g_bsp_pin_cfg: P00_00=IOPORT_CFG_PORT_DIRECTION_INPUT P01_01=IOPORT_CFG_PERIPHERAL_PIN|IOPORT_PERIPHERAL_SCI0",
                out.toString().strip());
        assertThrows(IllegalArgumentException.class, () -> generator.setDataModel(new Object()));
    }

    @Test
    void reportsPinSettingsAndAssignedPeripherals() throws Exception {
        Object key = build(null);
        scripting(key).getComponent("sci0").getPin("sci0.txd").setValue("sci0.txd.p100");
        IPinInfoProvider info = PinConfiguratorFacade.getPinInfoProvider(key);
        IPinReport row = info.getPinSettingInfo("VX100A16").stream()
                .filter(r -> "7".equals(r.getFieldValue(IPinReport.PIN_COLUMN))).findFirst().orElseThrow();
        assertEquals("P100", row.getFieldValue(IPinReport.NAME_COLUMN));
        // The function column is only checked to contain TXD0, since it can hold more text; the
        // column value doubles as the failure message.
        assertTrue(row.getFieldValue(IPinReport.FUNCTION_COLUMN).contains("TXD0"), row.getFieldValue(IPinReport.FUNCTION_COLUMN));
        // Only sci0 has a pin assigned, so it is the single assigned peripheral.
        assertEquals(List.of("sci0"), info.getAssignedPeripheralInfo("VX100A16").stream().map(p -> p.getId()).toList());
        // An unknown configuration name gives an empty list, not an exception.
        assertTrue(info.getPinSettingInfo("no such configuration").isEmpty());
    }

    @Test
    void interoperatorAssignsSignalsToAPin() throws Exception {
        Object key = build(null);
        var interoperator = PinConfiguratorFacade.getInteroperator(key);
        // The host reports that pin p101 now carries iic0.sda.p101; the call returns true, sets
        // the peripheral side and marks the instance dirty.
        assertTrue(interoperator.notifyPinAssignmentChanged("p101", List.of("iic0.sda.p101")));
        assertEquals("iic0.sda.p101", selected(key, "iic0", "iic0.sda"));
        assertTrue(PinConfiguratorFacade.isDirty(key));
        // An unknown pin is refused with false, and a key without an instance has no
        // interoperator.
        assertFalse(interoperator.notifyPinAssignmentChanged("p999", List.of("iic0.sda.p101")));
        assertNull(PinConfiguratorFacade.getInteroperator(new Object()));
    }

    @Test
    void coDesignValidatesAndAppliesAPin() throws Exception {
        Object key = build(null);
        var service = PinConfiguratorFacade.getPinCoDesignService(key);
        // Pin 9 is P102, whose GTIOC0A function of gpt0 validates as ADD and, once applied,
        // selects gpt0.gtioc0a.p102.
        IPinWithStatus gtioc = pin("9", "GTIOC0A", "IO");
        service.validatePin(gtioc);
        assertEquals(IPinWithStatus.ApplyStatus.ADD, gtioc.getApplyStatus());
        assertTrue(service.applyPin(gtioc));
        assertEquals("gpt0.gtioc0a.p102", selected(key, "gpt0", "gpt0.gtioc0a"));

        // TXD9 is not a function of pin 9, so validation marks the function field invalid and
        // applyPin refuses the row.
        IPinWithStatus unknown = pin("9", "TXD9", "");
        service.validatePin(unknown);
        assertFalse(unknown.getFunction().isValid());
        assertFalse(service.applyPin(unknown));
        // The VCC supply pin has nothing to apply, so validation sets SKIP.
        IPinWithStatus supply = pin("5", "VCC", "");
        service.validatePin(supply);
        assertEquals(IPinWithStatus.ApplyStatus.SKIP, supply.getApplyStatus());
        assertNull(PinConfiguratorFacade.getPinCoDesignService(new Object()));
    }

    @Test
    void coDesignAppliesASymbolicNameToAPinWithoutFunction() throws Exception {
        Object key = build(null);
        var service = PinConfiguratorFacade.getPinCoDesignService(key);
        // A null function with a symbolic name only sets the name property of the port, here
        // p102.symbolic_name to GT_OUT.
        IPinWithStatus named = pin("9", null, "", "GT_OUT");
        service.validatePin(named);
        assertTrue(service.applyPin(named));
        assertEquals("GT_OUT", scripting(key).getComponent("p102").getProperty("p102.symbolic_name").getValue());
    }

    /** A pin row as the co-design host hands it in. */
    private static IPinWithStatus pin(String number, String function, String direction) {
        return pin(number, function, direction, "");
    }

    private static IPinWithStatus pin(String number, String function, String direction, String symbolicName) {
        // Each field starts invalid with no message or old value; setValid, setMessage and
        // setOldValue are there for the service to fill in.
        class Status implements IValidationStatus<String> {
            String value, old, message;
            boolean valid;
            Status(String value) { this.value = value; }
            public String getValue() { return value; }
            public boolean isValid() { return valid; }
            public String getMessage() { return message; }
            public void setValid(boolean valid) { this.valid = valid; }
            public void setMessage(String message) { this.message = message; }
            public void setOldValue(String old) { this.old = old; }
            public String getOldValue() { return old; }
        }
        // Index order matches the getters below: pin number, function, direction, symbolic name.
        Status[] fields = { new Status(number), new Status(function), new Status(direction), new Status(symbolicName) };
        // A one-element array lets the anonymous class change the captured status, which a
        // captured local variable cannot; it stays null until validatePin sets it.
        IPinWithStatus.ApplyStatus[] status = { null };
        return new IPinWithStatus() {
            public IValidationStatus<String> getPinNumber() { return fields[0]; }
            public IValidationStatus<String> getFunction() { return fields[1]; }
            public IValidationStatus<String> getDirection() { return fields[2]; }
            public IValidationStatus<String> getSymbolicName() { return fields[3]; }
            public void setApplyStatus(ApplyStatus s) { status[0] = s; }
            public ApplyStatus getApplyStatus() { return status[0]; }
        };
    }

    @Test
    void migratesToNewPackageDataUnderTheBusyIndicatorOfTheUI() throws Exception {
        List<String> calls = new ArrayList<>();
        PinConfigurator.setUIServiceFactory(uiFactory(calls));
        Object editor = new Object();
        // associateWith(editor) ties the instance to the editor so that a UI instance is created
        // from the installed factory; the editor object is also the key.
        assertTrue(PinConfiguratorFacade.buildPinConfigurator().mapTo(editor).associateWith(editor).parsing(VX100).build());
        keys.add(editor);
        assertNotNull(PinConfigurator.getInstance(editor).getUIInstance());
        scripting(editor).getComponent("adc0").getPin("adc0.an000").setValue("adc0.an000.p002");
        PinConfigurator before = PinConfigurator.getInstance(editor);

        // Migrating to the same mapping file rebuilds the instance under the same key, inside
        // showBusyWhile, as the assertions below show.
        PinConfiguratorFacade.getPinMigrator(editor).parsing(VX100).migrate();

        assertTrue(calls.contains("showBusyWhile"), calls.toString());
        assertTrue(calls.contains("recreateAfterMigrate"), calls.toString());
        assertFalse(before == PinConfigurator.getInstance(editor));
        // The adc0 setting made before the migration is still selected in the new instance, which
        // is left dirty.
        assertEquals("adc0.an000.p002", selected(editor, "adc0", "adc0.an000"));
        assertTrue(PinConfiguratorFacade.isDirty(editor));
    }

    /** A UI service factory as a UI bundle contributes it: its UI records what the core asks of it. */
    private static IUIServiceFactory uiFactory(List<String> calls) {
        return new IUIServiceFactory() {
            public IPinConfiguratorUI createPinConfiguratorUI(PinConfigurator pincfg, Object editor, String help) {
                // A dynamic proxy answers every IPinConfiguratorUI method by recording its name;
                // the switch then gives each method a minimal answer.
                return (IPinConfiguratorUI) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] { IPinConfiguratorUI.class }, (proxy, method, args) -> {
                            calls.add(method.getName());
                            switch (method.getName()) {
                            // Runs the task at once on the calling thread, so migrate has finished
                            // when it returns.
                            case "showBusyWhile": ((Runnable) args[0]).run(); return null;
                            case "getEditor": return editor;
                            // Identity-based hashCode and equals let the proxy sit in hash-based
                            // collections like a plain object.
                            case "hashCode": return System.identityHashCode(proxy);
                            case "equals": return proxy == args[0];
                            // boolean methods get false because null cannot be unboxed for a
                            // primitive return; the others get null.
                            default: return method.getReturnType() == boolean.class ? false : null;
                            }
                        });
            }
            // No problem reporter, event notifier or scheduler is offered to the core.
            public IProblemReporter getProblemReporter() { return null; }
            public IUIEventNotifier getIUIEventNotifier() { return null; }
            public Consumer<Runnable> getUIScheduler() { return null; }
        };
    }
}
