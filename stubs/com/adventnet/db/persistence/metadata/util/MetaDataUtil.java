// Stand-in of the host's data dictionary (stubs/): the table definitions by name.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.persistence.metadata.TableDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaDataUtil
{
	private static final Map<String, TableDefinition> TABLES = new ConcurrentHashMap<>();

	public static void addTableDefinition(TableDefinition definition)
	{
		TABLES.put(definition.getTableName(), definition);
	}

	public static TableDefinition getTableDefinitionByName(String tableName)
	{
		return TABLES.get(tableName);
	}
}
