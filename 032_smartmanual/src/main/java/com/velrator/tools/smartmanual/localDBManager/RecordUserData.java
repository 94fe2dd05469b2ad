/*
 * Stores search history in a SQLite file named userDB under the Smart Manual path. connect opens a
 * raw JDBC connection, creates the searchHistory2 table when it is missing, and builds a
 * PersistenceManager with DAOs on a separate data source. setSearchHistory depends on those DAOs,
 * so connect must run first. Each insert runs in one transaction that first trims older rows so
 * the table keeps at most RECORD_MAX entries. close releases the statement, the raw connection and
 * the DAO connection.
 */
package com.velrator.tools.smartmanual.localDBManager;

import com.jenkov.db.PersistenceManager;
import com.jenkov.db.itf.IDaos;
import com.jenkov.db.itf.PersistenceException;
import com.jenkov.db.jdbc.SimpleDataSource;
import com.jenkov.db.scope.ScopingDataSource;
import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public class RecordUserData
{

	protected Connection con = null;
	protected Statement stmt = null;
	protected String tableName = "searchHistory2";
	protected IDaos daos = null;
	/**
	 * The row limit setSearchHistory enforces: it keeps the newest RECORD_MAX - 1 rows and then
	 * inserts one.
	 */
	protected static final int RECORD_MAX = 10000;
	protected PersistenceManager manager = null;
	
	protected static final String DB_NAME = "userDB";

	public RecordUserData()
	{
	}

	/**
	 * To connect sqlite.
	 * @throws SearchManualException
	 */
	public void connect() throws SearchManualException
	{
		try
		{
			// Reuses an open connection. An SQLException from isClosed is ignored, and a new
			// connection is opened.
			if (con != null && ! con.isClosed()) return;
		} catch (SQLException ex) {}

		IPath smPath = SmartManualDatabaseManager.getSmartManualPath();
		// Returns without connecting when no Smart Manual path is available, which leaves manager
		// and daos null.
		if (smPath == null) {return;}
		String dbPath = smPath.append(DB_NAME).toOSString();

		try
		{
			boolean is_table_exist = false;
			// Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite URL.
			Class.forName("org.sqlite.JDBC");
		
			con = DriverManager.getConnection("jdbc:sqlite:" + dbPath);
			
			stmt = con.createStatement();
			
			// check table
			DatabaseMetaData dmd = con.getMetaData();
			String[] types = { "TABLE" };
			
			// Lists every table in the database. The name comparison below is exact and
			// case-sensitive.
			ResultSet rs = dmd.getTables(null, null, "%", types);
			while (rs.next())
			{
				if (rs.getString("TABLE_NAME").equals(tableName))
				{
					is_table_exist = true;
				}
			}
		
			// The column order here must match the positional values in setSearchHistory's insert,
			// which names no columns.
			if (! is_table_exist)
			{
				// table create
				stmt.executeUpdate("create table " + tableName + " ( "
						+ "groupname text, " + "language text, " + "target_table text, "
						+ "core_indicator text, "
						+ "module_symbol_name text, " + "register_symbol_name text, "
						+ "bit_symbol_name text, " + "unique_key text, "
						+ "created_at text "
						+ " )"
						);
			}
			
			// A second route to the same file, used by the DAOs. The raw connection above serves
			// only the table check and creation.
			SimpleDataSource dataSource = new SimpleDataSource("org.sqlite.JDBC", "jdbc:sqlite:" + dbPath, "", "");
			ScopingDataSource scopingDataSource = new ScopingDataSource(dataSource);

			manager = new PersistenceManager(scopingDataSource);
			
			daos = manager.createDaos();
						
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including a missing driver, is wrapped in RuntimeException instead of
			// SearchManualException.
			throw new RuntimeException(e);
		}

	}

	/**
	 * To close connection
	 */
	public void close()
	{

		// Each resource is closed on its own and set to null on success, so a later connect starts
		// afresh. Close errors are ignored.
		if (stmt != null)
		{
			try
			{
				stmt.close();
				stmt = null;
			} catch (SQLException e)
			{
			}
		}
		if (con != null)
		{
			try
			{
				con.close();
				con = null;
			} catch (SQLException e)
			{
			}
		}
		
		if (daos != null)
		{
			try {
				daos.closeConnection();
			} catch (PersistenceException e) {
				e.printStackTrace();				
			}
		}		
	}

	/**
	 * To set information of search history.
	 * @param groupName
	 * @param language
	 * @param targetTable
	 * @param coreIndicator
	 * @param moduleSymbolName
	 * @param registerSymbolName
	 * @param bitSymbolName
	 * @param uniqueKey
	 * @throws SearchManualException 
	 */
	public void setSearchHistory(String groupName, String language, String targetTable,
			String coreIndicator,
			String moduleSymbolName, 
			String registerSymbolName, String bitSymbolName, String uniqueKey) throws SearchManualException
	{
		// A null or empty target table is rejected with ERROR_503 before the database is touched.
		// The other arguments may be null.
		if (targetTable == null || targetTable.equals(""))
		{
			throw new SearchManualException(SearchManualException.ERROR_503);
		}
		
		// Basic ISO 8601 text with milliseconds. Rows are ordered by comparing this text, which
		// follows time order while the offset part stays the same.
		SimpleDateFormat sdfIso8601BasicFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ");
		String createdAt = sdfIso8601BasicFormat.format(new Date());
		
		// Remove the record in excess of the number of records limit
		
		manager.getScopingDataSource().beginTransactionScope();
		
		try
		{
			// SQLite accepts OFFSET only after a LIMIT, hence Integer.MAX_VALUE. Example: with
			// 10000 rows, offset 9999 returns the single oldest row, it is deleted, and the insert
			// brings the count back to 10000.
			List<Map> list = daos.getMapDao().readMapList("select created_at from " + tableName + " order by created_at desc limit " + Integer.MAX_VALUE + " offset " + (RECORD_MAX - 1));
			
			for (Map record : list)
			{
				// Deletes by timestamp, so every row sharing that created_at is removed, not just
				// one.
				int count = daos.getJdbcDao().update("delete from " + tableName + " where created_at = ?", new Object[] { record.get("created_at") });
				System.out.println("delete count:" + count);
			}		
			
			
			// record add
			daos.getJdbcDao().update("insert into " + tableName + " values(?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[] { groupName, language, targetTable, coreIndicator,
					moduleSymbolName, registerSymbolName, bitSymbolName, uniqueKey, createdAt });
							
			// Commits the deletions and the insert together.
			manager.getScopingDataSource().endTransactionScope();
		} catch (PersistenceException e)
		{
			// On a PersistenceException the trimming and the insert are both rolled back, and the
			// error is rethrown unchecked.
			manager.getScopingDataSource().abortTransactionScope(e);
			e.printStackTrace();
		    throw new RuntimeException(e);
		}
	}
	
}
