/*
 * Acts as an IConflictsListener itself and fans each call out to the contributed listeners. The
 * listeners are looked up again from the Eclipse extension registry on every notification rather
 * than cached. getInstance creates one shared instance lazily.
 */
package com.velrator.tools.conflictschecker.model;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Passes conflicts to every listener contributed to the com.velrator.tools.conflictschecker
 * extension point.
 */
public class ConflictsNotification implements IConflictsListener{

	private static final String POINT_ID = "com.velrator.tools.conflictschecker";
	private static final String CLASS_ATTRIBUTE = "class";
	   
	private List<IConflictsListener> listeners = null;
	
	private static ConflictsNotification instance;
	
	private ConflictsNotification(){		
	}
	
	public static ConflictsNotification getInstance(){
		if(instance == null){
			instance = new ConflictsNotification();
		}
		return instance;
	}
	
	@Override
	public void conflictsOccured(List<IConflictsInfo> conflicts, String project) {
		// The field is overwritten on every call and only holds the result of the last lookup.
		listeners = getRegisteredListeners();
		
		for(IConflictsListener listener : listeners){
			if(listener != null)
				listener.conflictsOccured(conflicts, project);
		}
	}
	
	public static List<IConflictsListener> getRegisteredListeners(){
	    // Each declaration's "class" attribute is instantiated. Any entry that fails to load,
	    // construct or cast to IConflictsListener is dropped without a message, so the remaining
	    // listeners are still returned.
	    IConfigurationElement[] decls = Platform.getExtensionRegistry().getConfigurationElementsFor(POINT_ID);
	    Vector<IConflictsListener> validExtensions = new Vector<IConflictsListener>();		    
	    for( int i = 0; i < decls.length; i++ ){
	        try{
	        	IConflictsListener extension = (IConflictsListener)decls[i].createExecutableExtension(CLASS_ATTRIBUTE);
	        	validExtensions.add(extension);
	        }
	        catch( Exception e ){
	        }
	    }
	    return validExtensions;
	}
}
