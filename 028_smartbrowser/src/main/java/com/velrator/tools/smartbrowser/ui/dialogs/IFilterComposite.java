package com.velrator.tools.smartbrowser.ui.dialogs;

import org.eclipse.swt.widgets.Composite;

/** 
 * IFilterComposite
 */
public interface IFilterComposite {

	/**
	 * Method for get name of filter.
	 * @return name of filter.
	 */
	public String getCompositeName();
	
	/** 
	 * Method for get Composite object.
	 * @return this Composite object
	 */
	public Composite getInstance();
	
	/** 
	 * This method is called when OK button is selected.<br>
	 * Applies the settings of this composite.
	 */
	public void okPressed();
	
	/** 
	 * This method is called when the deselect all button is selected.
	 */
	public void deselectAllPressed();
	
	/**
	 * Method for get error setting.
	 * @return true when  in this object configurable setting has error otherwise false.
	 */
	public boolean isErrorSetting();
	
}
