// Stand-in of the host's row (stubs/): 1-based values in the table's column order, with changes tracked.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.List;
import java.util.TreeSet;

public class Row
{
	private final TableDefinition table;
	private final List<String> columns;
	private final Object[] values;
	private Object[] originalValues;
	private final TreeSet<Integer> changedIndices = new TreeSet<>();

	public Row(String tableName)
	{
		table = MetaDataUtil.getTableDefinitionByName(tableName);
		if (table == null)
		{
			throw new IllegalArgumentException("Unknown table " + tableName);
		}
		columns = table.getColumnNames();
		values = new Object[columns.size()];
		for (int i = 1; i <= values.length; i++)
		{
			if (definition(i).isUniqueValueGenerated())
			{
				values[i - 1] = new UniqueValueHolder(tableName, columns.get(i - 1));
			}
		}
	}

	public String getTableName()
	{
		return table.getTableName();
	}

	public String getOriginalTableName()
	{
		return table.getTableName();
	}

	public List<String> getColumns()
	{
		return columns;
	}

	public Object get(int index)
	{
		return values[index - 1];
	}

	public Object get(String columnName)
	{
		return get(indexOf(columnName));
	}

	public void set(int index, Object value)
	{
		values[index - 1] = value;
		changedIndices.add(index);
	}

	public void set(String columnName, Object value)
	{
		set(indexOf(columnName), value);
	}

	public int[] getChangedColumnIndex()
	{
		return changedIndices.isEmpty() ? null : changedIndices.stream().mapToInt(Integer::intValue).toArray();
	}

	public Object getOriginalValue(int index)
	{
		return originalValues == null ? null : originalValues[index - 1];
	}

	public int[] getKeyIndices()
	{
		return table.getPrimaryKey().getColumnList().stream().mapToInt(this::indexOf).toArray();
	}

	public String getColumnType(int index)
	{
		return definition(index).getDataType();
	}

	public int getSQLType(int index)
	{
		return definition(index).getSQLType();
	}

	/** The values as read from the database: they become the original ones, with nothing changed. */
	void markStored()
	{
		originalValues = values.clone();
		changedIndices.clear();
	}

	private int indexOf(String columnName)
	{
		int index = columns.indexOf(columnName);
		if (index < 0)
		{
			throw new IllegalArgumentException("Unknown column " + columnName + " in " + getTableName());
		}
		return index + 1;
	}

	private ColumnDefinition definition(int index)
	{
		return table.getColumnDefinitionByName(columns.get(index - 1));
	}
}
