package com.velrator.tools.optimizationassistant.models;

/**
 * This class presents information about information size data which were
 * extracted for function.
 *
 */
public abstract class AbstractSizeData {

	/** hash key for fileName */
	protected static final String KEY_FILE_NAME = "fileName"; //$NON-NLS-1$
	/** hash key for binaryFileName */
	protected static final String KEY_BINARY_FILE_NAME = "binaryName"; //$NON-NLS-1$
	/** hash key for size */
	protected static final String KEY_SIZE = "size"; //$NON-NLS-1$

	/** separator for getting full name */
	protected static final String SEPARATOR_FOR_GET_FULL_NAME = "|"; //$NON-NLS-1$

	/** file name which includes function */
	private String fileName;

	/** binary file name which includes function */
	private String binaryFileName;

	/** size */
	private long size;

	protected AbstractSizeData(String fileName, String binaryFileName, long size) {
		this.fileName = fileName;
		this.binaryFileName = binaryFileName;
		// Goes through setSize so a subclass override of it also sees the initial size.
		setSize(size);
	}

	public long getSize() {
		return size;
	}

	/**
	 * @return file name which includes function
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return binary file Name in which function is contained
	 */
	public String getBinaryFileName() {
		return binaryFileName;
	}

	/**
	 * add some size for function
	 *
	 * @param functionSize
	 *            size to be added to function
	 */
	public void addSize(long functionSize) {
		// Uses the getter and setter so overrides apply; the sum is unchecked and wraps past
		// Long.MAX_VALUE.
		setSize(getSize() + functionSize);
	}

	/**
	 * StackSizeAccessor merges entries whose keys are equal, so equal keys must mean the same
	 * function.
	 */
	public abstract String getFullNameKey();

	public void setSize(long size) {
		this.size = size;
	}

}
