/*
 * Holds the set of error types currently flagged for one pin function item, and lets callers add,
 * remove or clear them; the item counts as in error while the set is non-empty.
 */
package com.velrator.tools.pinconfigurator.pinfunc.problem;

import com.velrator.tools.pinconfigurator.util.EnumErrorType;

import java.util.HashSet;
import java.util.Set;

public class ProblemContainer {

	/**
	 * The Function Error List set of error pin-function
	 */
	protected Set<EnumErrorType> pinProblems = new HashSet<>();

	public boolean isError() {
		return !this.pinProblems.isEmpty();
	}

	/**
	 * Get PinProblemList set of error pin-function
	 */
	public Set<EnumErrorType> getPinProblems() {
		// Returns the live set, so changes made through it alter this container.
		return this.pinProblems;
	}

	public void addPinProblem(EnumErrorType errorType) {
		this.pinProblems.add(errorType);
	}

	public void addAllPinProblem(Set<EnumErrorType> pinProblems) {
		this.pinProblems.addAll(pinProblems);
	}

	public void removePinProblem(EnumErrorType errorType) {
		this.pinProblems.remove(errorType);
	}

	public void removeAllPinProblem(Set<EnumErrorType> pinProblems) {
		this.pinProblems.removeAll(pinProblems);
	}

	public void clearPinProblems() {
		this.pinProblems.clear();
	}

}
