/*
 * Holds a pin name and a core display name, and compares by both so the object can serve as a set
 * or map key.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.api.ISecurePinInfo;

import java.util.Objects;

/**
 * Implementation of secure pin info.
 *
 */
public class SecurePinInfo implements ISecurePinInfo {

	private final String pinName;
	private final String displayCoreName;

	/**
	 * Constructor.
	 *
	 * @param pinName         Pin name
	 * @param displayCoreName Display name of core
	 */
	public SecurePinInfo(String pinName, String displayCoreName) {
		this.pinName = pinName;
		this.displayCoreName = displayCoreName;
	}

	@Override
	public String getPinName() {
		return pinName;
	}

	@Override
	public String getDisplayCoreName() {
		return displayCoreName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Compares through the interface getters, so another ISecurePinInfo implementation with
		// the same values counts as equal; Objects.equals lets a null field match only null.
		if (o instanceof ISecurePinInfo) {
			ISecurePinInfo other = (ISecurePinInfo) o;
			if (!Objects.equals(pinName, other.getPinName())) {
				return false;
			}
			if (!Objects.equals(displayCoreName, other.getDisplayCoreName())) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the two fields that equals compares, so equal instances of this class
		// share a hash.
		return Objects.hash(pinName, displayCoreName);
	}

}
