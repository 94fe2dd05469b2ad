/*
 * Each test gets a fresh configurator. build parses the VX100 device description into an instance
 * registered under a private key object and keeps its model wrapper. remove drops that instance
 * afterwards, so no test sees another test's state. The tests check the pin list provider's order
 * and caching, the CSV writer's byte-order mark and quoting, and that every error type maps to a
 * marker type and keeps its severity.
 */
package com.velrator.tools.pinconfigurator.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.PinConfiguratorFacade;
import com.velrator.tools.pinconfigurator.internal.scripting.GenericPinConfiguration;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.util.UIErrorType;
import com.velrator.tools.pinconfigurator.ui.view.list.CSVWriter;
import com.velrator.tools.pinconfigurator.ui.view.list.PinNumberContentProvider;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.DisplayInfo;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.MarkerType;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.SeverityLevel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The display-free parts of the Pins page on the made-up device VX100 (stubs/pinhost/data), built through the
 * core's facade as the host's editor builds it.
 */
class PinsPageTest {

    /**
     * A new Object per test instance gives each test its own registry key.
     */
    private final Object key = new Object();

    private ModelWrapper model;

    @BeforeEach
    void build() throws Exception {
        File vx100 = new File(PinsPageTest.class.getResource("/devices/VX100.xml").toURI());
        // build reports whether parsing succeeded; a false here fails the test before its body
        // runs.
        assertTrue(PinConfiguratorFacade.buildPinConfigurator().mapTo(key).parsing(vx100).build());
        model = PinConfigurator.getInstance(key).getModelWrapper();
    }

    @AfterEach
    void remove() {
        PinConfiguratorFacade.removeInstance(key);
    }

    @Test
    void pinListHoldsOnePresenterPerPinKeptAcrossRefreshes() {
        var allocator = model.getPinAllocator();
        PinNumberContentProvider provider = new PinNumberContentProvider(allocator);
        Object[] pins = provider.getElements(allocator);
        // There must be one presenter per pin, in the pin map's key order.
        assertEquals(List.copyOf(allocator.getModelInfo().getPinInfoMap().keySet()),
                Arrays.stream(pins).map(p -> ((PinNumberModelPresenter) p).getPinNumber()).toList());
        // a refresh asks again: the same presenters keep the viewer's selection
        assertArrayEquals(pins, provider.getElements(allocator));
        // assertSame requires the very same presenter object, not just an equal one.
        assertSame(pins[0], provider.getElements(allocator)[0]);
        // Any input other than the allocator gives no elements.
        assertEquals(0, provider.getElements(new Object()).length);
        assertEquals(false, provider.hasChildren(pins[0]));
    }

    @Test
    void csvExportWritesABomAndQuotesEveryField(@TempDir Path dir) throws Exception {
        GenericPinConfiguration config =
                (GenericPinConfiguration) PinConfiguratorFacade.getPinScriptingProvider(key).getPinConfigurations()[0];
        // Sets the sci0.txd pin to the P100 option and gives P100 a comment containing quotes,
        // which the row checks below look for.
        config.getComponent("sci0").getPin("sci0.txd").setValue("sci0.txd.p100");
        config.getComponent("p100").getProperty("p100.comment").setValue("say \"hi\"");
        File file = dir.resolve("pins.csv").toFile();
        new CSVWriter(model).write(file);

        byte[] bytes = Files.readAllBytes(file.toPath());
        // The first three bytes must be the UTF-8 byte-order mark.
        assertArrayEquals(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, Arrays.copyOf(bytes, 3));
        // The rest after the mark is decoded as UTF-8 and split into lines.
        List<String> lines = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8).lines().toList();
        assertTrue(lines.get(0).startsWith("\"Name\",\"Pin\",\"Function\","), lines.get(0));
        // Every line, the header included, is made of quoted fields that each end with a comma,
        // the last one too.
        lines.forEach(line -> assertTrue(line.startsWith("\"") && line.endsWith("\","), line));
        // Takes the row of pin P100, numbered 7 in this device; orElseThrow fails the test when no
        // row matches.
        String p100 = lines.stream().filter(l -> l.startsWith("\"P100\",\"7\",")).findFirst().orElseThrow();
        assertTrue(p100.contains("\"TXD0\","), p100);
        // Embedded quotes are doubled inside the quoted field, so say "hi" is written as "say
        // ""hi""".
        assertTrue(p100.contains("\"say \"\"hi\"\"\","), p100);
    }

    @Test
    void problemsBecomeMarkersOfTheirTypeWithAKnownSeverity() {
        for (EnumErrorType error : EnumErrorType.values()) {
            // Every error type is built with the warning severity value.
            DisplayInfo info = new DisplayInfo("d", "m", "p", error, SeverityLevel.WARNING.getValue());
            // The marker type is found by comparing its id with the info's type; an error type
            // without one fails with its name.
            MarkerType marker = Arrays.stream(MarkerType.values()).filter(m -> m.getId().equals(info.getType()))
                    .findFirst().orElseThrow(() -> new AssertionError(error + " has no marker type"));
            // the errors/warnings page sets each error's severity in the section of its marker type
            if (error != EnumErrorType.REF_PIN) {
                assertTrue(Arrays.stream(UIErrorType.getErrorTypesByMarkerType(marker))
                        .anyMatch(ui -> ui.getEnumErrorType() == error), error + " not in " + marker);
            }
            assertEquals(SeverityLevel.WARNING.getValue(), info.getSeverity());
        }
        assertEquals(SeverityLevel.IGNORE.getValue(),
                new DisplayInfo("d", "m", "p", EnumErrorType.NO_DRIVERS, SeverityLevel.IGNORE.getValue()).getSeverity());
        // Severity values outside the known ones, here 7 and -2, come back as ERROR.
        assertEquals(SeverityLevel.ERROR.getValue(), new DisplayInfo("d", "m", "p", EnumErrorType.NO_DRIVERS, 7).getSeverity());
        assertEquals(SeverityLevel.ERROR.getValue(), new DisplayInfo("d", "m", "p", EnumErrorType.NO_DRIVERS, -2).getSeverity());
    }
}
