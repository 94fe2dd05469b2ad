/*
 * Chooses the register-name parser for a device. The device group is looked up from a project's
 * device or from a plain device name. It is then matched by prefix against a fixed chain of tests,
 * and the first test that succeeds decides the parser class. Both getParser overloads use the same
 * chain and differ only in where the device name comes from. A single factory is created lazily
 * and shared, while each getParser call returns a new parser object or null.
 */
package com.velrator.tools.smartmanual.integration.nameparsers;

import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.RaIoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.Rl78IoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.RxIoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.RzIoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.Sc32IoRegisterNameParser;

import org.eclipse.core.resources.IProject;

public class IoRegisterNameParserFactory {

    private static IoRegisterNameParserFactory instance;
    
    /**
     * Synchronized so that concurrent first calls cannot create two factories; after the first
     * call the same instance is returned every time.
     */
    public static synchronized IoRegisterNameParserFactory getInstance() {
        if (instance == null) {
            instance = new IoRegisterNameParserFactory();
        }
        return instance;
    }
    
    private IoRegisterNameParserFactory() { 
        
    }
    
    /**
     * Returns null when the project is null, when no device group is found, or when the group
     * matches none of the prefixes, so callers must be ready for a null parser.
     */
    public IIoRegisterNameParser getParser(IProject project) {
        IIoRegisterNameParser parser = null;
        if (project != null) {
            String devGroup = DeviceNameUtils.getDeviceGroup(DeviceNameUtils.getProjectDevice(project));
            if (devGroup != null) {
                // The tests run in this order and the first matching prefix wins, so a group that
                // matches several prefixes gets the parser of the earliest test.
                if (devGroup.startsWith("RX")) {
                    parser = new RxIoRegisterNameParser();
                } else
                    if (devGroup.startsWith("RL78")) {
                        parser = new Rl78IoRegisterNameParser();
                    } else
                        if (devGroup.startsWith("Synergy")) {
                            parser = new Sc32IoRegisterNameParser();
                        } else
                            if (devGroup.startsWith("RA") || devGroup.startsWith("RE") || devGroup.startsWith("DA")
                                    || devGroup.startsWith("RISC")) {
                                parser = new RaIoRegisterNameParser();
                            } else
                                if (devGroup.startsWith("RZ")) {
                                    parser = new RzIoRegisterNameParser();
                                }
            }
        }
        return parser;
    }
    
    /**
     * Same chain as the project overload, but the group comes straight from the given device name;
     * a null device yields null.
     */
    public IIoRegisterNameParser getParser(String device) {
        IIoRegisterNameParser parser = null;
        if (device != null) {
            String devGroup = DeviceNameUtils.getDeviceGroup(device);
            if (devGroup != null) {
                if (devGroup.startsWith("RX")) {
                    parser = new RxIoRegisterNameParser();
                } else
                    if (devGroup.startsWith("RL78")) {
                        parser = new Rl78IoRegisterNameParser();
                    } else
                        if (devGroup.startsWith("Synergy")) {
                            parser = new Sc32IoRegisterNameParser();
                        } else
                            if (devGroup.startsWith("RA") || devGroup.startsWith("RE") || devGroup.startsWith("DA")
                                    || devGroup.startsWith("RISC")) {
                                parser = new RaIoRegisterNameParser();
                            } else
                                if (devGroup.startsWith("RZ")) {
                                    parser = new RzIoRegisterNameParser();
                                }
            }
        }
        return parser;
    }
    
    
}
