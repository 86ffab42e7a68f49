// Stand-in of the host's database adapter (stubs/): runs SQL and binds values through JDBC.
package com.adventnet.db.adapter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class DBAdapter
{
	private String dbType;
	private SQLGenerator sqlGenerator;

	public void initialize(Properties props)
	{
		dbType = props.getProperty("dbtype");
		sqlGenerator = new SQLGenerator();
	}

	public SQLGenerator getSQLGenerator()
	{
		return sqlGenerator;
	}

	public String getDBType()
	{
		return dbType;
	}

	public ResultSetAdapter executeQuery(Statement stmt, String sql) throws SQLException
	{
		return new ResultSetAdapter(stmt.executeQuery(sql));
	}

	public void setValue(PreparedStatement ps, int index, int sqlType, Object value) throws SQLException
	{
		if (value == null)
		{
			ps.setNull(index, sqlType);
		}
		else
		{
			ps.setObject(index, value, sqlType);
		}
	}
}
