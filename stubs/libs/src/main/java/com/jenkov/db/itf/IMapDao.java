// Stand-in for Butterfly Persistence (com.jenkov.db): reads rows as maps of column name to value.
package com.jenkov.db.itf;

import java.util.List;
import java.util.Map;

public interface IMapDao {

	@SuppressWarnings("rawtypes")
	List<Map> readMapList(String sql) throws PersistenceException;
}
