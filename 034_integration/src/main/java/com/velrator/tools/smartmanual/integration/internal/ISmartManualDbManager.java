/*
 * Declares the Smart Manual lookups. Each is keyed either by a workspace resource, whose device is
 * found for it, or by a device name given directly.
 */
package com.velrator.tools.smartmanual.integration.internal;

import com.velrator.tools.smartmanual.integration.editor.hovers.ISmartManualIoRegisterInfo;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.localDBManager.Bit;
import com.velrator.tools.smartmanual.localDBManager.BitFunction;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Access to the Smart Manual databases of a device or of the device of a resource.
 */
public interface ISmartManualDbManager {

	boolean getIsDeviceSupported(String deviceName);

	boolean getIsDeviceSupported(IResource res);

	ISmartManualIoRegisterInfo getRegisterData(IResource res, IIoRegisterName regName);

	ISmartManualIoRegisterInfo getRegisterData(IResource res, IIoRegisterName regName, boolean allowWildcard);

	/**
	 * The test expects allowWildcard to let "PORT0.PDR[1]" find register PDR1 when no register has
	 * that exact name.
	 */
	ISmartManualIoRegisterInfo getRegisterData(String deviceName, IIoRegisterName regName, boolean allowWildcard);

	/**
	 * By resource, a single Bit comes back; by device name, a list of bit functions.
	 */
	Bit findBitFunction(IResource resource, IIoRegisterName regName) throws SearchManualException;

	List<BitFunction> findBitFunction(String deviceName, IIoRegisterName regName) throws SearchManualException;
}
