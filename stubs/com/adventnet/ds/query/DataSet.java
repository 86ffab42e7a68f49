// Stand-in of the host's open data set (stubs/): the rows of a running select.
package com.adventnet.ds.query;

import com.adventnet.db.adapter.ResultSetAdapter;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DataSet
{
	private final ResultSetAdapter rs;
	private final List<Column> columns;

	public DataSet(ResultSetAdapter rs, Query query, List<Column> columns, Statement stmt)
	{
		this.rs = rs;
		this.columns = columns;
	}

	public List<Column> getColumns()
	{
		return columns;
	}

	public boolean next() throws SQLException
	{
		return rs.next();
	}

	public Object getValue(String columnName) throws SQLException
	{
		return rs.getValue(columnName);
	}

	public void close() throws SQLException
	{
		rs.close();
	}
}
