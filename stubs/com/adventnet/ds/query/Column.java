// Stand-in of the host's query column (stubs/).
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

public class Column implements Cloneable
{
	private final String tableName;
	private final String columnName;
	private String dataType;

	public Column(String tableName, String columnName)
	{
		this.tableName = tableName;
		this.columnName = columnName;
	}

	/** The column at this 1-based index of the table's columns in the data dictionary. */
	public Column(String tableName, int columnIndex)
	{
		this(tableName, MetaDataUtil.getTableDefinitionByName(tableName).getColumnNames().get(columnIndex - 1));
	}

	public static Column getColumn(String tableName, String columnName)
	{
		return new Column(tableName, columnName);
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public void setDefinition(ColumnDefinition definition)
	{
		this.dataType = definition.getDataType();
	}

	@Override
	public Column clone()
	{
		try
		{
			return (Column) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
