package com.velrator.tools.fitconfigurator.utils;

import java.util.Locale;

/**
 * This class supports for reading different information from a part number
 *
 */
public class PartNumberReader {

	private PartNumberReader() {
	}

	/**
	 * This method is to get a family name from a part number
	 * 
	 * @param partNumber
	 * @return the family, or an empty string if unknown
	 */
	public static String getFamily(String partNumber) {
		String result = ""; //$NON-NLS-1$
		if (partNumber == null || partNumber.isEmpty()) {
			return ""; //$NON-NLS-1$
		} else {
			// Lengths are checked on the trimmed text, and the prefix is compared with exact case
			// here, unlike in getGroup.
			if(partNumber.trim().length() < 4)
			{
				return ""; //$NON-NLS-1$
			}
			if (partNumber.trim().substring(0, 4).equals("R5F5")) { //$NON-NLS-1$
				result = "RX"; //$NON-NLS-1$
			}
		}

		return result;
	}

	/**
	 * This method is to get a series from a part number
	 * 
	 * @param partNumber
	 * @return the series, or an empty string if unknown
	 */
	public static String getSeries(String partNumber) {
		String result = ""; //$NON-NLS-1$
		if (partNumber == null || partNumber.isEmpty()) {
			return ""; //$NON-NLS-1$
		} else {
			if(partNumber.trim().length() < 5)
			{
				return "";
			}
			// The fifth character picks the series, e.g. "R5F56..." gives RX600. Any other prefix
			// gives an empty string.
			String strTemp = partNumber.trim().substring(0, 5);
			if (strTemp.equals("R5F57")) { //$NON-NLS-1$
				result = "RX700"; //$NON-NLS-1$
			} else if (strTemp.equals("R5F56")) { //$NON-NLS-1$
				result = "RX600"; //$NON-NLS-1$
			} else if (strTemp.equals("R5F52")) { //$NON-NLS-1$
				result = "RX200"; //$NON-NLS-1$
			} else if (strTemp.equals("R5F51")) { //$NON-NLS-1$
				result = "RX100"; //$NON-NLS-1$
			}
		}

		return result;
	}

	/**
	 * This method is to get a group which its part number should be suitable for
	 * 
	 * @param partNumber
	 * @return the group, or an empty string if unknown
	 */
	public static String getGroup(String partNumber) {
		String result = ""; //$NON-NLS-1$
		if (partNumber == null || partNumber.isEmpty()) {
			return ""; //$NON-NLS-1$
		} else {
			if (partNumber.trim().length() < 7) {
				return ""; //$NON-NLS-1$
			}
			if (partNumber.trim().substring(0, 4).equalsIgnoreCase("R5F5")) { //$NON-NLS-1$
				// Characters five to seven form the group, e.g. "R5F565NEDDFB" gives "RX65N".
				// Their case is kept as written in the part number.
				result = "RX" + partNumber.trim().substring(4, 7); //$NON-NLS-1$
			}
			// For these two codes the result is renamed to a different group name.
			if (result.equals("RX651")) { //$NON-NLS-1$
				result = "RX65N"; //$NON-NLS-1$
			}
			else if(result.equals("RX23E")) {//$NON-NLS-1$
				result = "RX23E-A";//$NON-NLS-1$
			}
		}

		return result;
	}

	/**
	 * This method is to get a toolchain vendor name from a toolchain name
	 * 
	 * @param toolchainName
	 * @return the vendor name, or an empty string if unknown
	 */
	public static String getToolChain(String toolchainName) {
		String result = ""; //$NON-NLS-1$
		if (toolchainName == null || toolchainName.isEmpty()) {
			return ""; //$NON-NLS-1$
		} else {
			// Locale.ENGLISH keeps the upper-casing the same under any default locale.
			if (toolchainName.toUpperCase(Locale.ENGLISH).contains("RXC")) { //$NON-NLS-1$
				result = "Velrator"; //$NON-NLS-1$
			}
		}

		return result;
	}
	
	/**
	 * This method is to get size of ROM
	 * 
	 * @param partNumber
	 * @return the ROM size character of the part number
	 */
	public static String getDeviceROMSize(String partNumber) {
		// The part number must be non-null and at least eight characters long. It is not trimmed,
		// so leading spaces shift the position. For example, "R5F565NEDDFB" gives "E".
		return partNumber.substring(7, 8);
	}

}
