/*
 * Reads and writes rows in the data source named "distdb", using a static adapter and SQL
 * generator that init must set before any other call. Reads clone the query, set its data types,
 * generate select SQL and wrap the result. Writes take a DataObject: add batches inserts table by
 * table, while update first inserts the added rows through add, then batches updates, then batches
 * primary-key deletes. add and update begin a transaction and end it through doCommit only when
 * none is active; otherwise they run inside the caller's. Each public read or write opens its own
 * connection and closes it before returning.
 */
package com.zoho.distdb;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.DTTransformationUtil;
import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Function;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

public class DistDBDataAccess 
{
	/**
	 * Shared static state, null until init runs; every method that builds SQL or binds values
	 * reads sqGen or dbAdapter, so calling them before init fails.
	 */
	private static SQLGenerator sqGen;
	private static DBAdapter dbAdapter;
	private static final Logger LOGGER = Logger.getLogger(DistDBDataAccess.class.getName());

	public static void init() throws Exception
	{
		// Adapter settings are always loaded under the "postgres" key, so generated SQL and value
		// binding follow that adapter whatever the caller passes.
		Properties adapterProps = PersistenceInitializer.getConfigurationProps("postgres");
		dbAdapter = PersistenceInitializer.createDBAdapter(adapterProps);
		dbAdapter.initialize(adapterProps);
		sqGen = dbAdapter.getSQLGenerator();
	}

	public static DBAdapter getDBAdapter()
	{
		return dbAdapter;
	}
	
	public static Connection getConnection() throws Exception
	{
	    // Every call asks RelationalAPI for a connection to "distdb"; the caller owns it and must
	    // close it, as each method here does in its finally block.
	    return RelationalAPI.getInstance().getConnection("distdb");
	}

	public static DataObject get(Query getQuery) throws Exception
	{
		Connection con = null;
		Statement stmt = null;
		DataSet ds = null;
		try
		{
			con = getConnection();
			stmt = con.createStatement();
			// A fetch size of 200 asks the driver to pull result rows in chunks of that size.
			stmt.setFetchSize(200);

			ds = executeAndGetDS(stmt, getQuery);
			// The DataObject is constructed before the finally block closes the DataSet,
			// connection and statement.
			return new WritableDataObject(ds);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting data from DistDB ", e);
			throw e;
		}
		finally
		{
			safeClose(ds);
			safeClose(con);
			safeClose(stmt);
		}
	}

	public static DataSet executeAndGetDS(Statement stmt, Query getQuery) throws Exception
	{
		// setDataType and getModifiedQuery act on the clone, not on the Query object the caller
		// holds; that same clone goes to the DataSet, so its select columns match the SQL that
		// ran.
		Query clone = (Query) getQuery.clone();
		RelationalAPI.getInstance().setDataType(clone);
		clone = RelationalAPI.getInstance().getModifiedQuery(clone);
		String query = sqGen.getSQLForSelect(clone);
		ResultSetAdapter rsAdapter = dbAdapter.executeQuery(stmt, query);
		return new DataSet(rsAdapter, clone, RelationalAPI.getSelectColumns(clone), stmt);
	}
	
	/**
	 * Runs the same preparation steps as executeAndGetDS but returns the SQL text without
	 * executing it.
	 */
	public static String getSelectSQL(Query getQuery) throws Exception
	{
		Query clone = (Query) getQuery.clone();
		RelationalAPI.getInstance().setDataType(clone);
		clone = RelationalAPI.getInstance().getModifiedQuery(clone);
		return sqGen.getSQLForSelect(clone);
	}

	public static void add(DataObject dobj) throws Exception
	{
		TransactionManager txMngr = DataAccess.getTransactionManager();
		// With no active transaction, one is started here; commit becomes true only if internalAdd
		// returns normally. If internalAdd throws, doCommit(false) rolls back and the exception
		// still propagates.
		if (txMngr.getTransaction() == null)
		{
			boolean commit = false;
			try
			{
				txMngr.begin();
				internalAdd(dobj);
				commit = true;
			}
			finally
			{
				doCommit(commit);
			}
		}
		else
		{
			internalAdd(dobj);
		}
	}

