package com.velrator.tools.pinconfigurator.api;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Supports searching for strings with wildcards '?' and '*'.
 *
 */
@SuppressWarnings("nls")

public class StringMatcher {
	/**
	 * Matches exactly one character
	 */
	private static final char Q_MARK = '?';

	/**
	 * Matches zero or more characters
	 */
	private static final char ASTERISK = '*';

	private static final String QUOTE_STAR = "\\Q"; //$NON-NLS-0$
	private static final String QUOTE_END = "\\E"; //$NON-NLS-0$
	private Pattern pattern;
	private boolean caseSensitive;

	/**
	 * Calls {@link #StringMatcher(String, boolean, boolean, boolean) StringMatcher
	 * (pattern, false, true, false)}
	 */
	public StringMatcher(String pattern) {
		this(pattern, false, true, false);
	}

	/**
	 * Creates a matcher with a given pattern
	 * @param pattern           the pattern for the new matcher. Must not be
	 *                          <code>null</code>
	 * @param leadingWildCard   if <code>true</code>, a '*' is inserted at the
	 *                          beginning of the <code>pattern</code>. If
	 *                          <code>pattern</code> already starts with '*', this
	 *                          flag has no effect.
	 * @param trailingWildCard  if <code>true</code>, a '*' is appended at the end
	 *                          of the <code>pattern</code>. If
	 *                          <code>pattern</code> already ends with '*', this flag
	 *                          has no effect.
	 * @param caseSensitive     indicates if upper/lower case must be respected when
	 *                          matching the patterns
	 */
	public StringMatcher(String pattern, boolean leadingWildCard, boolean trailingWildCard, boolean caseSensitive) {

		// An empty pattern gets no wildcards and compiles to an empty regex, which matches only
		// empty text.
		if (!pattern.isEmpty()) {
			if (leadingWildCard) {
				pattern = ASTERISK + pattern;
			}
			if (trailingWildCard) {
				pattern = pattern + ASTERISK;
			}
			pattern = transform(pattern, caseSensitive);
		}
		this.pattern = Pattern.compile(pattern);
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Tests if the string matches the pattern
	 * @param text text to be tested for a match.
	 * @return <code>true</code> if the string matches the pattern, <code>false</code>
	 * otherwise
	 */
	public boolean match(String text) {
		// Pattern and text are both lowercased with Locale.ENGLISH, so matching does not depend on
		// the default locale.
		return pattern.matcher(caseSensitive ? text : text.toLowerCase(Locale.ENGLISH)).matches();
	}

	/**
	 * Transforms a pattern containing regexes into a pattern as used in the Java
	 * Regex API. <br>
	 * I.e. quotes everything that is not inside <code>&lt;&lt;...&gt;&gt;</code>
	 * and replaces runs of '?' by '.{n}' and runs of '*' by '.*'. In addition the
	 * pattern is converted to lower case, if <code>caseSensitive</code> is
	 * <code>false</code>.
	 * @param pattern    A pattern of input characters
	 * @param caseSensitive <code>true</code> if the matching should be case sensitive.
	 * @return pattern to be used with the Java Regex API.
	 */
	private String transform(String pattern, boolean caseSensitive) {
		// j marks the start of literal text not yet quoted. Each wildcard or regex block first
		// quotes [j, i) and is then rewritten. For example, "a?b*" becomes "\Qa\E.{1}\Qb\E.*".
		StringBuilder sb = new StringBuilder(caseSensitive ? pattern : pattern.toLowerCase(Locale.ENGLISH));
		int i = 0;
		int j = 0;
		while (i < sb.length()) {
			char currentChar = sb.charAt(i);
			if (isRegexBlock(sb, i)) {
				i = quote(sb, j, i);
				i = replaceRegexBlock(sb, i);
			} else if (currentChar == Q_MARK) {
				i = quote(sb, j, i);
				i = replaceQMark(sb, i);
			} else if (currentChar == ASTERISK) {
				i = quote(sb, j, i);
				i = replaceAsterisk(sb, i);
			} else {
				i++;
				continue;
			}
			j = i;
		}
		quote(sb, j, i);
		return sb.toString();
	}

	private int replaceQMark(StringBuilder sb, int i) {
		int old = i;
		while (i < sb.length() && sb.charAt(i) == Q_MARK) {
			i++;
		}
		// A run of n '?' becomes ".{n}", so "???" gives ".{3}".
		String replaceString = ".{" + (i - old) + "}";
		sb.replace(old, i, replaceString);
		return old + replaceString.length();
	}

	/**
	 * A run of '*' collapses to a single ".*".
	 */
	private int replaceAsterisk(StringBuilder sb, int i) {
		int old = i;
		while (i < sb.length() && sb.charAt(i) == ASTERISK) {
			i++;
		}
		String replaceString = ".*";
		sb.replace(old, i, replaceString);
		return old + replaceString.length();
	}

	private boolean isRegexBlock(StringBuilder sb, int i) {
		// Text between "<<" and the next ">>" goes into the regex unquoted. When matching is
		// case-insensitive, it is lowercased along with the rest.
		return i + 1 < sb.length() && sb.charAt(i) == '<' && sb.charAt(i + 1) == '<' && sb.substring(i).contains(">>");
	}

	private int replaceRegexBlock(StringBuilder sb, int i) {
		int nextRegexEnd = sb.indexOf(">>", i + 2);
		String replaceString = sb.substring(i + 2, nextRegexEnd);
		sb.delete(i, nextRegexEnd + 2);
		sb.insert(i, replaceString);
		return i + replaceString.length();
	}

	private int quote(StringBuilder sb, int i, int k) {
		if (i == k) {
			return i;
		}
		// \E is inserted at k first so that index i stays valid. The return value is k shifted by
		// the four inserted characters.
		sb.insert(k, QUOTE_END);
		sb.insert(i, QUOTE_STAR);
		return k + QUOTE_STAR.length() + QUOTE_END.length();
	}
}
