// Stand-in of the host's delete query (stubs/).
package com.adventnet.ds.query;

public class DeleteQuery
{
	private final String tableName;
	private Criteria criteria;

	public DeleteQuery(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public Criteria getCriteria()
	{
		return criteria;
	}

	public void setCriteria(Criteria criteria)
	{
		this.criteria = criteria;
	}
}
