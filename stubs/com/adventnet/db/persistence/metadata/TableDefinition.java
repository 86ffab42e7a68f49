// Stand-in of the host's table definition in the data dictionary (stubs/).
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class TableDefinition
{
	private final String tableName;
	private final List<ColumnDefinition> columns;
	private final PrimaryKeyDefinition primaryKey;

	public TableDefinition(String tableName, List<String> primaryKey, ColumnDefinition... columns)
	{
		this.tableName = tableName;
		this.primaryKey = new PrimaryKeyDefinition(primaryKey);
		this.columns = List.of(columns);
	}

	public String getTableName()
	{
		return tableName;
	}

	public List<String> getColumnNames()
	{
		List<String> names = new ArrayList<>();
		columns.forEach(column -> names.add(column.getColumnName()));
		return names;
	}

	public ColumnDefinition getColumnDefinitionByName(String columnName)
	{
		return columns.stream().filter(column -> column.getColumnName().equals(columnName)).findFirst().orElse(null);
	}

	public PrimaryKeyDefinition getPrimaryKey()
	{
		return primaryKey;
	}
}
