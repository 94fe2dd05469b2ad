/*
 * Gives the name-column text for tree rows. Properties, configurations and pins show a name, a
 * collection shows the fixed heading Input/Output, and a String shows the fixed heading Module
 * name. Anything else, including a non-editable property, shows an empty string.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alias;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.Collection;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ComponentNameLabelProvider extends ColumnLabelProvider {
	private FuncModelInfo funcModelInfo;

	public ComponentNameLabelProvider(FuncModelInfo funcModelInfo) {
		this.funcModelInfo = funcModelInfo;
	}

	@Override
	public String getText(Object element) {
		String retStr = "";

		if(element instanceof FuncProperty) {
			FuncProperty prop = (FuncProperty)element;
			if(prop.isEditable()) {
				retStr=prop.getName();
			}
		}else if (element instanceof FuncConfiguration) {
			retStr=((FuncConfiguration)element).getName();
		}else if (element instanceof FuncPin){
			retStr=getFunctionName((FuncPin) element);
		}else if (element instanceof Collection){
			retStr = "Input/Output";

		} else if(element instanceof String) {

            retStr = "Module name";

        }

		return retStr;
    }

	/**
	 * A pin with no alias list shows its own name.
	 */
	private String getFunctionName(FuncPin element) {

		//Alias null
		if(element.getAlias()==null){
			return element.getName();
		}

		//Alias not null
		for(Alias alias : element.getAlias()){
			if(funcModelInfo.isSatisfyDependencies(alias.getDependencies())){
				return alias.getValue();
			}
		}

		return element.getName();
	}
}
