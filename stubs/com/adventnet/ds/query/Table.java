// Stand-in of the host's query table (stubs/).
package com.adventnet.ds.query;

public class Table
{
	private final String tableName;

	public Table(String tableName)
	{
		this.tableName = tableName;
	}

	public static Table getTable(String tableName)
	{
		return new Table(tableName);
	}

	public String getTableName()
	{
		return tableName;
	}
}
