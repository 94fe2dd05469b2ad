package com.velrator.tools.optimizationassistant.models;

import java.util.Comparator;

/**
 * This comparator compares two FunctionSizeData.
 */
public class FunctionSizeComparator implements Comparator<FunctionSizeData> {
	/**
	 * This is the flag whether order should be descending.
	 */
	private boolean descending;
	
	/**
	 * This is the constructor method.
	 * @param descending Whether order should be descending.
	 */
	public FunctionSizeComparator(boolean descending){
		this.descending = descending;
	}
	
	/**
	 * This method compares two FunctionSizeData by its size, function name, file name and binary
	 * file name.
	 * When function sizes are same, then compares two function names. When two function names
	 * are same, then compares two file names(include path). The file name is compared ignoring case.
	 * When two file names are same, then compares two binary file names.
	 * When either one of the values is null, then the value has low rank.
	 * When both values are null, then these are equal.
	 */
	@Override
	public int compare(FunctionSizeData left, FunctionSizeData right) {
		int returnValue = 0;
		if (left == null && right == null) {
			returnValue = 0;
		} else if (right == null) {
			returnValue = 1;
		} else if (left == null) {
			returnValue = -1;
		} else {
			// The difference is clamped to -1, 0 or 1 so the long fits the int result. Example: 64
			// minus 512 is -448, returned as -1.
			long size = left.getSize() - right.getSize();
			if (size < -1) size = -1;
			else if (size > 1) size = 1;
			returnValue = (int)size;
			
			if (returnValue == 0) {
				// Ties on size fall through to function name, then file name, then binary file
				// name. Each is compared ignoring case, and each ranks null lowest. Two entries
				// equal on all four compare as 0, so a TreeSet keeps only the first one added.
				if (left.getName() == null && right.getName() == null) {
					returnValue = 0;
				} else if (right.getName() == null) {
					returnValue = 1;
				} else if (left.getName() != null) {
					returnValue = left.getName().compareToIgnoreCase(right.getName());
				} else {
					returnValue = -1;
				}
			}
			
			if (returnValue == 0) {
				if (left.getFileName() == null && right.getFileName() == null) {
					returnValue = 0;
				} else if (right.getFileName() == null) {
					returnValue = 1;
				} else if (left.getFileName() != null) {
					returnValue = left.getFileName().compareToIgnoreCase(right.getFileName());
				} else {
					returnValue = -1;
				}
			}
			
			if (returnValue == 0) {
				if (left.getBinaryFileName() == null && right.getBinaryFileName() == null) {
					returnValue = 0;
				} else if (right.getBinaryFileName() == null) {
					returnValue = 1;
				} else if (left.getBinaryFileName() != null) {
					returnValue = left.getBinaryFileName().compareToIgnoreCase(right.getBinaryFileName());
				} else {
					returnValue = -1;
				}
			}
		}
		
		//Check whether had better reverse order(descending order).
		if (this.descending) returnValue = -returnValue;
		// With descending set, the sign is flipped, putting the largest size first and null
		// entries or names last.
		return returnValue;
	}

}
