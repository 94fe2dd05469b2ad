/*
 * Three independent static comparisons for pin names, each returning a negative, zero or positive
 * int as a Comparator would. compareLetterNumber splits a name with a regex into a letter prefix
 * and a trailing integer. compareLetterNumber2 walks both char arrays, comparing letter runs by
 * length, digit runs by leading zeros and then value, and other characters by code.
 * compareWithNatureOrder splits names into digit and non-digit runs and compares the digit runs
 * numerically. Each private helper belongs to just one of these paths, and no state survives
 * between calls.
 */
package com.velrator.tools.pinconfigurator.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class compares pin name strings.
 *
 */

@SuppressWarnings("nls")
public class PinNameComparator {

	private PinNameComparator() {

	}

	/*
	 * compares 2 pin names. If they are equal apart from a trailing '#', the
	 * plain string comparison decides. Otherwise the letter parts are compared
	 * and, when those are equal ignoring case, the trailing numbers.
	 */
	public static int compareLetterNumber(String memberX, String memberY) {
		// Drops a single trailing '#', so "PTA1#" and "PTA1" reduce to the same string and are
		// then ordered by the plain comparison, "PTA1" first.
		String pinFuncX = removeTrailing(memberX);
		String pinFuncY = removeTrailing(memberY);

		if (pinFuncX.equalsIgnoreCase(pinFuncY)) {
			// Case-sensitive, so names that differ only in case or a trailing '#' still get a
			// stable order.
			return memberX.compareTo(memberY);
		}

		// letter
		String pinLetterX = extractLetter(pinFuncX);
		// "PTA12" gives "PTA"; a name of only digits such as "12" stays unchanged because the
		// regex needs a non-digit before the number.
		String pinLetterY = extractLetter(pinFuncY);

		// letters are the same
		if (pinLetterX.equalsIgnoreCase(pinLetterY)) {
			// number
			int pinNumberX = extractNumber(pinFuncX);
			int pinNumberY = extractNumber(pinFuncY);

			// extractNumber yields -1 when there is no trailing number. "PTA2" against "PTA10"
			// gives 2 - 10 = -8, and "GND" against "GND1" gives -1 - 1 = -2, so the bare name
			// sorts first.
			return pinNumberX - pinNumberY;
		}

		// Like the equality test above, this order ignores case.
		return pinLetterX.compareToIgnoreCase(pinLetterY);
	}

	public static int compareLetterNumber2(String memberX, String memberY) {
		char[] memberXString = memberX.toCharArray();
		char[] memberYString = memberY.toCharArray();

		int i = 0;

		while (i < memberXString.length && i < memberYString.length) {
			if (Character.isLetter(memberXString[i]) && Character.isLetter(memberYString[i])) {
				// judge the length of letter
				int result = compareLetter(memberXString, memberYString, i);
				if (result != 0) {
					return result;
				}
				i++;
				continue;
			} else {
				if (Character.isDigit(memberXString[i]) && Character.isDigit(memberYString[i])) {
					// judge the size of digit
					int[] returnValue = compareDigital(memberXString, memberYString, i);
					if (returnValue[0] != 0) {
						return returnValue[0];
					}
					// compareDigital returns the index just past the consumed zeros and digits
					// when the runs are equal.
					i = returnValue[1];
					continue;
				} else {
					// judge the size of char
					char letterX = memberXString[i];
					char letterY = memberYString[i];
					int result = charcompare(letterX, letterY);
					if (result != 0) {
						return result;
					}
					i++;
					continue;
				}
			}
		}

		// All compared positions were equal, so the longer string sorts after.
		if (memberX.length() > i) {
			return 1;
		} else if (memberY.length() > i) {
			return -1;
		}

		return 0;
	}
	
	
	public static int compareWithNatureOrder(String s1, String s2) {
        // 使用正则表达式拆分
        Matcher m1 = split(s1);
        Matcher m2 = split(s2);

        // Because && short-circuits, m2 is not advanced once m1 runs out. The loop stops when
        // either name has no more runs.
        while (m1.find() && m2.find()) {
            String part1 = m1.group();
            String part2 = m2.group();

            int result;
            // Each run has at least one character, and runs alternate between digits and
            // non-digits, so a run whose first character is a digit is entirely digits.
            if (isDigit(part1.charAt(0)) && isDigit(part2.charAt(0))) {
                result = compareNumbers(part1, part2);
            } else {
                // Non-digit runs compare case-sensitively by character code.
                result = part1.compareTo(part2);
            }

            if (result != 0) {
                return result;
            }
        }
        // all compared parts are equal
        return s1.compareTo(s2); 
    }

    private static Matcher split(String s) {
        // 正则表达式将字符串拆分为数字和字符序列
        Pattern pattern = Pattern.compile("\\d+|\\D+");
        return pattern.matcher(s);
    }

    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    private static int compareNumbers(String s1, String s2) {
           	
    	int intS1;
    	int intS2;
    	
    	// Leading zeros are removed but a final lone zero is kept, so "007" becomes "7" and "000"
    	// becomes "0".
    	s1 = s1.replaceFirst("^0+(?!$)", "");
    	s2 = s2.replaceFirst("^0+(?!$)", "");
    	
    	intS1 = Integer.parseInt(s1);
    	intS2 = Integer.parseInt(s2);
    	
        return Integer.compare(intS1, intS2);
    }
	
	
	

