// Stand-in of the host's data type transformation (stubs/).
package com.adventnet.db.adapter;

import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;

public class DTTransformationUtil
{
	/**
	 * The value in the database's form, through the type's adapter for that database; unchanged
	 * where the type has none.
	 */
	public static Object transform(String tableName, String columnName, Object value, String dataType, String database) throws Exception
	{
		DataTypeDefinition definition = DataTypeManager.getDataType(dataType);
		DTAdapter adapter = definition == null ? null : definition.getDTAdapter(database);
		return adapter == null ? value : adapter.toDatabaseValue(value);
	}
}
