// Stand-in of the host's query utilities (stubs/): data types from the data dictionary onto query columns.
package com.adventnet.ds.query.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class QueryUtil
{
	public static void setDataTypeForUpdateQuery(UpdateQuery query)
	{
		setDataType(query.getUpdateColumns().keySet(), query.getCriteria());
	}

	public static void setDataTypeForDeleteQuery(DeleteQuery query)
	{
		setDataType(List.of(), query.getCriteria());
	}

	public static void setTypeForUpdateColumns(List<Table> tables, Map<Column, Object> values, Criteria criteria)
	{
		setDataType(values.keySet(), criteria);
	}

	/** A column the data dictionary does not know keeps no data type; the database judges it. */
	public static void setDataType(Collection<Column> columns, Criteria criteria)
	{
		List<Column> all = new ArrayList<>(columns);
		if (criteria != null)
		{
			all.addAll(criteria.getColumns());
		}
		for (Column column : all)
		{
			TableDefinition table = MetaDataUtil.getTableDefinitionByName(column.getTableName());
			ColumnDefinition definition = table == null ? null : table.getColumnDefinitionByName(column.getColumnName());
			if (definition != null)
			{
				column.setDataType(definition.getDataType());
			}
		}
	}
}
