// Stand-in for Butterfly Persistence (com.jenkov.db): a data source that opens a new connection of a JDBC driver,
// loaded by class name, for each request.
package com.jenkov.db.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class SimpleDataSource implements DataSource {

	private final String driverClassName;
	private final String url;
	private final String user;
	private final String password;

	public SimpleDataSource(String driverClassName, String url, String user, String password) {
		this.driverClassName = driverClassName;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(user, password);
	}

	@Override
	public Connection getConnection(String username, String pw) throws SQLException {
		Driver driver;
		try {
			driver = (Driver) Class.forName(driverClassName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Cannot load the driver " + driverClassName, e); //$NON-NLS-1$
		}
		Properties info = new Properties();
		info.setProperty("user", username); //$NON-NLS-1$
		info.setProperty("password", pw); //$NON-NLS-1$
		Connection connection = driver.connect(url, info);
		if (connection == null) {
			throw new SQLException("The driver does not accept " + url); //$NON-NLS-1$
		}
		return connection;
	}

	@Override
	public PrintWriter getLogWriter() {
		return null;
	}

	@Override
	public void setLogWriter(PrintWriter out) {
	}

	@Override
	public void setLoginTimeout(int seconds) {
	}

	@Override
	public int getLoginTimeout() {
		return 0;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper"); //$NON-NLS-1$
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
