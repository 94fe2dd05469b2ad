package com.velrator.tools.pinconfigurator.api.internal.secure;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * Interface allow client to manipulate with secure pin function
 */
public interface ISecurePinSupport {

	/**
	 * Get the current security type.
	 * 
	 * @return the current security type
	 */
	SecureType getSecurity();

	/**
	 * Configuration ID mapped to the selected alt ID for each secure pin.
	 */
	Map<String, String> getSecurePinSettings();

	boolean isSecured(String id);

	boolean isSecuredPort(String portId);
	
	boolean isUsedByDriver(String altId);

	void addSecurePinChangedListener(ISecurePinListener listener);

	void removeSecurePinChangedListener(ISecurePinListener listener);
	
	void initSolutionPinSettings(Node node);
	
	Map<String, String> getSolutionPinSettings();
	
	/**
	 * Generic pin settings of secure connections, keyed by the connection's alt ID.
	 */
	Map<String, Map<String, String>> getDependentGenericSettings();
	
	boolean isSolutionRef();
	
	boolean isSolutionCfgActive();

}
