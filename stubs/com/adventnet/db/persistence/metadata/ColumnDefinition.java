// Stand-in of the host's column definition in the data dictionary (stubs/).
package com.adventnet.db.persistence.metadata;

import java.sql.Types;

public class ColumnDefinition
{
	private final String columnName;
	private final String dataType;
	private final boolean uniqueValueGenerated;

	public ColumnDefinition(String columnName, String dataType, boolean uniqueValueGenerated)
	{
		this.columnName = columnName;
		this.dataType = dataType;
		this.uniqueValueGenerated = uniqueValueGenerated;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getDataType()
	{
		return dataType;
	}

	public boolean isUniqueValueGenerated()
	{
		return uniqueValueGenerated;
	}

	/** The JDBC type of the built-in data types; CHAR and custom types bind as VARCHAR. */
	public int getSQLType()
	{
		return dataType.equals("INTEGER") ? Types.INTEGER
				: dataType.equals("BIGINT") ? Types.BIGINT : dataType.equals("BOOLEAN") ? Types.BOOLEAN : Types.VARCHAR;
	}
}