	private static void internalAdd(DataObject dobj) throws Exception
	{
		List<String> tables = dobj.getTableNames();
		Connection con = null;
		PreparedStatement ps = null;
		try
		{
			con = getConnection();
			// Generated values are filled in before any row is bound, so setValues reads the
			// filled values.
			DataAccess.fillGeneratedValues(dobj);
			for (int i = 0; i < tables.size(); i++)
			{
				String tableName = tables.get(i);
				Iterator iterator = dobj.getRows(tableName);
				// Each table gets its own insert statement covering every column in its
				// definition; the previous table's statement is closed before the next one is
				// prepared.
				String insertSql = constructInsertQuery(tableName);
				safeClose(ps);
				ps = con.prepareStatement(insertSql);
				while (iterator.hasNext())
				{
					setValues(ps, (Row) iterator.next());
					ps.addBatch();
				}
				// One batch runs per table, in the order getTableNames returns them.
				ps.executeBatch();
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while trying to insert into DistDB ", e);
			throw e;
		}
		finally
		{
			safeClose(ps);
			safeClose(con);
		}
	}

	/**
	 * Follows the same transaction rule as add: it begins and ends its own transaction only when
	 * none is active.
	 */
	public static void update(DataObject dobj) throws Exception
	{
		TransactionManager txMngr = DataAccess.getTransactionManager();
		if (txMngr.getTransaction() == null)
		{
			boolean commit = false;
			try
			{
				txMngr.begin();
				internalUpdate(dobj);
				commit = true;
			}
			finally
			{
				doCommit(commit);
			}
		}
		else
		{
			internalUpdate(dobj);
		}
	}

	private static void internalUpdate(DataObject dobj) throws Exception
	{
		Connection con = null;
		try
		{
			List<String> tableList = dobj.getTableNames();

			// Process addedRows
			if (tableList != null)
			{
				// Added rows from all tables are gathered into a new DataObject and inserted
				// through add. add joins the current transaction, which is always present when
				// update calls in, so these inserts run before any update or delete and on their
				// own connection.
				DataObject newDobj = DataAccess.constructDataObject();
				for (String table : tableList)
				{
					Iterator<Row> it = dobj.getAddedRows(table);
					while(it.hasNext())
					{
						newDobj.addRow(it.next());
					}
				}
				add(newDobj);
			}
			// A single connection serves both the update pass and the delete pass that follow.
			con = getConnection();
	
			// Process updateRows
			if (tableList != null)
			{
				for (String table : tableList)
				{
					Iterator<Row> it = dobj.getUpdatedRows(table);
					// All tables' updated rows are written before any table's deleted rows.
					processUpdateRows(table, it, con);
				}
			}
	
			// Process deleteRows
			if (tableList != null)
			{
				for (String table : tableList)
				{
					Iterator<Row> it = dobj.getDeletedRows(table);
					processDeleteRows(table, it, con);
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while updating DistDB dataObject ", e);
			throw e;
		}
		finally
		{
			safeClose(con);
		}
	}
	
	public static String getUpdateSQL(UpdateQuery uq) throws Exception
	{
		QueryUtil.setDataTypeForUpdateQuery(uq);
		// Only the first table in the query's table list is used as the update target.
		return sqGen.getSQLForUpdate(uq.getTableList().get(0).getTableName(), uq.getUpdateColumns(),
				uq.getCriteria(), uq.getJoins());
	}

	public static String getDeleteSQL(DeleteQuery deleteQuery) throws Exception
	{
		QueryUtil.setDataTypeForDeleteQuery(deleteQuery);
		return sqGen.getSQLForDelete(deleteQuery);
	}
	
	/**
	 * The delete statement is built from the first row and reused for the rest. Each row binds its
	 * key values in getKeyIndices order, which must match the primary-key column order used by
	 * constructDeleteQuery. If there are no rows, ps stays null and nothing runs.
	 */
	private static void processDeleteRows(String table, Iterator<Row> it, Connection conn) throws Exception
	{
		String deleteQuery = null;
		PreparedStatement ps = null;
		try
		{
			while (it.hasNext())
			{
				Row row = it.next();
				if (deleteQuery == null)
				{
					deleteQuery = constructDeleteQuery(row);
					ps = conn.prepareStatement(deleteQuery);
				}
				int[] pkKeys = row.getKeyIndices();
				for (int i = 0; i < pkKeys.length; i++)
				{
					int index = pkKeys[i];
					int javaSQLType = row.getSQLType(index);
					dbAdapter.setValue(ps, i + 1, javaSQLType, row.get(index));
				}
				ps.addBatch();
			}
			if (ps != null)
			{
				ps.executeBatch();
			}
		}
		finally
		{
			safeClose(ps);
		}
	}

	/**
	 * Consecutive rows whose changed-column index arrays are equal share one prepared statement
	 * and batch. When the array changes, the pending batch runs and a new statement is prepared.
	 * Changed values take parameters 1..dcSize and key values follow. For example, with changed
	 * columns {2,5} and one key, the SET values bind to parameters 1 and 2 and the key binds to 3.
	 */
	private static void processUpdateRows(String table, Iterator<Row> it, Connection conn) throws Exception
	{
		int[] changedColumnIndices = null;
		PreparedStatement ps = null;
		try
		{
			while (it.hasNext())
			{
				Row thisRow = it.next();
				String updateQuery;
				if (changedColumnIndices == null)
				{
					updateQuery = constructUpdateQuery(thisRow);
					// A row with no changed columns, for which constructUpdateQuery returns null,
					// is skipped while no statement is open.
					if(updateQuery == null)
					{
						continue;
					}
					ps = conn.prepareStatement(updateQuery);
				}
				else if (!Arrays.equals(changedColumnIndices, thisRow.getChangedColumnIndex()))
				{
					try
					{
						// The pending batch belongs to the old statement, so it must run before
						// that statement is closed and replaced.
						ps.executeBatch();
					}
					catch (SQLException sqle)
					{
						LOGGER.log(Level.WARNING, "SQLException while updating the Row {0}", thisRow);
						throw sqle;
					}
					finally
					{
						safeClose(ps);
					}
					updateQuery = constructUpdateQuery(thisRow);
					LOGGER.log(Level.FINE, "Update Query is {0}", updateQuery);
					if(updateQuery == null)
					{
						// The closed statement is dropped, so the next row again takes the first branch.
						ps = null;
						changedColumnIndices = null;
						continue;
					}
					ps = conn.prepareStatement(updateQuery);
				}
				changedColumnIndices = thisRow.getChangedColumnIndex();
				int dcSize = changedColumnIndices.length;
				for (int j = 0; j < dcSize; j++)
				{
					int changedIndex = changedColumnIndices[j];
					Object value = thisRow.get(changedIndex);
					// Placeholder holders are rejected because each SET value is bound directly as
					// a parameter.
					if (value instanceof UniqueValueHolder)
					{
						throw new Exception("UniqueValueHolder cannot be given as update dobj value for DistDB DataObject");
					}
					String datatype = thisRow.getColumnType(changedIndex);
					int javaSQLType = thisRow.getSQLType(changedIndex);
					String database = dbAdapter.getDBType();
			        DataTypeDefinition dataDef = DataTypeManager.getDataType(datatype);
			        // Types with meta get their value transformed and bound with the SQL type of
			        // that type's adapter for this database. A missing adapter is an error. Row
			        // indices are 1-based and getColumns is 0-based, hence changedIndex-1.
			        if (dataDef != null && dataDef.getMeta() != null)
			        {
			        	try 
			        	{
							value = DTTransformationUtil.transform(thisRow.getTableName(), thisRow.getColumns().get(changedIndex-1), value, datatype, database);
						} 
			        	catch (Exception e) 
			        	{
			        		throw new SQLException("Exception while transforming data."+e);
						}
	        			if(dataDef.getDTAdapter(database) != null)
	        			{
	            			javaSQLType = dataDef.getDTAdapter(database).getJavaSQLType();
	        			}
	        			else
	        			{
	        				throw new IllegalArgumentException("DTAdapter not defined for type :: " + datatype);
	        			}
			        }
			        // Function values are rejected because only plain values can be bound as
			        // parameters.
			        if (value instanceof Function)
					{
						throw new Exception("Function is not supported in DistDB DataObject");
					}
					dbAdapter.setValue(ps, j + 1, javaSQLType, value);
				}
				int[] keyIndices = thisRow.getKeyIndices();
				for (int j = 0; j < keyIndices.length; j++)
				{
					int keyIndex = keyIndices[j];
					// The WHERE clause uses the key's original value, so a row whose key was
					// changed still matches its stored row. It falls back to the current value
					// when there is no original or the original is a holder.
					Object origValue = thisRow.getOriginalValue(keyIndex);
					if (origValue == null || origValue instanceof UniqueValueHolder)
					{
						origValue = thisRow.get(keyIndex);
					}
					String datatype = thisRow.getColumnType(keyIndex);
					int javaSQLType = thisRow.getSQLType(keyIndex);
					String database = dbAdapter.getDBType();
			        DataTypeDefinition dataDef = DataTypeManager.getDataType(datatype);
			        if (dataDef != null && dataDef.getMeta() != null)
			        {
			        	try 
			        	{
							origValue = DTTransformationUtil.transform(thisRow.getTableName(), thisRow.getColumns().get(keyIndex-1), origValue, datatype, database);
						} 
			        	catch (Exception e) 
			        	{
			        		throw new SQLException("Exception while transforming data."+e);
						}
	        			if(dataDef.getDTAdapter(database) != null)
	        			{
	            			javaSQLType = dataDef.getDTAdapter(database).getJavaSQLType();
	        			}
	        			else
	        			{
	        				throw new IllegalArgumentException("DTAdapter not defined for type :: " + datatype);
	        			}
			        }
					// Key parameters come after the dcSize SET parameters.
					dbAdapter.setValue(ps, j + dcSize + 1, javaSQLType, origValue);
				}
				ps.addBatch();
			}
			if (ps != null)
			{
				ps.executeBatch();
			}
		}
		catch (SQLException sqle)
		{
			LOGGER.log(Level.WARNING, "SQLException while updating the Rows of table {0}", table);
			throw sqle;
		}
		finally
		{
			safeClose(ps);
		}
	}

	/**
	 * Binds the row's columns in order, skipping any column whose type has meta with processInput
	 * false. colIndex advances only for bound columns, so the parameters stay contiguous. For
	 * example, with three columns and the second skipped, parameters 1 and 2 receive columns 1 and
	 * 3.
	 */
	private static void setValues(PreparedStatement ps, Row row) throws Exception
	{
		List columnNames = row.getColumns();
		String tableName = row.getTableName();
		int size = columnNames.size();
		String columnName = null;
		String dataType = null;
		int colIndex =1;
		try
		{
			for (int i = 1; i <= size; i++)
			{
				Object value = row.get(i);
				columnName = (String) columnNames.get(i-1);
				dataType = row.getColumnType(i);
				if (DataTypeManager.getDataType(dataType) == null || DataTypeManager.getDataType(dataType).getMeta() == null
						                                  || DataTypeManager.getDataType(dataType).getMeta().processInput())
				{
				    int javaSQLType = row.getSQLType(i);
				    String database = dbAdapter.getDBType();
				    DataTypeDefinition dataDef = DataTypeManager.getDataType(dataType);
				    if(dataDef != null && dataDef.getMeta() != null)
				    {
				        try 
				        {
				            value = DTTransformationUtil.transform(tableName, columnName, value, dataType, database);
				        } 
				        catch (Exception e) 
				        {
				            throw new SQLException("Exception while transforming data."+e);
				        }
	        			if(dataDef.getDTAdapter(database) != null)
	        			{
	            			javaSQLType = dataDef.getDTAdapter(database).getJavaSQLType();
	        			}
	        			else
	        			{
	        				throw new IllegalArgumentException("DTAdapter not defined for type :: " + dataType);
	        			}
				    }
					if (value instanceof Function)
					{
						throw new Exception("Function is not supported in DistDB DataObject");
					}
					dbAdapter.setValue(ps, colIndex++, javaSQLType, value);
				}
			}
		}
		catch (SQLException sqle)
		{
			// columnName still holds the last column attempted, so the message names the column
			// whose binding or transform failed.
			String exception = "Exception occured while setting value in PreparedStatement for the Column ["
					+ columnName
					+ "]\nCheck whether the datatype for this column is given as specified in the data-dictionary\n";
			LOGGER.log(Level.WARNING, exception, sqle);
			throw sqle;
		}
	}
	
	private static String constructInsertQuery(String tableName) throws Exception 
	{
		try
		{
			// The LinkedHashMap keeps the insert columns in table-definition order, each mapped to
			// the prepared-statement placeholder.
			LinkedHashMap insertColumnsMap = new LinkedHashMap();
			TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
			if (td == null)
			{
				// A table name with no definition stops the insert with an exception.
				throw new Exception("Unknown table " + tableName);
			}
			List columnNames = td.getColumnNames();
			int colCount = columnNames.size();
			for (int i = 0; i < colCount; i++)
			{
				String columnName = (String) columnNames.get(i);
				Column column = Column.getColumn(tableName, columnName);
				ColumnDefinition cd = td.getColumnDefinitionByName(columnName);
				column.setDefinition(cd);
				column.setDataType(cd.getDataType());
				insertColumnsMap.put(column, QueryConstants.PREPARED_STMT_CONST);
			}
			return sqGen.getSQLForInsert(tableName, insertColumnsMap);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while constructing insert query ", e);
			throw e;
		}
	}
	
	private static String constructDeleteQuery(Row thisRow) throws Exception 
	{
		try 
		{
			String tableName = thisRow.getOriginalTableName();
			// The criteria AND together an equality placeholder for each primary-key column, in
			// getColumnList order.
			List<String> columns = MetaDataUtil.getTableDefinitionByName(tableName).getPrimaryKey().getColumnList();
			Criteria criteria = null;
			for (String pkcol : columns) 
			{
				if (criteria == null) 
				{
					criteria = new Criteria(new Column(thisRow.getOriginalTableName(), pkcol),QueryConstants.PREPARED_STMT_CONST,QueryConstants.EQUAL);			
				}
				else
				{
					criteria = criteria.and(new Column(thisRow.getOriginalTableName(), pkcol),QueryConstants.PREPARED_STMT_CONST,QueryConstants.EQUAL);
				}
			}
			return sqGen.getSQLForDelete(tableName, criteria);
		} 
		catch (Exception qce) 
		{
			LOGGER.log(Level.SEVERE, "Exception occured while forming Update SQL for the table " + thisRow.getTableName(), qce);
			throw qce;
		} 
	}

	private static String constructUpdateQuery(Row thisRow) throws Exception
	{
		try 
		{
			String tableName = thisRow.getOriginalTableName();
			List columns = thisRow.getColumns();
			int[] dirtyColumns = thisRow.getChangedColumnIndex();
			// A null result here is the signal processUpdateRows uses to skip the row.
			if(dirtyColumns == null)
			{
				return null;
			}
			int size = dirtyColumns.length;
			// The LinkedHashMap keeps SET columns in changed-index order, which processUpdateRows
			// relies on when it binds parameters 1..dcSize.
			HashMap values = new LinkedHashMap();
			for (int i = 0; i < size; i++) 
			{
				int index = dirtyColumns[i];
				String columnName = (String) columns.get(index-1);
				Column col = Column.getColumn(tableName, columnName);
				values.put(col, QueryConstants.PREPARED_STMT_CONST);
			}
			int[] pkKeys = thisRow.getKeyIndices();
			Criteria criteria = null;
			for (int i = 0; i < pkKeys.length; i++) 
			{
				if (criteria == null) 
				{
					// Key columns are addressed by index here, in getKeyIndices order, the same
					// order processUpdateRows uses to bind them.
					criteria = new Criteria(new Column(thisRow.getOriginalTableName(), pkKeys[i]),QueryConstants.PREPARED_STMT_CONST,QueryConstants.EQUAL);			
				}
				else
				{
					criteria = criteria.and(new Column(thisRow.getOriginalTableName(), pkKeys[i]),QueryConstants.PREPARED_STMT_CONST,QueryConstants.EQUAL);
				}
			}
			List<Table> tableList = new ArrayList<Table>();
			tableList.add(Table.getTable(tableName));
			// Types are set on the SET columns and the criteria before SQL is generated.
			QueryUtil.setTypeForUpdateColumns(tableList,values,criteria);
			return sqGen.getSQLForUpdate(tableName, values, criteria);
		} 
		catch (Exception qce) 
		{
			LOGGER.log(Level.SEVERE, "Exception occured while forming Update SQL for the table " + thisRow.getTableName(), qce);
			throw qce;
		} 
	}
	
	/**
	 * The safeClose overloads log and swallow close failures, so cleanup in a finally block never
	 * replaces the exception already propagating.
	 */
	private static void safeClose(Connection conn)
	{
		try
		{
			if (conn != null)
			{
        		conn.close();
			}
		}
		catch (Exception exc)
		{
			LOGGER.log(Level.WARNING, exc.getMessage(), exc);
		}
	}
	
	private static void safeClose(Statement st)
	{
		try
		{
			if (st != null)
			{
				st.close();
			}
		}
		catch (Exception exc)
		{
			LOGGER.log(Level.WARNING, exc.getMessage(), exc);
		}
	}
	
	private static void safeClose(DataSet ds)
	{
		try
		{
			if (ds != null)
			{
				ds.close();
			}
		}
		catch (Exception exc)
		{
			LOGGER.log(Level.WARNING, exc.getMessage(), exc);
		}
	}
	
	private static void doCommit(boolean commit) throws Exception
	{
		TransactionManager txMngr = DataAccess.getTransactionManager();
		// Commits only when the caller reported success and the transaction is not marked
		// rollback-only; otherwise it rolls back. For example, commit=true with
		// STATUS_MARKED_ROLLBACK still rolls back.
		if (txMngr.getStatus() != Status.STATUS_MARKED_ROLLBACK && commit)
		{
			txMngr.commit();
		}
		else
		{
			txMngr.rollback();
		}
	}
}
