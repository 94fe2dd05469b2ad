package com.velrator.tools.smartmanual.localDBManager;

import com.jenkov.db.PersistenceManager;
import com.jenkov.db.itf.IDaos;
import com.jenkov.db.itf.PersistenceException;
import com.velrator.tools.smartmanual.Activator;
import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;
import com.velrator.tools.smartmanual.ui.views.TargetMcuManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * Each search method replaces totalCountStatement with a count query for its own filter, or with a
 * fixed "select 0"/"select 1". getTotalCount therefore reports on whichever search ran last on
 * this instance. Connections are cached per database name and reused until closed.
 */
public class SearchManual {
	protected static final String DEFAULT_LANGUAGE = "en";
	/**
	 * Matches "[*" or "[" followed by digits with no closing bracket, so a partly typed search
	 * such as "REG[2" is still recognised. The group "symbol" captures the bracket and index.
	 */
	private static final String SPECIAL_REGISTER_SEARCH_SYMBOL = "(?<symbol>(\\[\\*)|(\\[\\d+))";

	protected Map<String, IDaos> connections = new HashMap<String, IDaos>();
	protected PreparedStatement totalCountStatement = null;
	protected String language = null;
	private static final String REGISTER_SEARCH_KEY_LIKE = "and register_symbol_name like ? ";
	/**
	 * Only the register equality compare ignores case. Module and bit equality compares are
	 * case-sensitive.
	 */
	private static final String REGISTER_SEARCH_KEY_EQUAL = "and register_symbol_name COLLATE NOCASE = ? ";
	private static final String MODULE_SEARCH_KEY_LIKE = "and module_symbol_name like ? ";
	private static final String MODULE_SEARCH_KEY_EQUAL = "and module_symbol_name = ? ";
	private static final String BIT_SEARCH_KEY_LIKE = "and bit_symbol_name like ? ";
	private static final String BIT_SEARCH_KEY_EQUAL = "and bit_symbol_name = ? ";
	private static final String REFERENCE_KEY = "refer_to";
	private static final int REG_KEY_PARTS = 3;
	private static final int BIT_KEY_PARTS = 4;
	/**
	 * Indexes into the split reference key. Index 0 is the "refer_to" token, so the names start at
	 * 1.
	 */
	private static final int MODULE_PART = 1;
	private static final int REG_PART = 2;
	private static final int BIT_PART = 3;
	private static final String SELECT_ALL_COLLUMNS_KEY = "select * ";
	private static final String LIMIT_OFFSET_KEY = " limit ? offset ?";
	private static final String SELECT_ZERO_KEY = "select 0 ";
	private static final String SELECT_ONE_KEY = "select 1 ";

	/**
	 * Unlike the search pattern, this requires the closing bracket, e.g. "[*]" or "[12]".
	 */
	private static final String SPECIAL_REGISTER_SYMBOL = "(\\[\\*\\])|(\\[\\d+\\])";
	private static final Pattern PATTERN_REGISTER_SEARCH = Pattern.compile(SPECIAL_REGISTER_SEARCH_SYMBOL);
	private static final Pattern PATTERN_REGISTER_SYMBOL = Pattern.compile(SPECIAL_REGISTER_SYMBOL);
	private static Map<String, String> databaseCSSValueMap = new HashMap<>();


