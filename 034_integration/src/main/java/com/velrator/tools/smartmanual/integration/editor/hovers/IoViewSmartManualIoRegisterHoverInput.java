package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartmanual.integration.internal.ISmartManualDbManager;
import com.velrator.tools.smartmanual.integration.internal.SmartManualDbManager;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.IoRegisterNameParserFactory;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * The class represents an object containing information that is needed to show
 * the content in a Smart Manual hover. <br>
 * 
 *
 */
public class IoViewSmartManualIoRegisterHoverInput extends SmartManualIoRegisterHoverInput implements ISmartManualHoverInput
{
    /**
     * The default constructor.
     * 
     * @param smRegInfo - a ISmartManualIoRegisterInfo object.
     */
    protected IoViewSmartManualIoRegisterHoverInput(ISmartManualIoRegisterInfo smRegInfo)
    {
        super(smRegInfo);
    }

    /**
     * Create a IoViewSmartManualIoRegisterHoverInput object
     * 
     * @param dmContext - An IDMContext object represents a context containing
     *            the information to read the Smart Manual info.
     * @param module - A module name
     * @param register - A register name
     * @param bit - A bit name
     * @return A IoViewSmartManualIoRegisterHoverInput object. "null" if the
     *         device is not supported or no register data is found.
     *         Otherwise, the valid object is returned.
     */
    @Deprecated
    public static IoViewSmartManualIoRegisterHoverInput create(IDMContext dmContext, String module,
            String register, String bit)
    {
        ISmartManualDbManager man = SmartManualDbManager.getInstance();

        String device = DeviceNameUtils.getDebugContextDevice(dmContext);

        // The parser is chosen from the device of the debug context.
        IIoRegisterNameParser parser = IoRegisterNameParserFactory.getInstance().getParser(device);
        if (parser == null) {
            return null;
        }
        IIoRegisterName regName = parser.getName(module, register, bit);
        if (regName == null) {
            return null;
        }

        if (null == device) {
            return null;
        }
        // An unsupported device gives no hover even when its name parsed.
        if (!man.getIsDeviceSupported(device)) {
            return null;
        }

        ISmartManualIoRegisterInfo info = man.getRegisterData(device, regName, false);
        if (null == info) {
            return null;
        }

        return new IoViewSmartManualIoRegisterHoverInput(info);
    }
    
    /**
     * Returns null whenever the parser, the parsed name, the device or the register data is
     * missing.
     */
    public static IoViewSmartManualIoRegisterHoverInput create(IIoRegisterNameParser parser, String device,
            String module, String register, String bit) {
		ISmartManualDbManager man = SmartManualDbManager.getInstance();
		if (parser == null) {
			return null;
		}
		IIoRegisterName regName = parser.getName(module, register, bit);
		if (regName == null) {
			return null;
		}

		if (null == device) {
			return null;
		}
		if (!man.getIsDeviceSupported(device)) {
			return null;
		}

		ISmartManualIoRegisterInfo info = man.getRegisterData(device, regName, false);
		if (null == info) {
			/* Retry with the 'R_' prefix added to the module name. */
			regName = parser.getName("R_" + module, register, bit);
			// For example, module "CMT" is retried as "R_CMT". If the prefixed name does not
			// parse, info stays null.
			info = (regName != null)? man.getRegisterData(device, regName, false): null;
		}
		if (info == null) {
			return null;
		} else {
			// The target MCU is set only on success, from the device's group.
			SmartManualIoRegisterHoverInput.setTargetMcu(DeviceNameUtils.getDeviceGroup(device));
			return new IoViewSmartManualIoRegisterHoverInput(info);
		}
	}
}
