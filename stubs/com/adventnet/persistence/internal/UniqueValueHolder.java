// Stand-in of the host's placeholder for a generated value (stubs/).
package com.adventnet.persistence.internal;

public class UniqueValueHolder
{
	private final String tableName;
	private final String columnName;

	public UniqueValueHolder(String tableName, String columnName)
	{
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getColumnName()
	{
		return columnName;
	}
}
