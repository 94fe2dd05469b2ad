/*
 * Picks the hover input source for a register shown in a debug context. If the device's MCU group
 * uses a PDF-based database, the lookup goes by register name alone and ignores module and bit.
 * Otherwise the parser-based lookup uses module, register and bit. Either path may return null.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.IoRegisterNameParserFactory;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public class IoViewSmartManualIoRegisterHoverInputFactory {
	private IoViewSmartManualIoRegisterHoverInputFactory() {
		// Empty
	}

	public static ISmartManualHoverInput create(IDMContext dmContext, String module, String register, String bit) {
		String device = DeviceNameUtils.getDebugContextDevice(dmContext);
		String mcuGroupName = DatabaseManager.getDeviceGroup(device);
		if (DatabaseManager.isPDFBasedDatabase(mcuGroupName)) {
			return CEditorSmartManualPDFBasedRegisterHoverInput.create(device, register);
		}
		IIoRegisterNameParser parser = IoRegisterNameParserFactory.getInstance().getParser(device);
		return IoViewSmartManualIoRegisterHoverInput.create(parser, device, module, register, bit);
	}
}
