// Stand-in for Butterfly Persistence (com.jenkov.db): plain JDBC statements.
package com.jenkov.db.itf;

public interface IJdbcDao {

	/** @return the number of rows changed */
	int update(String sql, Object[] parameters) throws PersistenceException;
}
