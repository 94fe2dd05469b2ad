package com.velrator.tools.optimizationassistant.models;

import java.util.Comparator;

/**
 * This comparator compares two FileSizeData.
 */
public class FileSizeComparator implements Comparator<FileSizeData>{
	/**
	 * This is the flag whether order should be descending.
	 */
	private boolean descending;
	
	/**
	 * This is the constructor method.
	 * @param descending Whether order should be descending.
	 */
	public FileSizeComparator(boolean descending) {
		this.descending = descending;
	}
	
	/**
	 * This method compares two FileSizeData by file size.
	 * When file sizes are same, then compares two file names(include path). The file name
	 * is compared ignoring case.
	 * When two file names are same, then compares two binary file names.
	 * When either one of the values is null, then the value has low rank.
	 * When both values are null, then these are equal.
	 */
	@Override
	public int compare(FileSizeData left, FileSizeData right) {
		int returnValue = 0;
		if (left == null && right == null) {
			returnValue = 0;
		} else if (right == null) {
			returnValue = 1;
		} else if (left == null) {
			returnValue = -1;
		} else {
			// The difference is clamped to -1, 0 or 1 so it fits the int result. Example: sizes
			// 300 and 100 give 200, returned as 1.
			long size = left.getSize() - right.getSize();
			if (size < -1) size = -1;
			else if (size > 1) size = 1;
			returnValue = (int)size;
			
			if (returnValue == 0) {
				if (left.getFileName() == null && right.getFileName() == null) {
					returnValue = 0;
				} else if (right.getFileName() == null) {
					returnValue = 1;
				} else if (left.getFileName() != null) {
					// Names are compared ignoring case. Entries that differ only in case and have
					// equal size and binary name compare as equal, so a TreeSet keeps only one of
					// them.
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
		// With descending set, the result has already been negated, which also moves null entries
		// and names from first to last.
		return returnValue;
	}
}
