/*
 * Lists the label modes a package pin can show, each carrying its localized display text from
 * Messages. MODULE_NAME is the general default, while ASSIGNED_FUNCTION is the default for QFP
 * packages.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.ui.international.Messages;

public enum PinLabelView{
    MODULE_NAME(Messages.Top_Label_ModuleName), 
    SYMBOLIC_NAME(Messages.Top_Label_SymbolicName), 
    ASSIGNED_FUNCTION(Messages.Top_Label_AssignedFunction), 
    DEFAULT_PORT_NUMBER(Messages.Top_Label_DefaultPortNumber);
    
    private String name;
    
    private PinLabelView(String name) {
        this.name = name;
    }
    
    public String getDisplay() {
        return name;
    }
    
    public static PinLabelView getDefaultView() {
        return MODULE_NAME;
    }
    
    public static PinLabelView getQFPDefaultView() {
        return ASSIGNED_FUNCTION;
    }
}
