// Stand-in for Butterfly Persistence (com.jenkov.db): reads rows into objects; a column sets the property of the same
// name, underscores and case ignored (module_symbol_name sets setModuleSymbolName).
package com.jenkov.db.itf;

import java.util.List;

public interface IObjectDao {

	<T> List<T> readList(Class<T> type, String sql, Object[] parameters) throws PersistenceException;

	/** @return the object of the first row, or null when there is none */
	<T> T read(Class<T> type, String sql, Object[] parameters) throws PersistenceException;
}
