// Stand-in of the host's persistence start (stubs/): the database adapter's settings; only "postgres".
package com.adventnet.persistence;

import com.adventnet.db.adapter.DBAdapter;

import java.util.Properties;

public class PersistenceInitializer
{
	public static Properties getConfigurationProps(String dbName) throws Exception
	{
		if (!"postgres".equals(dbName))
		{
			throw new Exception("No configuration for database " + dbName);
		}
		Properties props = new Properties();
		props.setProperty("dbtype", dbName);
		return props;
	}

	public static DBAdapter createDBAdapter(Properties props)
	{
		return new DBAdapter();
	}
}
