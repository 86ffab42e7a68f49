// Stand-in of the host's result set wrapper (stubs/).
package com.adventnet.db.adapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetAdapter
{
	private final ResultSet rs;

	public ResultSetAdapter(ResultSet rs)
	{
		this.rs = rs;
	}

	public boolean next() throws SQLException
	{
		return rs.next();
	}

	public Object getValue(String columnName) throws SQLException
	{
		return rs.getObject(columnName);
	}

	public void close() throws SQLException
	{
		rs.close();
	}
}
