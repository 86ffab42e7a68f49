// Stand-in of the host's data object (stubs/).
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class WritableDataObject implements DataObject
{
	private final Map<String, List<Row>> rows = new LinkedHashMap<>();
	private final Set<Row> addedRows = new HashSet<>();
	private final Set<Row> updatedRows = new HashSet<>();
	private final Set<Row> deletedRows = new HashSet<>();

	public WritableDataObject()
	{
	}

	/** Reads the whole data set; its rows are stored ones, not added. */
	public WritableDataObject(DataSet ds) throws Exception
	{
		while (ds.next())
		{
			Row row = new Row(ds.getColumns().get(0).getTableName());
			for (Column column : ds.getColumns())
			{
				row.set(column.getColumnName(), ds.getValue(column.getColumnName()));
			}
			row.markStored();
			rows.computeIfAbsent(row.getTableName(), name -> new ArrayList<>()).add(row);
		}
	}

	public List<String> getTableNames()
	{
		return new ArrayList<>(rows.keySet());
	}

	public Iterator<Row> getRows(String tableName)
	{
		return select(tableName, row -> !deletedRows.contains(row));
	}

	public Iterator<Row> getAddedRows(String tableName)
	{
		return select(tableName, addedRows::contains);
	}

	public Iterator<Row> getUpdatedRows(String tableName)
	{
		return select(tableName, updatedRows::contains);
	}

	public Iterator<Row> getDeletedRows(String tableName)
	{
		return select(tableName, deletedRows::contains);
	}

	public void addRow(Row row)
	{
		rows.computeIfAbsent(row.getTableName(), name -> new ArrayList<>()).add(row);
		addedRows.add(row);
	}

	/** Marks a stored row as updated; an added row stays added. */
	public void updateRow(Row row)
	{
		if (!addedRows.contains(row))
		{
			updatedRows.add(row);
		}
	}

	/** An added row is dropped; a stored one is to be deleted. */
	public void deleteRow(Row row)
	{
		updatedRows.remove(row);
		if (addedRows.remove(row))
		{
			rows.get(row.getTableName()).remove(row);
		}
		else
		{
			deletedRows.add(row);
		}
	}

	private Iterator<Row> select(String tableName, Predicate<Row> filter)
	{
		return rows.getOrDefault(tableName, List.of()).stream().filter(filter).iterator();
	}
}
