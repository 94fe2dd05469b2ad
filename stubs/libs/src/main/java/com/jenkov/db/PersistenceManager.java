// Stand-in for Butterfly Persistence (com.jenkov.db): hands out DAOs over a connection or a data source.
package com.jenkov.db;

import com.jenkov.db.itf.IDaos;
import com.jenkov.db.scope.ScopingDataSource;

import java.sql.Connection;

import javax.sql.DataSource;

public class PersistenceManager {

	private final DataSource dataSource;

	public PersistenceManager() {
		this(null);
	}

	public PersistenceManager(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/** @return DAOs over a connection of the data source, opened on first use */
	public IDaos createDaos() {
		return new Daos(dataSource, null);
	}

	public IDaos createDaos(Connection connection) {
		return new Daos(null, connection);
	}

	/** @return the data source when it is a scoping one, else null */
	public ScopingDataSource getScopingDataSource() {
		return dataSource instanceof ScopingDataSource scoping ? scoping : null;
	}
}
