// Stand-in of the host's registry of custom data types (stubs/); built-in types are not registered.
package com.adventnet.db.persistence.metadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataTypeManager
{
	private static final Map<String, DataTypeDefinition> DATA_TYPES = new ConcurrentHashMap<>();

	public static void addDataType(DataTypeDefinition definition)
	{
		DATA_TYPES.put(definition.getDataType(), definition);
	}

	public static DataTypeDefinition getDataType(String dataType)
	{
		return dataType == null ? null : DATA_TYPES.get(dataType);
	}
}
