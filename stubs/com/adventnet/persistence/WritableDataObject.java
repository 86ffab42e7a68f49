// Stand-in of the host's data object (stubs/).
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableDataObject implements DataObject
{
	private final Map<String, List<Row>> rows = new LinkedHashMap<>();
	private final Map<String, List<Row>> addedRows = new HashMap<>();
	private final Map<String, List<Row>> updatedRows = new HashMap<>();
	private final Map<String, List<Row>> deletedRows = new HashMap<>();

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
			list(rows, row.getTableName()).add(row);
		}
	}

	public List<String> getTableNames()
	{
		return new ArrayList<>(rows.keySet());
	}

	public Iterator<Row> getRows(String tableName)
	{
		return rows.getOrDefault(tableName, List.of()).iterator();
	}

	public Iterator<Row> getAddedRows(String tableName)
	{
		return addedRows.getOrDefault(tableName, List.of()).iterator();
	}

	public Iterator<Row> getUpdatedRows(String tableName)
	{
		return updatedRows.getOrDefault(tableName, List.of()).iterator();
	}

	public Iterator<Row> getDeletedRows(String tableName)
	{
		return deletedRows.getOrDefault(tableName, List.of()).iterator();
	}

	public void addRow(Row row)
	{
		list(rows, row.getTableName()).add(row);
		list(addedRows, row.getTableName()).add(row);
	}

	/** Marks a stored row as updated; an added row stays added. */
	public void updateRow(Row row)
	{
		List<Row> updated = list(updatedRows, row.getTableName());
		if (!list(addedRows, row.getTableName()).contains(row) && !updated.contains(row))
		{
			updated.add(row);
		}
	}

	/** An added row is dropped; a stored one is to be deleted. */
	public void deleteRow(Row row)
	{
		list(rows, row.getTableName()).remove(row);
		list(updatedRows, row.getTableName()).remove(row);
		if (!list(addedRows, row.getTableName()).remove(row))
		{
			list(deletedRows, row.getTableName()).add(row);
		}
	}

	private static List<Row> list(Map<String, List<Row>> map, String tableName)
	{
		return map.computeIfAbsent(tableName, name -> new ArrayList<>());
	}
}
