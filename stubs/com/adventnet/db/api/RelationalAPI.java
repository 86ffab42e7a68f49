// Stand-in of the host's relational API (stubs/): the registered data sources and query typing.
package com.adventnet.db.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.util.QueryUtil;
import com.zoho.cp.ClusterDSPlugin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RelationalAPI
{
	private static final RelationalAPI INSTANCE = new RelationalAPI();
	private final Map<String, ClusterDSPlugin> dataSources = new ConcurrentHashMap<>();

	public static RelationalAPI getInstance()
	{
		return INSTANCE;
	}

	/** The host's part: an initialized plug-in becomes the data source of that name. */
	public void addDataSource(String name, ClusterDSPlugin plugin)
	{
		dataSources.put(name, plugin);
	}

	public Connection getConnection(String name) throws SQLException
	{
		return dataSources.get(name).getConnection();
	}

	public void setDataType(Query query)
	{
		QueryUtil.setDataType(query.getSelectColumns(), query.getCriteria());
	}

	/** The host rewrites queries for some databases; there is nothing to rewrite here. */
	public Query getModifiedQuery(Query query)
	{
		return query;
	}

	public static List<Column> getSelectColumns(Query query)
	{
		return query.getSelectColumns();
	}
}
