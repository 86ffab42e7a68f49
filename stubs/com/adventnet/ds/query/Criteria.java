// Stand-in of the host's criteria (stubs/): column = value conditions joined with AND.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class Criteria
{
	private final List<Column> columns = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();

	/** comparator: QueryConstants.EQUAL, the only one this stand-in writes. */
	public Criteria(Column column, Object value, int comparator)
	{
		add(column, value, comparator);
	}

	private Criteria()
	{
	}

	public Criteria and(Column column, Object value, int comparator)
	{
		Criteria criteria = clone();
		criteria.add(column, value, comparator);
		return criteria;
	}

	private void add(Column column, Object value, int comparator)
	{
		if (comparator != QueryConstants.EQUAL)
		{
			throw new IllegalArgumentException("Comparator not supported: " + comparator);
		}
		columns.add(column);
		values.add(value);
	}

	public List<Column> getColumns()
	{
		return columns;
	}

	public List<Object> getValues()
	{
		return values;
	}

	@Override
	public Criteria clone()
	{
		Criteria criteria = new Criteria();
		columns.forEach(column -> criteria.columns.add(column.clone()));
		criteria.values.addAll(values);
		return criteria;
	}
}
