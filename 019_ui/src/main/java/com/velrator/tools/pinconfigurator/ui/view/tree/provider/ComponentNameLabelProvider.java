/*
 * Supplies the name column's text and icon for tree rows of pin-function objects, choosing each by
 * the element's runtime type. Editable properties and configurations show their own name, a pin
 * shows the value of its first alias whose dependencies the function model satisfies or else its
 * plain name, a Collection row gets the fixed "Input/Output" header, a String row gets "Module
 * name", and anything else is blank. getImage gives the secure icon to port-type pins whose
 * configuration the secure-pin support reports as secured.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alias;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

public class ComponentNameLabelProvider extends ColumnLabelProvider {
	/**
	 * Used both as the key for PinConfigurator.getInstance and to test alias dependencies.
	 */
	private FuncModelInfo funcModelInfo;
	private Image secureImage;

	public ComponentNameLabelProvider(FuncModelInfo funcModelInfo) {
		this.funcModelInfo = funcModelInfo;
		// Loaded once here and returned for every secured row rather than loaded per call.
		secureImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/secure.png");
	}

	@Override
	public String getText(Object element) {

		String retStr = "";
		if (element instanceof FuncProperty) {
			FuncProperty prop = (FuncProperty) element;
			// A non-editable property keeps the empty string, so its row shows no name.
			if (prop.isEditable()) {
				retStr = ((FuncProperty) element).getName();
			}
		} else if (element instanceof FuncConfiguration) {
			retStr = ((FuncConfiguration) element).getName();
		} else if (element instanceof FuncPin) {
			retStr = getFunctionName((FuncPin) element);
		} else if (element instanceof Collection<?>) {
			retStr = "Input/Output";
		} else if (element instanceof String) {
			retStr = "Module name";
		}
		return retStr;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof FuncPin) {
			FuncPin funcPin = (FuncPin) element;
			ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(funcModelInfo),
					ISecurePinSupport.class);
			// The pin's own configuration is found in its configuration map under the pin's own
			// id.
			FuncConfiguration configuration = funcPin.getConfMap().get(funcPin.getId());

			boolean isPortComponent = EnumComponentType.PORT.equals(funcPin.getType());
			boolean isSecure = secureSupport.isSecuredPort(configuration.getId());
			// Both conditions must hold; a secured pin that is not of PORT type falls through to
			// the default image.
			if (isSecure && isPortComponent) {
				return secureImage;
			}
		}

		return super.getImage(element);
	}

	private String getFunctionName(FuncPin pin) {
		// Without an alias list the pin's plain name is shown.
		if (pin.getAlias() == null) {
			return pin.getName();
		}

		Iterator<Alias> iterator = pin.getAlias().iterator();
		Alias alias = null;

		// Aliases are tried in list order and the first satisfied one wins: with aliases [A
		// (dependencies unmet), B (met), C (met)] the text is B's value. If none is satisfied, the
		// plain name is used.
		while (iterator.hasNext()) {
			alias = iterator.next();
			if (funcModelInfo.isSatisfyDependencies(alias.getDependencies())) {
				return alias.getValue();
			}
		}

		return pin.getName();
	}
}
