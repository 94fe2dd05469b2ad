// Stand-in for Butterfly Persistence (com.jenkov.db): the DAOs of one connection.
package com.jenkov.db.itf;

import java.sql.Connection;
import java.sql.SQLException;

public interface IDaos {

	/** @return the connection the DAOs work on (within a transaction scope, the scope's) */
	Connection getConnection() throws SQLException;

	void closeConnection() throws PersistenceException;

	IObjectDao getObjectDao();

	IMapDao getMapDao();

	IJdbcDao getJdbcDao();
}
