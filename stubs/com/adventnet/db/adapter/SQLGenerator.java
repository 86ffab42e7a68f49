// Stand-in of the host's SQL generator (stubs/): PostgreSQL text for select, insert, update and delete.
package com.adventnet.db.adapter;

import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class SQLGenerator
{
	public String getSQLForSelect(Query query)
	{
		StringJoiner columns = new StringJoiner(", ");
		query.getSelectColumns().forEach(column -> columns.add(column.getColumnName()));
		return "SELECT " + columns + " FROM " + query.getTable().getTableName() + where(query.getCriteria());
	}

	/** Leaves out a column whose data type's meta answers processInput() false. */
	public String getSQLForInsert(String tableName, Map<Column, Object> values)
	{
		StringJoiner columns = new StringJoiner(", ");
		StringJoiner params = new StringJoiner(", ");
		values.forEach((column, value) -> {
			DataTypeDefinition definition = DataTypeManager.getDataType(column.getDataType());
			if (definition == null || definition.getMeta() == null || definition.getMeta().processInput())
			{
				columns.add(column.getColumnName());
				params.add(literal(column, value));
			}
		});
		return "INSERT INTO " + tableName + " (" + columns + ") VALUES (" + params + ")";
	}

	public String getSQLForUpdate(String tableName, Map<Column, Object> values, Criteria criteria)
	{
		StringJoiner set = new StringJoiner(", ");
		values.forEach((column, value) -> set.add(column.getColumnName() + " = " + literal(column, value)));
		return "UPDATE " + tableName + " SET " + set + where(criteria);
	}

	public String getSQLForUpdate(String tableName, Map<Column, Object> values, Criteria criteria, List joins)
	{
		return getSQLForUpdate(tableName, values, criteria);
	}

	public String getSQLForDelete(DeleteQuery query)
	{
		return getSQLForDelete(query.getTableName(), query.getCriteria());
	}

	public String getSQLForDelete(String tableName, Criteria criteria)
	{
		return "DELETE FROM " + tableName + where(criteria);
	}

	private String where(Criteria criteria)
	{
		if (criteria == null)
		{
			return "";
		}
		StringJoiner where = new StringJoiner(" AND ", " WHERE ", "");
		for (int i = 0; i < criteria.getColumns().size(); i++)
		{
			Column column = criteria.getColumns().get(i);
			Object value = criteria.getValues().get(i);
			where.add(column.getColumnName() + (value == null ? " IS NULL" : " = " + literal(column, value)));
		}
		return where.toString();
	}

	/** The placeholder as ?, else a literal by the column's data type, quotes doubled. */
	private String literal(Column column, Object value)
	{
		String dataType = String.valueOf(column.getDataType());
		if (value == QueryConstants.PREPARED_STMT_CONST)
		{
			return "?";
		}
		if (value == null)
		{
			return "NULL";
		}
		if (dataType.equals("INTEGER") || dataType.equals("BIGINT"))
		{
			return String.valueOf(Long.parseLong(value.toString()));
		}
		if (dataType.equals("BOOLEAN"))
		{
			return String.valueOf(Boolean.parseBoolean(value.toString()));
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
