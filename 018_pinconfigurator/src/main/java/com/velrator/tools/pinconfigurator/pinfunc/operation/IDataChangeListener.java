package com.velrator.tools.pinconfigurator.pinfunc.operation;

import com.velrator.tools.pinconfigurator.pinfunc.model.ModelInfoBase;

/**
 * Callback that is told when a model's data changes.
 */
public interface IDataChangeListener {
	
	/** 
	* Called when the data of the given model has changed.
	* @param fModelInfo the changed model
	*/
	void dataChanged(ModelInfoBase fModelInfo);
}
