// Stand-in for Butterfly Persistence (com.jenkov.db): the DAOs over a connection, or over a data source whose
// connection is opened on first use.
package com.jenkov.db;

import com.jenkov.db.itf.IDaos;
import com.jenkov.db.itf.IJdbcDao;
import com.jenkov.db.itf.IMapDao;
import com.jenkov.db.itf.IObjectDao;
import com.jenkov.db.itf.PersistenceException;
import com.jenkov.db.scope.ScopingDataSource;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

class Daos implements IDaos {

	private final DataSource dataSource;
	private Connection connection;

	Daos(DataSource dataSource, Connection connection) {
		this.dataSource = dataSource;
		this.connection = connection;
	}

	@Override
	public Connection getConnection() throws SQLException {
		if (dataSource instanceof ScopingDataSource scoping && scoping.isInScope()) {
			return scoping.getConnection();
		}
		if (connection == null) {
			connection = dataSource.getConnection();
		}
		return connection;
	}

	@Override
	public void closeConnection() throws PersistenceException {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			throw new PersistenceException("Cannot close the connection", e); //$NON-NLS-1$
		}
	}

	private interface RowReader<T> {
		T read(ResultSet rs) throws SQLException, ReflectiveOperationException;
	}

	private <T> List<T> query(String sql, Object[] parameters, RowReader<T> reader) throws PersistenceException {
		try (PreparedStatement st = prepare(sql, parameters); ResultSet rs = st.executeQuery()) {
			List<T> rows = new ArrayList<>();
			while (rs.next()) {
				rows.add(reader.read(rs));
			}
			return rows;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new PersistenceException("Cannot read: " + sql, e); //$NON-NLS-1$
		}
	}

	private PreparedStatement prepare(String sql, Object[] parameters) throws SQLException {
		PreparedStatement st = getConnection().prepareStatement(sql);
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			st.setObject(i + 1, parameters[i]);
		}
		return st;
	}

	private static <T> T toObject(Class<T> type, ResultSet rs) throws SQLException, ReflectiveOperationException {
		Map<String, Method> setters = new HashMap<>();
		for (Method m : type.getMethods()) {
			if (m.getName().startsWith("set") && m.getParameterCount() == 1) { //$NON-NLS-1$
				setters.put(m.getName().substring(3).toLowerCase(Locale.ENGLISH), m);
			}
		}
		T object = type.getDeclaredConstructor().newInstance();
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			Method setter = setters.get(meta.getColumnLabel(i).replace("_", "").toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$ //$NON-NLS-2$
			if (setter != null) {
				Class<?> p = setter.getParameterTypes()[0];
				Object value = p == String.class ? rs.getString(i)
						: p == int.class || p == Integer.class ? (Object) rs.getInt(i)
						: p == long.class || p == Long.class ? (Object) rs.getLong(i)
						: p == double.class || p == Double.class ? (Object) rs.getDouble(i)
						: p == boolean.class || p == Boolean.class ? (Object) rs.getBoolean(i) : rs.getObject(i);
				setter.invoke(object, value);
			}
		}
		return object;
	}

	@Override
	public IObjectDao getObjectDao() {
		return new IObjectDao() {
			@Override
			public <T> List<T> readList(Class<T> type, String sql, Object[] parameters) throws PersistenceException {
				return query(sql, parameters, rs -> toObject(type, rs));
			}

			@Override
			public <T> T read(Class<T> type, String sql, Object[] parameters) throws PersistenceException {
				List<T> rows = readList(type, sql, parameters);
				return rows.isEmpty() ? null : rows.get(0);
			}
		};
	}

	@Override
	public IMapDao getMapDao() {
		return sql -> query(sql, null, rs -> {
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
			}
			return (Map) row;
		});
	}

	@Override
	public IJdbcDao getJdbcDao() {
		return (sql, parameters) -> {
			try (PreparedStatement st = prepare(sql, parameters)) {
				return st.executeUpdate();
			} catch (SQLException e) {
				throw new PersistenceException("Cannot update: " + sql, e); //$NON-NLS-1$
			}
		};
	}
}