	/**
	 * connect local database
	 *
	 * @param dbName
	 * @return
	 * @throws SearchManualException
	 */
	protected IDaos connect(String dbName) throws SearchManualException {
		// The name becomes both the cache key and the folder name. For example, "A/B" becomes
		// "A_B", looked up as <smart manual path>/A_B/A_B_<lang>.
		dbName = dbName.replace('/', '_');
		try {
			// A closed or failing cached connection falls through and is reopened. close() leaves
			// entries in the map, so this check is what forces a reconnect.
			if (connections.containsKey(dbName) && connections.get(dbName) != null
					&& !connections.get(dbName).getConnection().isClosed()) {
				return connections.get(dbName);
			}
		} catch (SQLException e) {// NOPMD
		}

		// connect DB
		IPath smPath = SmartManualDatabaseManager.getSmartManualPath();
		if (null == smPath) {
			throw new SearchManualException(SearchManualException.ERROR_500, "Cannot get smart manual path");
		}
		String dbPath = smPath.append(dbName).append(dbName + "_" + getLanguage()).toOSString();
		// If no file exists for the current language, fall back to the "en" database. If that is
		// missing too, the error carries the path tried.
		if (!(new File(dbPath)).exists()) {
			dbPath = smPath.append(dbName).append(dbName + "_" + DEFAULT_LANGUAGE).toOSString();
			if (!(new File(dbPath)).exists()) {
				throw new SearchManualException(SearchManualException.ERROR_500, dbPath);
			}
		}
		try {
			// Loads the SQLite JDBC driver. If loading fails, it is ignored here, and
			// getConnection then throws, ending in the RuntimeException below.
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {// NOPMD
		}
		try {
			Connection con = DriverManager
					.getConnection("jdbc:sqlite:" + dbPath);
			PersistenceManager manager = new PersistenceManager();
			IDaos daos = manager.createDaos(con);
			connections.put(dbName, daos);
			return daos;
		} catch (SQLException e) {
			System.out.println("errorCode:" + e.getErrorCode());
			e.printStackTrace();
			// Connection failures surface as an unchecked exception, not SearchManualException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param dbName
	 * @return boolean
	 */
	public boolean isSQLFileExist(String dbName) {
		IPath smPath = SmartManualDatabaseManager.getSmartManualPath();
		if (null == smPath) {
			return false;
		}
		// Same lookup order as connect, current language then "en". dbName is mapped as in connect.
		dbName = dbName.replace('/', '_');
		String dbPath = smPath.append(dbName).append(dbName + "_" + getLanguage()).toOSString();
		if (!(new File(dbPath)).exists()) {
			dbPath = smPath.append(dbName).append(dbName + "_" + DEFAULT_LANGUAGE).toOSString();
			if (!(new File(dbPath)).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * close statement and connection
	 */
	public void close() {
		try {
			if (totalCountStatement != null) {
				totalCountStatement.close();
				totalCountStatement = null;
			}
		} catch (SQLException e) {
			// nop
		}

		for (Map.Entry<String, IDaos> pair : connections.entrySet()) {
			IDaos daos = pair.getValue();
			if (daos != null) {
				try {
					daos.closeConnection();
				} catch (PersistenceException e) {
					// nop
				}
			}
		}
	}

	/**
	 * @param language
	 */
	public void setLanguage(String language) {
		// The connection cache is keyed by database name only, so connections must be closed for
		// the next connect to open the file for the new language.
		close();
		this.language = language;
	}

	public String getLanguage() {
		if (language == null) {
			Locale locale = Locale.getDefault();
			String lang = locale.getLanguage();
			// Chinese uses the country code instead, e.g. zh_CN gives "cn" and zh_TW gives "tw".
			// Other locales give the language code, e.g. "ja".
			if (lang.equals("zh")) {
				// get country (cn|tw)
				return locale.getCountry().toLowerCase(Locale.ENGLISH);
			}
			return lang;
		}
		return language;
	}

	/**
	 *
	 * @param dbName
	 * @param moduleSymbolName
	 * @param limit
	 * @param offset
	 * @return
	 * @throws SearchManualException
	 */
	public List<Module> getModuleList(String dbName, String moduleSymbolName, int limit, int offset)
			throws SearchManualException {
		if (dbName == null || "".equals(dbName) || limit < 0 || offset < 0) {
			throw new SearchManualException(SearchManualException.ERROR_503);
		}
		// A limit of 0 means no limit.
		if (limit == 0) {
			limit = Integer.MAX_VALUE;
		}

		IDaos daos = connect(dbName);
		try {
			String sql = "from moduleList where 1 = 1 ";
			List<String> paramList = new ArrayList<String>();

			// make search conditions
			if (moduleSymbolName != null && moduleSymbolName.length() > 0) {
				sql += MODULE_SEARCH_KEY_LIKE;
				paramList.add(moduleSymbolName + "%");
			}
			// make total count sql
			String totalCountSql = "select count(*) " + sql;
			// The count statement is built before limit and offset are appended, so it binds only
			// the filter parameters. For example, module "AD" gives ["AD%"] for the count and
			// ["AD%", "2147483647", "0"] for the list.
			totalCountStatement = daos.getConnection().prepareStatement(totalCountSql);
			for (int i = 0; i < paramList.size(); i++) {
				totalCountStatement.setString(i + 1, paramList.get(i));
			}

			paramList.add(String.valueOf(limit));
			paramList.add(String.valueOf(offset));
			sql = SELECT_ALL_COLLUMNS_KEY + sql + LIMIT_OFFSET_KEY;
			return daos.getObjectDao().readList(Module.class, sql, paramList.toArray());

		} catch (PersistenceException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		}
	}


	/**
	 * Description: get CSS data from Database
	 *
	 * @param dbName
	 * @return String
	 */
	public String getCSSFromDatabase(String dbName) {
		// Results are cached in a static map shared by all instances, keyed by database name only.
		// A missing table is cached as "", so it is not queried again. A connect failure is not
		// cached.
		String css = "";
		if (null == dbName || dbName.isEmpty()) {
			return css;
		}
		// Check for CSS data in local cache.
		if (databaseCSSValueMap.containsKey(dbName)) { 
			return databaseCSSValueMap.get(dbName);
		}
		String pstmtStr = "";
		IDaos daos = null;
		try {
			daos = connect(dbName);
		} catch (SearchManualException e) {
			Activator.logException(e.getMessage(), e);
			return css;
		}
		pstmtStr = "SELECT value FROM databaseProperties WHERE 1 = 1 and field = 'CSS'";
		try (PreparedStatement preStatement = daos.getConnection().prepareStatement(pstmtStr);) {
			ResultSet rs = preStatement.executeQuery();
			while (rs.next()) {
				// If several CSS rows exist, the last one read wins.
				css = rs.getString("value");
				// Set current CSS value to local cache.
				databaseCSSValueMap.put(dbName, css);
			}
		} catch (SQLException e2) { // Table might not be found on currently selected database.
			// Set current CSS value to local cache.
			databaseCSSValueMap.put(dbName, css);
		}
		return css;
	}

	/**
	 * get Module
	 *
	 * @param dbName
	 * @param moduleSymbolName
	 * @return
	 * @throws SearchManualException
	 */
	public Module getModule(String dbName, String moduleSymbolName) throws SearchManualException {
		if (dbName == null || "".equals(dbName)) {
			throw new SearchManualException(SearchManualException.ERROR_503);
		}

		IDaos daos = connect(dbName);
		try {
			if (null == moduleSymbolName || moduleSymbolName.length() == 0) {
				// make total count sql
				totalCountStatement = daos.getConnection().prepareStatement(SELECT_ZERO_KEY);
				return null;
			}
			String sql = "from moduleList where 1 = 1 ";
			List<String> paramList = new ArrayList<String>();
			if (moduleSymbolName != null && moduleSymbolName.length() > 0) {
				sql += MODULE_SEARCH_KEY_EQUAL;
				paramList.add(moduleSymbolName);
			}

			sql += " limit 1";
			sql = SELECT_ALL_COLLUMNS_KEY + sql;
			Module itb = (Module) daos.getObjectDao().read(Module.class, sql, paramList.toArray());

			// make total count sql
			if (itb != null) {
				totalCountStatement = daos.getConnection().prepareStatement(SELECT_ONE_KEY);
			} else {
				totalCountStatement = daos.getConnection().prepareStatement(SELECT_ZERO_KEY);
			}

			return itb;

		} catch (PersistenceException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		}
	}

	/**
	 *
	 * @param dbName
	 * @param moduleSymbolName
	 * @param registerSymbolName
	 * @param limit
	 * @param offset
	 * @param isStrictly
	 * @return
	 * @throws SearchManualException
	 */
	public List<Register> getRegisterList(String dbName, String moduleSymbolName, String registerSymbolName, int limit,
			int offset, final boolean isStrictly) throws SearchManualException {
		if (dbName == null || "".equals(dbName) || limit < 0 || offset < 0) {
			throw new SearchManualException(SearchManualException.ERROR_503);
		}
		if (limit == 0) {
			limit = Integer.MAX_VALUE;
		}

		IDaos daos = connect(dbName);
		try {
			String sql = "from registerList where 1 = 1 ";
			List<String> paramList = new ArrayList<String>();

			// Make conditions for search.
			if (moduleSymbolName != null && moduleSymbolName.length() > 0) {
				sql += MODULE_SEARCH_KEY_EQUAL;
				paramList.add(moduleSymbolName);
			}

			int registerIndex = paramList.size();
			if (registerSymbolName != null && registerSymbolName.length() > 0) {
				// Non-strict search uses the "like" condition.
				if (isStrictly) {
					// Use NOCASE to ignore case distinction between lower and upper-cases in search conditions.
					sql += REGISTER_SEARCH_KEY_EQUAL;
					paramList.add(registerSymbolName);
				} else {
					sql += REGISTER_SEARCH_KEY_LIKE;
					paramList.add(registerSymbolName + "%");
				}
			}

			// make total count sql
			String totalCountSql = "select count(*) " + sql;
			totalCountStatement = daos.getConnection().prepareStatement(totalCountSql);
			for (int i = 0; i < paramList.size(); i++) {
				totalCountStatement.setString(i + 1, paramList.get(i));
			}

			paramList.add(String.valueOf(limit));
			paramList.add(String.valueOf(offset));
			sql = SELECT_ALL_COLLUMNS_KEY + sql + LIMIT_OFFSET_KEY;

			List<Register> list = daos.getObjectDao().readList(Register.class, sql, paramList.toArray());
			// The bracket retry runs only when the first query returns nothing.
			if (list.isEmpty() && registerSymbolName != null) {
				// Check if search string is in "Register[*]" format.
				Matcher symbolMatcher = PATTERN_REGISTER_SEARCH.matcher(registerSymbolName);
				if (symbolMatcher.find()) {
					// Replace "[*", "[2" etc. with "[%".
					String replaceRegisterSymbol = registerSymbolName.replaceAll(SPECIAL_REGISTER_SEARCH_SYMBOL, "[%");
					if (isStrictly) {
						paramList.set(registerIndex, replaceRegisterSymbol);
						sql = sql.replace(REGISTER_SEARCH_KEY_EQUAL, REGISTER_SEARCH_KEY_LIKE);
					} else {
						paramList.set(registerIndex, replaceRegisterSymbol + "%");
					}
					// Search Register list again.
					list = daos.getObjectDao().readList(Register.class, sql, paramList.toArray());
				}
			}

			// Non-strict search returns the result as is.
			if (!isStrictly) {
				return list;
			}

			return resolveRegisterList(list, registerSymbolName, dbName);

		} catch (PersistenceException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		}
	}


	/**
	 * registerSymbolName is reassigned inside the loop, so each row's index is substituted into
	 * the search name before the exact compare. For example, searching "REG[*]" against row
	 * "REG[3]" rewrites "[*" to "[3", giving "REG[3]", which matches. Only exact matches are kept.
	 */
	private List<Register> resolveRegisterList(List<Register> list, String registerSymbolName, String dbName) throws SearchManualException {
		List<Register> validRegisterList = new ArrayList<>();
		// Loop through registers to check for register with symbol name and symbol property exact match with search parameters.
		for (Register register : list) {
			String searchRegisterSymbolName = register.getRegisterSymbolName();
			Matcher symbolMatcher = PATTERN_REGISTER_SEARCH.matcher(searchRegisterSymbolName);
			// Check if search string is in "Register[*]" or "Register[n]" format.
			if (symbolMatcher.find()) {
				// Extract "[*" or "[n" from search string.
				String symbol = symbolMatcher.group("symbol");
				// Replace "[*" or "[n" from search string with "[*" or "[n" from symbol name from database.
				registerSymbolName = registerSymbolName.replaceAll(SPECIAL_REGISTER_SEARCH_SYMBOL, symbol);
			}
			if (searchRegisterSymbolName.equals(registerSymbolName)) {
				// Update register display data from its origin register for referring registers:
				// In database, register refer to display data is a key to its origin register.
				// When search such registers, we want to show origin register's information rather than reference register's
				String[] keyParts = getReferenceKey(register.getDisplayData());
				if (keyParts.length == REG_KEY_PARTS) {
					// getRegister replaces totalCountStatement, so once a reference is resolved
					// here, getTotalCount reports that single lookup (0 or 1) rather than the list
					// count.
					Register rootRegister = getRegister(dbName, keyParts[MODULE_PART], keyParts[REG_PART], null);
					if (rootRegister != null) {
						register.setDisplayData(rootRegister.getDisplayData());
					}
				}
				validRegisterList.add(register);
			}
		}
		return validRegisterList;
	}

	/**
	 *
	 * @param dbName
	 * @param moduleSymbolName
	 * @param registerSymbolName
	 * @param mode
	 * @return
	 * @throws SearchManualException
	 */
	public Register getRegister(String dbName, String moduleSymbolName, String registerSymbolName, String mode)
			throws SearchManualException {
		if (dbName == null || "".equals(dbName)) {
			throw new SearchManualException(SearchManualException.ERROR_503);
		}

		IDaos daos = connect(dbName);
		try {
			// moduleSymbol can be null
			if (null == registerSymbolName || registerSymbolName.length() == 0 ||
					(!dbName.contains(TargetMcuManager.RL78_MCU_GROUP)
							&& (null == moduleSymbolName || moduleSymbolName.length() == 0))) {
				// make total count sql
				totalCountStatement = daos.getConnection().prepareStatement(SELECT_ZERO_KEY);
				return null;
			}
			String sql = "from registerList where 1 = 1 ";
			List<String> paramList = new ArrayList<String>();

			// make search conditions
			if (moduleSymbolName != null && moduleSymbolName.length() > 0) {
				sql += MODULE_SEARCH_KEY_EQUAL;
				paramList.add(moduleSymbolName);
			}

			int registerIndex = paramList.size();
			if (registerSymbolName != null && registerSymbolName.length() > 0) {
				sql += REGISTER_SEARCH_KEY_EQUAL;
				paramList.add(registerSymbolName);
			}

			if (mode != null) {
				sql += "and mode = ? ";
				paramList.add(mode.toUpperCase(Locale.ENGLISH));
			}

			sql += " limit 1";
			sql = SELECT_ALL_COLLUMNS_KEY + sql;
			Register reg = (Register) daos.getObjectDao().read(Register.class, sql, paramList.toArray());
			if (reg == null && isSpecialRegisterSymbol(registerSymbolName)) {
				// Check for register in "Register[*]" or "Register[n]" format.
				// Replace "[*]" or "[n]" with "[%]".
				String newRegisterSymbol = registerSymbolName.replaceAll(SPECIAL_REGISTER_SYMBOL, "[%]");
				// Use "like" condition on "register_symbol_name" search field.
				sql = sql.replace(REGISTER_SEARCH_KEY_EQUAL, REGISTER_SEARCH_KEY_LIKE);
				paramList.set(registerIndex, newRegisterSymbol);
				reg = (Register) daos.getObjectDao().read(Register.class, sql, paramList.toArray());
			}
			// make total count sql
			if (reg != null) {
				// Update register display data from its origin register for referring registers.
				// In database, register refer to display data is a key(moduleName registerName) to its origin register.
				// When search such registers, we want to show origin register's information rather than reference register's
				String[] keyParts = getReferenceKey(reg.getDisplayData());
				// The root is looked up by the module and register names from the reference key.
				if (keyParts.length == REG_KEY_PARTS) {
					Register rootReg = getRegister(dbName, keyParts[MODULE_PART], keyParts[REG_PART], null);
					if (rootReg != null) {
						reg.setDisplayData(rootReg.getDisplayData());
					}
				}
				totalCountStatement = daos.getConnection().prepareStatement(SELECT_ONE_KEY);
			} else {
				totalCountStatement = daos.getConnection().prepareStatement(SELECT_ZERO_KEY);
			}
			return reg;

		} catch (PersistenceException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		}
	}

	/**
	 * Descripton: Method to check for special case of register symbol ([*] or [1])
	 *
	 * @param registerSymbol String
	 * @return true if register symbol contains ([*] or [1]), otherwise return false
	 */
	private Boolean isSpecialRegisterSymbol(String registerSymbol) {
		Matcher symbolMatcher = PATTERN_REGISTER_SYMBOL.matcher(registerSymbol);
		return symbolMatcher.find();
	}

	/**
	 * @param dbName
	 * @param moduleSymbolName
	 * @param registerSymbolName
	 * @param bitSymbolName
	 * @param limit
	 * @param offset
	 * @param isStrictly
	 * @return List<Bit>
	 * @throws SearchManualException
	 */
	public List<Bit> getBitList(String dbName, String moduleSymbolName, String registerSymbolName,
			String bitSymbolName, int limit, int offset, boolean isStrictly) throws SearchManualException {
		if (dbName == null || "".equals(dbName) || limit < 0 || offset < 0) {
			throw new SearchManualException(SearchManualException.ERROR_503);
		}
		if (limit == 0) {
			limit = Integer.MAX_VALUE;
		}

		IDaos daos = connect(dbName);
		try {
			String sql = "from bitList where 1 = 1 ";
			List<String> paramList = new ArrayList<String>();

			// make search conditions
			if (moduleSymbolName != null && moduleSymbolName.length() > 0) {
				sql += MODULE_SEARCH_KEY_EQUAL;
				paramList.add(moduleSymbolName);
			}

			int registerIndex = paramList.size();
			if (registerSymbolName != null && registerSymbolName.length() > 0) {
				// register like searchString
				if (bitSymbolName != null && bitSymbolName.isEmpty() && !isStrictly) {
					sql += REGISTER_SEARCH_KEY_LIKE;
					paramList.add(registerSymbolName + "%");
				} else {
					// register equal searchString
					sql += REGISTER_SEARCH_KEY_LIKE;
					paramList.add(registerSymbolName);
				}
			}

			if (bitSymbolName != null && bitSymbolName.length() > 0) {
				if (isStrictly) {
					sql += BIT_SEARCH_KEY_EQUAL;
					paramList.add(bitSymbolName);
				} else {
					sql += BIT_SEARCH_KEY_LIKE;
					paramList.add(bitSymbolName + "%");
				}

			}

			// make total count sql
			String totalCountSql = "select count(*) " + sql;
			totalCountStatement = daos.getConnection().prepareStatement(totalCountSql);
			for (int i = 0; i < paramList.size(); i++) {
				totalCountStatement.setString(i + 1, paramList.get(i));
			}

			paramList.add(String.valueOf(limit));
			paramList.add(String.valueOf(offset));
			sql = SELECT_ALL_COLLUMNS_KEY + sql + LIMIT_OFFSET_KEY;
			List<Bit> bits = daos.getObjectDao().readList(Bit.class, sql, paramList.toArray());
			// Check for register in "Register[*]" or "Register[n]" format if search result is empty.
			if (bits.isEmpty() && registerSymbolName != null && isSpecialRegisterSymbol(registerSymbolName)) {
				// Replace "[*]" or "[n]" with "[%]".
				String replaceRegisterSymbol = registerSymbolName.replaceAll(SPECIAL_REGISTER_SYMBOL, "[%]");
				// Use "like" condition on "register_symbol_name" search field.
				paramList.set(registerIndex, replaceRegisterSymbol);
				// Search Bit list again.
				bits = daos.getObjectDao().readList(Bit.class, sql, paramList.toArray());
			}
			// Non-strict search returns the result as is.
			if (!isStrictly) {
				return bits;
			}
			// Update bit display data from its origin bit for referring bits:
			// In database, bit refer to display data is a key to its origin bit.
			// When search such bits, we want to show origin bit's information rather than reference bit's
			for (Bit rel : bits) {
				String[] keyParts = getReferenceKey(rel.getDisplayData());
				if (keyParts.length == BIT_KEY_PARTS) {
					Bit rootRel = getBit(dbName, keyParts[MODULE_PART], keyParts[REG_PART], keyParts[BIT_PART], null);
					if (rootRel != null) {
						rel.setDisplayData(rootRel.getDisplayData());
					}
				}
			}
			return bits;

		} catch (PersistenceException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		}
	}

	/**
	 *
	 * @param dbName
	 * @param moduleSymbolName
	 * @param registerSymbolName
	 * @param bitSymbolName
	 * @param mode
	 * @return
	 * @throws SearchManualException
	 */
	public Bit getBit(String dbName, String moduleSymbolName, String registerSymbolName, String bitSymbolName,
			String mode) throws SearchManualException {
		if (null == dbName || dbName.isEmpty()) {
			throw new SearchManualException(SearchManualException.ERROR_503);
		}
		IDaos daos = connect(dbName);
		try {
			// make total count sql
			totalCountStatement = daos.getConnection().prepareStatement(SELECT_ZERO_KEY);
			String sql = "from bitList where 1 = 1 ";
			List<String> paramList = new ArrayList<String>();
			// Module, register and bit names are all required. If any is missing, the method
			// returns null.
			if (null == moduleSymbolName || moduleSymbolName.isEmpty()) { // moduleSymbol can't be null
				return null;
			} else {
				sql += MODULE_SEARCH_KEY_EQUAL;
				paramList.add(moduleSymbolName);
			}
			if (null == registerSymbolName || registerSymbolName.isEmpty()) {
				return null;
			} else {
				sql += REGISTER_SEARCH_KEY_LIKE;
				paramList.add(registerSymbolName);
			}

			if (null == bitSymbolName || bitSymbolName.isEmpty()) {
				return null;
			} else {
				sql += BIT_SEARCH_KEY_EQUAL;
				paramList.add(bitSymbolName);
			}

			if (mode != null) {
				sql += "and mode = ? ";
				paramList.add(mode.toUpperCase(Locale.ENGLISH));
			}

			sql += " limit 1";
			sql = SELECT_ALL_COLLUMNS_KEY + sql;
			Bit bits = (Bit) daos.getObjectDao().read(Bit.class, sql, paramList.toArray());
			if (bits == null && isSpecialRegisterSymbol(registerSymbolName)) {
				// Check for register in "Register[*]" or "Register[n]" format.
				// Replace "[*]" or "[n]" with "[%]".
				String replaceRegisterSymbol = registerSymbolName.replaceAll(SPECIAL_REGISTER_SYMBOL, "[%]");
				// Use "like" condition on "bit_symbol_name" search field.
				sql = sql.replace(BIT_SEARCH_KEY_EQUAL, BIT_SEARCH_KEY_LIKE);
				paramList.set(1, replaceRegisterSymbol);
				bits = (Bit) daos.getObjectDao().read(Bit.class, sql, paramList.toArray());
			}
			// make total count sql
			if (bits != null) {
				// Update bit display data from its origin bit for referring bits.
				// In database, bit refer to display data is a key(moduleName registerName bitName) to its origin bit.
				// When search such bits, we want to show origin bit's information rather than reference bit's
				String[] keyParts = getReferenceKey(bits.getDisplayData());
				// A bit reference has four parts: the token, module, register and bit.
				if (keyParts.length == BIT_KEY_PARTS) {
					Bit rootRegister = getBit(dbName, keyParts[MODULE_PART], keyParts[REG_PART], keyParts[BIT_PART], null);
					if (rootRegister != null) {
						bits.setDisplayData(rootRegister.getDisplayData());
					}
				}
				totalCountStatement = daos.getConnection().prepareStatement(SELECT_ONE_KEY);
			}
			return bits;
		} catch (PersistenceException | SQLException e) {
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		}
	}

	/**
	 * @param displayData
	 * @return String[]
	 */
	private String[] getReferenceKey(String displayData) {
		// A reference is display data starting with "refer_to", split on single spaces. For
		// example, "refer_to MOD REG" gives 3 parts and "refer_to MOD REG BIT" gives 4. Index 0 is
		// always the "refer_to" token. Non-reference or null data gives an empty array, which
		// matches neither part count.
		String[] keyParts = new String[0];
		// In database, register refer to display data is a key(moduleName registerName) to its origin register.
		if (displayData != null && displayData.startsWith(REFERENCE_KEY)) {
			keyParts = displayData.split(" ");
		}
		return keyParts;
	}

	/**
	 *
	 * @param dbName
	 * @param moduleSymbolName
	 * @param registerSymbolName
	 * @param bitSymbolName
	 * @param bitValue
	 * @return
	 * @throws SearchManualException
	 */
	public List<BitFunction> getBitFunction(String dbName, String moduleSymbolName, String registerSymbolName,
			String bitSymbolName, String bitValue) throws SearchManualException {
		if (dbName == null || "".equals(dbName)) {
			throw new SearchManualException(SearchManualException.ERROR_503);
		}

		IDaos daos = connect(dbName);
		try {
			String sql = "from bitFunction where 1 = 1 ";
			List<String> paramList = new ArrayList<String>();

			// make search conditions
			if (moduleSymbolName != null && moduleSymbolName.length() > 0) {
				sql += MODULE_SEARCH_KEY_EQUAL;
				paramList.add(moduleSymbolName);
			}

			if (registerSymbolName != null && registerSymbolName.length() > 0) {
				sql += REGISTER_SEARCH_KEY_EQUAL;
				paramList.add(registerSymbolName);
			}

			if (bitSymbolName != null && bitSymbolName.length() > 0) {
				sql += BIT_SEARCH_KEY_EQUAL;
				paramList.add(bitSymbolName);
			}

			if (bitValue != null && bitValue.length() > 0) {
				sql += "and bit_value = ? ";
				paramList.add(bitValue);
			}

			// make total count sql
			String totalCountSql = "select count(*) " + sql;
			totalCountStatement = daos.getConnection().prepareStatement(totalCountSql);
			for (int i = 0; i < paramList.size(); i++) {
				totalCountStatement.setString(i + 1, paramList.get(i));
			}

			// No limit or offset applies, so all matching rows are returned.
			sql = SELECT_ALL_COLLUMNS_KEY + sql;
			return daos.getObjectDao().readList(BitFunction.class, sql, paramList.toArray());

		} catch (PersistenceException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		}
	}

	/**
	 *
	 * @param dbName
	 * @param keyword
	 * @param limit
	 * @param offset
	 * @return
	 * @throws SearchManualException
	 */
	public List<Manual> keywordSearchList(String dbName, String keyword, int limit, int offset)
			throws SearchManualException {
		if (dbName == null || "".equals(dbName) || keyword == null || "".equals(keyword) || limit < 0 || offset < 0) {
			throw new SearchManualException(SearchManualException.ERROR_503);
		}
		if (limit == 0) {
			limit = Integer.MAX_VALUE;
		}

		IDaos daos = connect(dbName);
		try {
			String sql = "from freeWord where 1 = 1 ";
			List<String> paramList = new ArrayList<String>();

			// make search conditions
			if (keyword != null && keyword.length() > 0) {
				sql += "and keyword like ? ";
				// Wrapped in "%" on both sides, so any keyword containing the text matches.
				paramList.add("%" + keyword + "%");
			}

			// make total count sql
			String totalCountSql = "select count(*) " + sql;
			totalCountStatement = daos.getConnection().prepareStatement(totalCountSql);
			for (int i = 0; i < paramList.size(); i++) {
				totalCountStatement.setString(i + 1, paramList.get(i));
			}

			paramList.add(String.valueOf(limit));
			paramList.add(String.valueOf(offset));
			sql = SELECT_ALL_COLLUMNS_KEY + sql + LIMIT_OFFSET_KEY;
			return daos.getObjectDao().readList(Manual.class, sql, paramList.toArray());

		} catch (PersistenceException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		}
	}

	/**
	 *
	 * @param dbName
	 * @param uniqueKey
	 * @return
	 * @throws SearchManualException
	 */
	public Manual keywordSearchById(String dbName, String uniqueKey) throws SearchManualException {
		if (dbName == null || "".equals(dbName) || uniqueKey == null || "".equals(uniqueKey)) {
			throw new SearchManualException(SearchManualException.ERROR_503);
		}

		IDaos daos = connect(dbName);
		try {
			String sql = "select * from freeWord where unique_key = ?";
			Manual manual = (Manual) daos.getObjectDao().read(Manual.class, sql, new Object[] { uniqueKey });

			// make total count sql
			if (manual != null) {
				totalCountStatement = daos.getConnection().prepareStatement(SELECT_ONE_KEY);
			} else {
				totalCountStatement = daos.getConnection().prepareStatement(SELECT_ZERO_KEY);
			}
			return manual;

		} catch (PersistenceException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SearchManualException(SearchManualException.ERROR_502, e);
		}
	}

	/**
	 *
	 * @return
	 * @throws SearchManualException
	 */
	public int getTotalCount() throws SearchManualException {
		// This runs the count statement left by the most recent search, so the total only matches
		// that search. It returns 0 if no search has run since construction or since close().
		if (totalCountStatement != null) {
			ResultSet rs = null;
			try {
				rs = totalCountStatement.executeQuery();
				return rs.getInt(1);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SearchManualException(SearchManualException.ERROR_502, e);
			} finally {
				if (rs != null) {
					try {
						rs.close();
						rs = null;
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return 0;
	}

	/**
	 *
	 * @param dbName
	 * @return
	 * @throws SearchManualException
	 */
	public String getPDFLocation(String dbName) throws SearchManualException {
		IPath smPath = SmartManualDatabaseManager.getSmartManualPath();
		if (null == smPath) {
			return "";
		}
		// The folder path uses '/' from toString, with the file name appended after
		// File.separator.
		String dbPath = smPath.append(dbName.replace("/", "_")).toString();
		String pdfInfoPath = smPath.append(dbName.replace("/", "_")).append("pdf_info.txt").toOSString();
		File file = new File(pdfInfoPath);
		if (!file.exists()) {
			return "";
		}

		BufferedReader br = null;
		try {
			String defaultLangPath = null;
			br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.matches("^" + getLanguage() + "\\s*=\\s*(.+)$")) {
					return dbPath + File.separator + line
							.replaceFirst("^" + getLanguage() + "\\s*=\\s*(.+)$", "$1");
				} else if (line.matches("^" + DEFAULT_LANGUAGE + "\\s*=\\s*(.+)$")) {
					defaultLangPath = dbPath + File.separator + line.replaceFirst(
							"^" + DEFAULT_LANGUAGE + "\\s*=\\s*(.+)$", "$1");
				}
			}
			if (defaultLangPath != null) {
				return defaultLangPath;
			}
		} catch (IOException e) {
			// Read failures become code 504 carrying only the message.
			throw new SearchManualException(SearchManualException.ERROR_504, e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					//Nothing to do
				}
			}
		}
		return "";
	}

}
