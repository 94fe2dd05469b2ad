package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.localDBManager.Register;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;
import com.velrator.tools.smartmanual.ui.views.RegisterNameData.RegisterNameDataType;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterNameParserSC32 extends RegisterNameParser
{
	private String strTargetMcuGroup;
	/**
	 * Uses lowercase "mode" because parseRegisterName lowercases the whole input first, while
	 * makeRegisterName writes "MODE". For example " (user mode)" gives the group "user".
	 */
	private static Pattern modePattern = Pattern.compile(" \\((?<mode>[^\\(\\)]+) mode\\)");

	public RegisterNameParserSC32(String targetMcuGroup)
	{
		strTargetMcuGroup = targetMcuGroup;
	}

	/**
	 * Searches the register name in the DB module which matches specified register name. And return the searched register name.
	 * 
	 * @param moduleSymbol
	 *            - module symbol name which the register name belongs to.
	 * @param registerSymbol
	 *            - register symbol name which will be searched in the corresponding Module name.
	 * @return Searched register symbol name. If the register name is not found in DB, specified registerSymbol is returned.
	 */
	private String getDBRegisterSymbolName(String moduleSymbol, String registerSymbol)
	{
		DBRegisterSymbolName dbRegisterSymbolName = new DBRegisterSymbolName(strTargetMcuGroup, moduleSymbol, registerSymbol);
		return dbRegisterSymbolName.getDBRegisterSymbolName();
	}

	/**
	 * Verify if the specified string is bit element. b is used to access all bits.
	 * 
	 * @param element
	 *            - String needs verify.
	 * @return true if the string is the bit element, otherwise false.
	 */
	private boolean isBitElement(String element)
	{
		String lowerElement = element.toLowerCase(Locale.ENGLISH);
		return "b".equals(lowerElement);
	}

	private RegisterNameDataType getRegisterNameDataType(String[] segments)
	{
		RegisterNameDataType dataType = RegisterNameDataType.RDTYPE_NONE;
		if (segments.length == 1)
		{
			// Expecting to get a module name
			if (segments[0].isEmpty() || segments[0].matches(".*[.].*"))
			{
				dataType = RegisterNameDataType.RDTYPE_NONE;
			}
			else
			{
				dataType = RegisterNameDataType.RDTYPE_MODULE;
			}
		}
		else if (segments.length == 2)
		{
			// Expecting to get 1.Module name; 2. Register name
			// Also allow to get 1.Cluster name; 2. Register name with index expression (.+\[.+\])
			if (segments[0].isEmpty() || segments[0].matches(".*[.].*") || segments[1].matches(".*[.].*|_"))
			{
				dataType = RegisterNameDataType.RDTYPE_NONE;
			}
			else
			{
				dataType = RegisterNameDataType.RDTYPE_REGISTER;
			}

			// Runs after the dot test, so a match here overrides RDTYPE_NONE even when segment 1
			// contains '.'.
			if (!segments[0].isEmpty() && isClusterRegister(segments[1]))
			{
				dataType = RegisterNameDataType.RDTYPE_REGISTER;
			}
		}
		else if (segments.length == 3)
		{
			// Expecting to get 1.Module name; 2. Register name; 3. "b" or empty
			if (segments[0].isEmpty() || segments[1].isEmpty())
			{
				dataType = RegisterNameDataType.RDTYPE_NONE;
			}
			else
			{
				// The input is already lowercased, so this exact comparison agrees with
				// isBitElement.
				if (segments[2].isEmpty() || "b".equals(segments[2]))
				{
					dataType = RegisterNameDataType.RDTYPE_MIX_OF_REGISTER_BIT;
				}
				else
				{
					dataType = RegisterNameDataType.RDTYPE_NONE;
				}
			}
		}
		else if (segments.length == 4)
		{
			// Expecting to get 1.Module name; 2. Register name; 3. b; 4. bit name
			if (segments[0].isEmpty() || segments[1].isEmpty())
			{
				dataType = RegisterNameDataType.RDTYPE_NONE;
			}
			else
			{
				if (isBitElement(segments[2])) // "b"
				{
					dataType = RegisterNameDataType.RDTYPE_BIT;
				}
				else
				{
					dataType = RegisterNameDataType.RDTYPE_NONE;
				}
			}
		}
		else
		{
			dataType = RegisterNameDataType.RDTYPE_NONE;
		}
		return dataType;
	}

	/**
	 * find() accepts a match anywhere in the segment, not only at its start.
	 */
	private static boolean isClusterRegister(String register)
	{
		Pattern clusterRegisterPattern = Pattern.compile("\\w+\\[\\d+|\\*\\]\\.");
		Matcher matcher = clusterRegisterPattern.matcher(register);
		return matcher.find();
	}

	@Override
	public RegisterNameData parseRegisterName(String registerName, RegisterNameParseType parseType)
	{
		RegisterNameData regNameData = new RegisterNameData();
		// The separator has capitals, but the input is lowercased before it is inserted, so it can
		// never occur in the input text itself.
		String separator = "SplitHere";

		if (registerName != null)
		{
			registerName = registerName.toLowerCase(Locale.ENGLISH);
			// Module name only, followed by "-" or "->"
			if (registerName.matches("\\w+-") || registerName.matches("\\w+->"))
			{
				// For example "adc->" becomes "adcSplitHere", which splits into "adc" and an empty
				// second segment.
				registerName = registerName.substring(0, registerName.lastIndexOf('-')) + separator;
			}
			else if (registerName.matches("\\w+->.+"))
			{
				// This test must come before the "_b" tests. A name ending in "_b" does not end in
				// "_", so those cases still reach the branches below.
				if (registerName.matches("\\w+->.+_")) // With this condition is Sub Index registers, because bit is not selected finish with char "_"
				{
					registerName = registerName.replace("->", separator);
					registerName = registerName.substring(0, registerName.lastIndexOf('_')) + separator;
				}
				else if (registerName.matches("\\w+->.+_b")) // With this condition is bit registers, because register name is finish with "_b"
				{
					registerName = registerName.replace("->", separator);
					registerName = registerName.substring(0, registerName.lastIndexOf('_')) + separator + "b";
				}
				else if (registerName.matches("\\w+->.+_b\\..*")) // register_name_b.bit_name
				{
					registerName = registerName.replace("->", separator);
					registerName = registerName.replace("_b.", separator + "b" + separator);
				}
				else if (registerName.matches("\\w+->.+_b\\[.*")) // correct form is register_name_b[*].bit_name or register_name_b[*].element_b
				{
					registerName = registerName.replace("->", separator);
					if (registerName.contains("."))
					{
						// For example "adc->reg_b[3].bit" becomes module "adc", register "reg[*]",
						// "b" and "bit". Any numeric subscript is replaced by "[*]".
						registerName = registerName.replaceAll("_b\\[(\\d+|\\*)\\]\\.", "[*]" + separator + "b" + separator);
					}
					else // register_name_b[*]
					{
						// For example "adc->reg_b[3]" splits into "adc", "reg_b[3]" and "", which
						// is later classed as RDTYPE_MIX_OF_REGISTER_BIT.
						registerName = registerName + separator;
					}
				}
				else
				{
					registerName = registerName.replace("->", separator);
				}
			}
			else
			{
				// Also covers input without "->", where "_b." alone separates register and bit.
				registerName = registerName.replace("->", separator);
				registerName = registerName.replace("_b.", separator + "b" + separator);
			}
		}

		// The -1 limit keeps trailing empty segments. For example "adc->adcsr_" becomes
		// "adcSplitHereadcsrSplitHere", which splits into "adc", "adcsr" and "", and that third
		// empty segment is what marks the "_" form.
		String[] segments = (registerName == null ? "" : registerName).split(separator, -1);
		regNameData.dataType = getRegisterNameDataType(segments);

		switch (regNameData.dataType)
		{
		case RDTYPE_MODULE:
			regNameData.moduleSymbol = segments[0];
			regNameData.registerSymbol = "";
			regNameData.bitSymbol = "";
			break;
		case RDTYPE_REGISTER:
			regNameData.moduleSymbol = segments[0];
			// For a register followed by a mode, for example "reg (user mode)", only the text
			// before the first space is looked up.
			if (segments[1].contains(" "))
			{
				regNameData.registerSymbol = getDBRegisterSymbolName(segments[0], segments[1].substring(0, segments[1].indexOf(' ')));
				// The substring keeps the leading space that modePattern expects. If anything else
				// follows, matches() fails and no mode is set.
				Matcher modeMatcher = modePattern.matcher(segments[1].substring(segments[1].indexOf(' ')));
				if (modeMatcher.matches())
				{
					regNameData.setMode(modeMatcher.group("mode"));
				}
			}
			else
			{
				regNameData.registerSymbol = getDBRegisterSymbolName(segments[0], segments[1]);
			}
			regNameData.bitSymbol = "";
			break;
		case RDTYPE_BIT:
			regNameData.moduleSymbol = segments[0];
			regNameData.registerSymbol = getDBRegisterSymbolName(segments[0], segments[1]);
			if (segments.length > 3)
			{
				if (segments[3].contains(" "))
				{
					// Same split as for registers. The bit name stops at the first space, and the
					// rest may carry a mode.
					regNameData.bitSymbol = segments[3].substring(0, segments[3].indexOf(' '));
					Matcher modeMatcher = modePattern.matcher(segments[3].substring(segments[3].indexOf(' ')));
					if (modeMatcher.matches())
					{
						regNameData.setMode(modeMatcher.group("mode"));
					}
				}
				else
				{
					regNameData.bitSymbol = segments[3];
				}
			}
			else
			{
				regNameData.bitSymbol = "";
			}

			break;
		case RDTYPE_MIX_OF_REGISTER_BIT:
			regNameData.moduleSymbol = segments[0];
			regNameData.registerSymbol = getDBRegisterSymbolName(segments[0], segments[1]);

			// Restore the suffix removed while splitting
			if ("b".equals(segments[2]))
			{
				regNameData.registerSymbol += "_b";
			}
			else
			{
				regNameData.registerSymbol += "_";
			}
			regNameData.bitSymbol = "";
			break;
		default:
			regNameData.moduleSymbol = "";
			regNameData.registerSymbol = "";
			regNameData.bitSymbol = "";
		}

		return regNameData;
	}

	@Override
	public String makeRegisterName(String moduleSym)
	{
		return moduleSym;
	}

	@Override
	public String makeRegisterName(String moduleSym, String registerSym, String mode)
	{
		return moduleSym + "->" + registerSym + (mode == null ? "" : " (" + mode + " MODE)");
	}

	@Override
	public String makeRegisterName(String moduleSym, String registerSym, String bitSym, String mode)
	{
		String bitName = moduleSym + "->" + registerSym + "_b." + bitSym + (mode == null ? "" : " (" + mode + " MODE)");
		// Moves the subscript behind "_b". For example "adc->reg[3]_b.bit" becomes
		// "adc->reg_b[3].bit", which is the form parseRegisterName accepts.
		return bitName.replaceFirst("(\\[([0-9]+|\\*)\\])_b\\.", "_b$1.");
	}

	/**
	 * This class retrieves the name of register from local DB according to register symbol name written by the user in the input register name.
	 */
	private class DBRegisterSymbolName
	{
		/*****************************************/
		/** Define Variable for this Class **/
		/*****************************************/
		/** Name of the Registar found in DB **/
		private String strDBRegisterSymbolName;

		/*****************************************/
		/** Define Constructor for this Class **/
		/*****************************************/
		/**
		 * Constructor
		 * 
		 * @param targetMcuGroup
		 *            - Name of the target MCU name.
		 * @param moduleSymbol
		 *            - Name of Module which register belongs to.
		 * @param registerSymbol
		 *            - Name of Register include Index format
		 * 
		 */
		public DBRegisterSymbolName(String targetMcuGroup, String moduleSymbol, String registerSymbol)
		{
			// Get Register Name(RegisterSymbol) and Index(RegisterIndex) if register name format is Array.
			String strRegisterName = getArrayName(registerSymbol);
			// null means the name is not in array format.
			String strRegisterIndex = getArrayIndex(registerSymbol);

			// If register name is not Array Format.
			if (strRegisterIndex == null)
			{
				strDBRegisterSymbolName = registerSymbol;
			}
			else
			{
				// Validate and convert Register Index to compare.
				strRegisterIndex = strRegisterIndex.trim();
				// Only the prefix is removed, and no hex-to-decimal conversion happens. For
				// example "0x10" is compared as the text "10".
				strRegisterIndex = trimHexPrefix(strRegisterIndex);
				strRegisterIndex = trimLeftZero(strRegisterIndex);

				// Search Register Symbol Name according to register name and index
				strDBRegisterSymbolName = searchDBRegisterSymbol(targetMcuGroup, moduleSymbol, strRegisterName, strRegisterIndex);

				// If DB does not have Register Symbol searched, specifed Register Symbol should be used as it is.
				if (strDBRegisterSymbolName.isEmpty())
				{
					strDBRegisterSymbolName = registerSymbol;
				}
			}
		}

		/**************************************/
		/** public Method for this Class **/
		/**************************************/
		/**
		 * Getter method for this object data. Returns searched Register name
		 * 
		 * @return Searched Register name
		 */
		public String getDBRegisterSymbolName()
		{
			return strDBRegisterSymbolName;
		}

		/**************************************/
		/** private Method for this Class **/
		/**************************************/
		/**
		 * Search register name in local DB according to specified module, register name and index.
		 * 
		 * @param targetMcuGroup
		 *            - MCU Name
		 * @param moduleSymbol
		 *            - Module name which the register belongs to
		 * @param registerArrayName
		 *            - Register name
		 * @param registerArrayIndex
		 *            - Index of register
		 * @return Searched register Name. If there is no result found, empty string is returned.
		 */
		private String searchDBRegisterSymbol(String targetMcuGroup, String moduleSymbol, String registerArrayName, String registerArrayIndex)
		{
			try
			{
				final List<Register> registers;
				{
					// The loop below re-checks every returned register, so this key only has to
					// narrow the candidates.
					String registerSymbolWithWC = registerArrayName + "%" + registerArrayIndex;
					SearchManualWrapper searchDBWrapper = new SearchManualWrapper();
					searchDBWrapper.setTargetMcuGroup(targetMcuGroup);
					registers = searchDBWrapper.getRegisterList(moduleSymbol.toUpperCase(Locale.ENGLISH), registerSymbolWithWC.toUpperCase(Locale.ENGLISH), 0, 0);
					searchDBWrapper.close();
				}

				String upperArrayName = registerArrayName.toUpperCase(Locale.ENGLISH);
				for (Register register : registers)
				{
					if (register.getRegisterSymbolName().startsWith(upperArrayName))
					{
						String index = register.getRegisterSymbolName().replaceFirst(upperArrayName, "");
						// The text after the name is trimmed and stripped of leading zeros the
						// same way as the user index, so "03" and "3" compare equal.
						index = trimLeftZero(index.trim());
						if (registerArrayIndex.equals(index))
						{
							return register.getRegisterSymbolName();
						}
					}
				}
			}
			catch (SearchManualException e)
			{
				// If any exception occurred, an empty string should be returned.
			}
			return "";
		}

		/**
		 * Convert register name which is array format to name.
		 * 
		 * @param fullName
		 *            - register name which includes index
		 * @return Register name which is converted. If fulName is not array format, fullName is set to converted register name.
		 */
		private String getArrayName(String fullName)
		{
			String strLinkedRegistarName;

			if (IsArrayFormat(fullName))
			{
				int indexOfArraySubscript = fullName.indexOf('[');
				strLinkedRegistarName = fullName.substring(0, indexOfArraySubscript);
			}
			else
			{
				strLinkedRegistarName = fullName;
			}
			return strLinkedRegistarName;
		}

		/**
		 * Convert register name which is array format to index.
		 * 
		 * @param fullName
		 *            - register name which includes index format
		 * @return Index name which is converted. If fulName is not array format, return null.
		 */
		private String getArrayIndex(String fullName)
		{
			String strLinkedRegistarIndex;

			if (IsArrayFormat(fullName))
			{
				int indexOfArraySubscript = fullName.indexOf('[');
				int indexOfArraySubscriptEnd = fullName.indexOf(']');
				strLinkedRegistarIndex = fullName.substring(indexOfArraySubscript + 1, indexOfArraySubscriptEnd);
			}
			else
			{
				strLinkedRegistarIndex = null;
			}
			return strLinkedRegistarIndex;
		}

		/**
		 * Verify if the input name includes array format or not. Array format is like "X[n]". Where X and n are non-empty.
		 * 
		 * @param fullName
		 *            - name needs check
		 * @return true if format is array, otherwise false.
		 */
		private boolean IsArrayFormat(String fullName)
		{
			int indexOfArraySubscript = fullName.indexOf('[');
			// More than one '[' is rejected. For example "a[1][2]" is not array format.
			if (indexOfArraySubscript != fullName.lastIndexOf('[')) // Check multiple charecters
			{
				return false;
			}
			int indexOfArraySubscriptEnd = fullName.indexOf(']');
			if (indexOfArraySubscriptEnd != fullName.lastIndexOf(']')) // Check multiple charecters
			{
				return false;
			}
			if (indexOfArraySubscript != -1 && indexOfArraySubscript < indexOfArraySubscriptEnd)
			{
				String strBeforeIndex = fullName.substring(0, indexOfArraySubscript);
				String strIndex = fullName.substring(indexOfArraySubscript + 1, indexOfArraySubscriptEnd);
				String strAfterIndex = fullName.substring(indexOfArraySubscriptEnd + 1);

				// "reg[3]" is accepted. "[3]", "reg[]" and "reg[3]x" are rejected.
				if (!strBeforeIndex.isEmpty() && !strIndex.isEmpty() && strAfterIndex.isEmpty())
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}

		/**
		 * Removes hexadecimal prefix "0x" or "0X" from index
		 * 
		 * @param index
		 *            - Register index
		 * @return Register index which does not include hexadecimal prefix.
		 */
		private String trimHexPrefix(String index)
		{
			String strIndex;
			if (index.startsWith("0x"))
			{
				// Since the index starts with "0x", the first occurrence is the prefix itself.
				strIndex = index.replaceFirst("0x", "");
			}
			else if (index.startsWith("0X"))
			{
				strIndex = index.replaceFirst("0X", "");
			}
			else
			{
				strIndex = index;
			}
			return strIndex;
		}

		/**
		 * Remove the left 0 from the register index
		 * 
		 * @param index
		 *            - Register index
		 * @return Register index without left 0
		 */
		private String trimLeftZero(String index)
		{
			String strIndex = index;
			if (index.startsWith("0"))
			{
				// Only the leading run is removed, because the string is known to start with '0'.
				// For example "007" becomes "7", and "000" becomes "" and then "0".
				strIndex = index.replaceFirst("[0]+", "");
				if (strIndex.isEmpty())
				{
					strIndex = "0";
				}
			}
			return strIndex;
		}
	}
}
