// Stand-in of the host's update query (stubs/): one table, no joins.
package com.adventnet.ds.query;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQuery
{
	private final Table table;
	private final Map<Column, Object> updateColumns = new LinkedHashMap<>();
	private Criteria criteria;

	public UpdateQuery(String tableName)
	{
		table = Table.getTable(tableName);
	}

	public List<Table> getTableList()
	{
		return List.of(table);
	}

	public void setUpdateColumn(String columnName, Object value)
	{
		updateColumns.put(Column.getColumn(table.getTableName(), columnName), value);
	}

	public Map<Column, Object> getUpdateColumns()
	{
		return updateColumns;
	}

	public Criteria getCriteria()
	{
		return criteria;
	}

	public void setCriteria(Criteria criteria)
	{
		this.criteria = criteria;
	}

	public List<Object> getJoins()
	{
		return Collections.emptyList();
	}
}
