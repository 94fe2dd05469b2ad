/*
 * Scripting view of one property of a pin configuration; the value is read from and written to the
 * pin configuration's property setting with this property's id.
 */
package com.velrator.tools.pinconfigurator.internal.scripting;

import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinProperty;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Class used to get access to generic pin property.
 *
 */
public class GenericPinProperty implements IGenericPinProperty {

	private FuncProperty fProperty;

	private PinConfig fPinConfig;

	/**
	 * Constructor
	 *
	 * @param pinConfig - the PinConfig object
	 * @param property - the FuncProperty object
	 */
	public GenericPinProperty(PinConfig pinConfig, FuncProperty property) {
		fPinConfig = pinConfig;
		fProperty = property;
	}

	@Override
	public String getId() {
		return fProperty.getId();
	}

	@Override
	public String getValue() {
		return getSetting().getValue();
	}

	@Override
	public void setValue(String value) throws CoreException {
		// The value is checked as a symbolic name through a temporary FuncPropertySetting before
		// it is stored. A rejected value leaves the stored setting unchanged and throws
		// CoreException.
		if (IdentifierValidator.validateSymbolicName(new FuncPropertySetting(getId(), value))) {
			getSetting().setValue(value);
		} else {
			throw new CoreException(Status.error("Property value not valid: " + value));
		}
	}

	private FuncPropertySetting getSetting() {
		// The setting is fetched again on each call instead of being cached, so reads and writes
		// act on the entry the model holds at that moment.
		return fPinConfig.getPinfuncModelSetting().getPropertySetting(getId());
	}
}
