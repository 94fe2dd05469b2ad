// Stand-in for Butterfly Persistence (com.jenkov.db): a data source with transaction scopes. Within a scope of the
// calling thread every request gets the same connection, whose transaction the end of the scope commits or, when
// aborted, rolls back; the connection is then closed.
package com.jenkov.db.scope;

import com.jenkov.db.itf.PersistenceException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class ScopingDataSource implements DataSource {

	private final DataSource dataSource;
	private final ThreadLocal<Connection[]> scope = new ThreadLocal<>();

	public ScopingDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void beginTransactionScope() {
		scope.set(new Connection[1]);
	}

	public boolean isInScope() {
		return scope.get() != null;
	}

	public void endTransactionScope() throws PersistenceException {
		Connection connection = leaveScope();
		if (connection != null) {
			try (connection) {
				connection.commit();
			} catch (SQLException e) {
				throw new PersistenceException("Cannot commit the transaction", e); //$NON-NLS-1$
			}
		}
	}

	public void abortTransactionScope(Throwable cause) {
		Connection connection = leaveScope();
		if (connection != null) {
			try (connection) {
				connection.rollback();
			} catch (SQLException e) {
				cause.addSuppressed(e);
			}
		}
	}

	private Connection leaveScope() {
		Connection[] current = scope.get();
		scope.remove();
		return current == null ? null : current[0];
	}

	@Override
	public Connection getConnection() throws SQLException {
		Connection[] current = scope.get();
		if (current == null) {
			return dataSource.getConnection();
		}
		if (current[0] == null) {
			current[0] = dataSource.getConnection();
			current[0].setAutoCommit(false);
		}
		return current[0];
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return getConnection();
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return dataSource.getLogWriter();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSource.setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		dataSource.setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return dataSource.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return dataSource.getParentLogger();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return dataSource.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return dataSource.isWrapperFor(iface);
	}
}
