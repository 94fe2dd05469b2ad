package com.velrator.tools.ouput;

import com.velrator.tools.misrac.Violation;

import java.io.File;
import java.util.List;

/**
 * Implementations get the source file name separately, before reporting, so it can be used to
 * build the output file name.
 */
public interface IMisraCWriter {
	/**
	 * This method used for write list of violations to file.
	 * @param violationList list of violations need to write to the file
	 * @param file source file
	 * */
	 
	void reportViolationToFile(List<Violation> violationList, File file);
	
	/**
	 * This method used for set name of source file which is used in name of output file
	 * @param fileNeedToCheck string which presents name of source file to check
	 * */ 
	void setFileNeedToCheck(String fileNeedToCheck);
}