	/**
	 * More leading zeros sorts lower: "01" against "1" counts one zero against none and gives -1.
	 * With equal counts the values decide. For equal values the index moves past the zeros plus
	 * the digit count of numberY; a run of only zeros has numberY 0 and skips just the zeros. "00"
	 * against "00" returns {0, i + 2}.
	 */
	private static int[] compareDigital(char[] memberXString, char[] memberYString, int i) {
		int numberZeroX = numberZero(memberXString, i);
		int numberZeroY = numberZero(memberYString, i);

		int numberX = 0, numberY = 0;

		if (i + numberZeroX < memberXString.length) {
			numberX = getContinuousDigitsFromArray(memberXString, i + numberZeroX);
		}

		if (i + numberZeroY < memberYString.length) {
			numberY = getContinuousDigitsFromArray(memberYString, i + numberZeroY);
		}

		int result;
		if (numberZeroX == numberZeroY) {
			result = digitcompare(numberX, numberY);
			if (result == 0) {
				int flag;
				if (numberY == 0) {
					i += numberZeroX;
				} else {
					flag = String.valueOf(numberY).length();
					i = i + flag + numberZeroX;
				}
			}
		} else {
			if (numberZeroX > numberZeroY) {
				result = -1;
			} else {
				result = 1;
			}
		}
		return new int[] { result, i };
	}

	private static int compareLetter(char[] memberXString, char[] memberYString, int i) {
		int numberX = getContinuousLetterFromArray(memberXString, i);
		int numberY = getContinuousLetterFromArray(memberYString, i);
		// judge the length
		if (numberX > numberY) {
			return 1;
		} else if (numberX < numberY) {
			return -1;
		} else {
			// judge the size of character
			char letterX = memberXString[i];
			char letterY = memberYString[i];
			int result = charcompare(letterX, letterY);
			if (result != 0) {
				return result;
			}
			return 0;
		}
	}

	private static int digitcompare(int numberX, int numberY) {
		if (numberX > numberY) {
			return 1;
		} else if (numberX == numberY) {
			return 0;
		} else {
			return -1;
		}
	}

	private static int charcompare(char numberX, char numberY) {
		if (numberX > numberY) {
			return 1;
		} else if (numberX == numberY) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Parses the digit run starting at the given index, or returns 0 when that character is not a
	 * digit.
	 */
	private static int getContinuousDigitsFromArray(char[] memberXString, int number) {
		if (Character.isDigit(memberXString[number])) {
			String text = String.valueOf(memberXString);
			text = text.substring(number);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char chrs = text.charAt(i);
				if (!Character.isDigit(chrs)) {
					break;
				}
				sb.append(chrs);
			}
			return Integer.parseInt(sb.toString());
		}
		return 0;
	}

	private static int getContinuousLetterFromArray(char[] memberXString, int number) {
		if (Character.isLetter(memberXString[number])) {
			String text = String.valueOf(memberXString);
			text = text.substring(number);
			StringBuilder sb = null;
			for (int i = 0; i < text.length(); i++) {
				char chrs = text.charAt(i);
				if (!Character.isLetter(chrs)) {
					break;
				}
				if (sb == null) {
					sb = new StringBuilder();
				}
				sb.append(chrs);
			}
			if (sb != null) {
				return sb.length();
			} else {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Counts consecutive '0' characters from the index; 0 when the text there does not start with
	 * '0'.
	 */
	private static int numberZero(char[] memberXString, int number) {
		String text = String.valueOf(memberXString);
		text = text.substring(number);
		int numberZero = 0;
		if (text != null) {
			if (text.startsWith("0")) {
				for (int i = 0; i < text.length(); i++) {
					char chrs = text.charAt(i);
					if (chrs == '0') {
						numberZero++;
					} else {
						break;
					}
				}
			}
		}

		return numberZero;
	}

	private static int extractNumber(String input) {
		Pattern lastIntPattern = Pattern.compile("[^0-9]+([0-9]+)$");
		Matcher matcher = lastIntPattern.matcher(input);
		if (matcher.find()) {
			String number = matcher.group(1);
			return Integer.parseInt(number);
		}
		// invalid
		return -1;
	}

	private static String extractLetter(String input) {
		Pattern lastIntPattern = Pattern.compile("[^0-9]+([0-9]+)$");
		Matcher matcher = lastIntPattern.matcher(input);
		if (matcher.find()) {
			String number = matcher.group(1);
			return input.substring(0, input.length() - number.length());
		}

		return input;
	}

	private static String removeTrailing(String input) {
		if (input.endsWith("#")) {
			return input.substring(0, input.length() - 1);
		}
		return input;
	}

}
