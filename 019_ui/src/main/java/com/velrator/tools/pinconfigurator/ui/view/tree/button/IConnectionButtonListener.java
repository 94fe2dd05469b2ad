package com.velrator.tools.pinconfigurator.ui.view.tree.button;

import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;

/**
 * The listener interface for receiving connection button clicks. The object
 * implementing this interface is registered with a
 * <code>ConnectionLinkButton</code> using its <code>addClickListener</code>
 * method. When the button is clicked, that object's method is invoked.
 */
public interface IConnectionButtonListener {
    
    /**
     * Connection button click.
     *
     * @param comboItem the combo item
     */
    public void connectionButtonClick(FuncComboItem comboItem);
}
