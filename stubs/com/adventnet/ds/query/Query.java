// Stand-in of the host's select query (stubs/): one table, its select columns and criteria.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class Query
{
	private final Table table;
	private final List<Column> selectColumns = new ArrayList<>();
	private Criteria criteria;

	public Query(String tableName)
	{
		table = Table.getTable(tableName);
	}

	public Table getTable()
	{
		return table;
	}

	public void addSelectColumn(Column column)
	{
		selectColumns.add(column);
	}

	public List<Column> getSelectColumns()
	{
		return selectColumns;
	}

	public Criteria getCriteria()
	{
		return criteria;
	}

	public void setCriteria(Criteria criteria)
	{
		this.criteria = criteria;
	}

	/** A copy whose columns and criteria can be typed without touching this query. */
	@Override
	public Object clone()
	{
		Query query = new Query(table.getTableName());
		selectColumns.forEach(column -> query.addSelectColumn(column.clone()));
		query.criteria = criteria == null ? null : criteria.clone();
		return query;
	}
}
