// Stand-in of the host's data access (stubs/): the transaction manager, new data objects, generated values.
package com.adventnet.persistence;

import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.transaction.TransactionManager;

public class DataAccess
{
	private static final Map<String, AtomicLong> GENERATED = new ConcurrentHashMap<>();

	public static TransactionManager getTransactionManager()
	{
		return com.arjuna.ats.jta.TransactionManager.transactionManager();
	}

	public static DataObject constructDataObject()
	{
		return new WritableDataObject();
	}

	/** Each UniqueValueHolder becomes the next number for its table and column, counted in this JVM. */
	public static void fillGeneratedValues(DataObject dobj)
	{
		for (String tableName : dobj.getTableNames())
		{
			for (Iterator<Row> it = dobj.getRows(tableName); it.hasNext();)
			{
				Row row = it.next();
				for (int i = 1; i <= row.getColumns().size(); i++)
				{
					if (row.get(i) instanceof UniqueValueHolder)
					{
						UniqueValueHolder holder = (UniqueValueHolder) row.get(i);
						String key = holder.getTableName() + "." + holder.getColumnName();
						row.set(i, GENERATED.computeIfAbsent(key, name -> new AtomicLong()).incrementAndGet());
					}
				}
			}
		}
	}
}
