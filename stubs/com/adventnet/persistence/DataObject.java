// Stand-in of the host's data object (stubs/): rows by table, with the added, updated and deleted ones.
package com.adventnet.persistence;

import java.util.Iterator;
import java.util.List;

public interface DataObject
{
	List<String> getTableNames();

	Iterator<Row> getRows(String tableName);

	Iterator<Row> getAddedRows(String tableName);

	Iterator<Row> getUpdatedRows(String tableName);

	Iterator<Row> getDeletedRows(String tableName);

	void addRow(Row row);

	void updateRow(Row row);

	void deleteRow(Row row);
}
