// Stand-in of the host's custom data type definition (stubs/).
package com.adventnet.db.persistence.metadata;

import com.adventnet.db.adapter.DTAdapter;

import java.util.Map;

public class DataTypeDefinition
{
	private final String dataType;
	private final DataTypeMeta meta;
	private final Map<String, DTAdapter> adapters;

	public DataTypeDefinition(String dataType, DataTypeMeta meta, Map<String, DTAdapter> adapters)
	{
		this.dataType = dataType;
		this.meta = meta;
		this.adapters = adapters;
	}

	public String getDataType()
	{
		return dataType;
	}

	public DataTypeMeta getMeta()
	{
		return meta;
	}

	public DTAdapter getDTAdapter(String database)
	{
		return adapters.get(database);
	}
}
