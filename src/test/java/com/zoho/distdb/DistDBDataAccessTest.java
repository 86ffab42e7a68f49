/*
 * Tests DistDBDataAccess against the live database behind the "distdb" data source. Once per
 * class, the plug-in is registered and the emp table and its two custom types are set up in the
 * data dictionary. Before each test, the real table is recreated with five rows. Each test drives
 * the SQL builders, get, executeAndGetDS, add or update, then reads the table back through
 * stored() and compares it with the expected text. Update, add and typing rules are checked only
 * through what ends up stored.
 */
package com.zoho.distdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.adventnet.db.adapter.DTAdapter;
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
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.transaction.TransactionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DistDBDataAccessTest
{
	/**
	 * The five seeded rows as stored() renders them: sorted by name, fields joined by spaces.
	 * Tests that must leave the table untouched compare against it unchanged, and the add test
	 * appends its new rows to it.
	 */
	private static final String STORED = "[101 Ann 10 ann@x n, 102 Bob 10 bob@x n, 103 Cy 20 cy@x n, 104 Dan 20 dan@x n, 105 Eve 20 eve@x n]";

	@BeforeClass
	public static void start()
	{
		// The plug-in test's start() registers the plug-in only once per JVM, so it does not
		// matter which test class runs first.
		DistDBDataSourcePlugInTest.start();
		// The stubs' QueryUtil types query columns from this definition. id is marked
		// unique-value-generated, and newEmp sets no id, yet the tests read fay.get("id") after
		// add or update, so those calls must fill it in.
		MetaDataUtil.addTableDefinition(new TableDefinition("emp", List.of("id"), new ColumnDefinition("id", "BIGINT", true),
				new ColumnDefinition("name", "CHAR", false), new ColumnDefinition("dept", "INTEGER", false),
				new ColumnDefinition("email", "EMAIL", false), new ColumnDefinition("note", "NOTE", false)));
		// NOTE is filled by the database; EMAIL is stored lower-cased.
		DataTypeManager.addDataType(new DataTypeDefinition("NOTE", () -> false, Map.of()));
		// EMAIL gets an adapter keyed "postgres" that lower-cases the value. The add and update
		// tests expect it to be used, so FAY@X is stored as fay@x.
		emailType(true);
	}

	private static void emailType(boolean withAdapter)
	{
		DTAdapter lowerCase = new DTAdapter()
		{
			public int getJavaSQLType()
			{
				return Types.VARCHAR;
			}

			public Object toDatabaseValue(Object value)
			{
				return value.toString().toLowerCase();
			}
		};
		// DataTypeManager keys definitions by name, so each call replaces the earlier EMAIL
		// definition. With withAdapter false there is no adapter for any database.
		DataTypeManager.addDataType(new DataTypeDefinition("EMAIL", () -> true, withAdapter ? Map.of("postgres", lowerCase) : Map.of()));
	}

	@Before
	public void createTable() throws Exception
	{
		try (Connection con = DistDBDataAccess.getConnection(); Statement stmt = con.createStatement())
		{
			// Rebuilds the table before every test, so each test starts from STORED whatever the
			// previous one changed. The note column's DEFAULT 'none' is what rows inserted without
			// a note show.
			stmt.execute("DROP TABLE IF EXISTS emp; CREATE TABLE emp (id BIGINT PRIMARY KEY, name VARCHAR(20) NOT NULL, dept INTEGER,"
					+ " email VARCHAR(20), note VARCHAR(20) DEFAULT 'none'); INSERT INTO emp VALUES (101, 'Ann', 10, 'ann@x', 'n'),"
					+ " (102, 'Bob', 10, 'bob@x', 'n'), (103, 'Cy', 20, 'cy@x', 'n'), (104, 'Dan', 20, 'dan@x', 'n'), (105, 'Eve', 20, 'eve@x', 'n')");
		}
	}

	private static String stored() throws Exception
	{
		List<String> rows = new ArrayList<>();
		// concat_ws joins the fields with spaces and skips nulls. ORDER BY name fixes the order,
		// so, for example, Fay lands after Eve and O'Hara after Ann.
		try (Connection con = DistDBDataAccess.getConnection();
				ResultSet rs = con.createStatement().executeQuery("SELECT concat_ws(' ', id, name, dept, email, note) FROM emp ORDER BY name"))
		{
			while (rs.next())
			{
				rows.add(rs.getString(1));
			}
		}
		return rows.toString();
	}

	private static Query query(String... columns)
	{
		Query query = new Query("emp");
		for (String column : columns)
		{
			query.addSelectColumn(new Column("emp", column));
		}
		return query;
	}

	/**
	 * Sets no id and no note, so both are left to add. dept 30 tells the added rows apart from the
	 * seeded ones.
	 */
	private static Row newEmp(String name, String email)
	{
		Row row = new Row("emp");
		row.set("name", name);
		row.set("dept", 30);
		row.set("email", email);
		return row;
	}

	private static List<Object> names(Iterator<Row> rows)
	{
		List<Object> names = new ArrayList<>();
		rows.forEachRemaining(row -> names.add(row.get("name")));
		return names;
	}

	@Test
	public void getRunsTheSelectSQLIntoADataObject() throws Exception
	{
		Query query = query("id", "name");
		query.setCriteria(new Criteria(new Column("emp", "dept"), 10, QueryConstants.EQUAL));
		assertEquals("SELECT id, name FROM emp WHERE dept = 10", DistDBDataAccess.getSelectSQL(query));
		assertEquals(List.of("Ann", "Bob"), names(DistDBDataAccess.get(query).getRows("emp")));
		Query missing = new Query("nosuch");
		// The data dictionary has no "nosuch" table, so the column stays untyped, the SQL reaches
		// the database, and the database's failure must surface as a SQLException.
		missing.addSelectColumn(new Column("nosuch", "id"));
		assertThrows(SQLException.class, () -> DistDBDataAccess.get(missing));
	}

	@Test
	public void executeAndGetDSGivesAnOpenDataSet() throws Exception
	{
		List<Object> names = new ArrayList<>();
		try (Connection con = DistDBDataAccess.getConnection(); Statement stmt = con.createStatement())
		{
			// The data set is read while its statement is still open and closed before the
			// statement. It yields the five names in the order the database returns them.
			DataSet ds = DistDBDataAccess.executeAndGetDS(stmt, query("name"));
			while (ds.next())
			{
				names.add(ds.getValue("name"));
			}
			ds.close();
		}
		assertEquals(List.of("Ann", "Bob", "Cy", "Dan", "Eve"), names);
	}

	@Test
	public void updateAndDeleteSQLRunAsWritten() throws Exception
	{
		UpdateQuery update = new UpdateQuery("emp");
		update.setUpdateColumn("name", "O'Hara");
		// and() adds a second equality, so the SQL has two conditions joined with AND. The
		// apostrophe in O'Hara must come out doubled: 'O''Hara'.
		update.setCriteria(new Criteria(new Column("emp", "dept"), 10, QueryConstants.EQUAL).and(new Column("emp", "id"), 102, QueryConstants.EQUAL));
		DeleteQuery delete = new DeleteQuery("emp");
		delete.setCriteria(new Criteria(new Column("emp", "dept"), 20, QueryConstants.EQUAL));
		String updateSQL = DistDBDataAccess.getUpdateSQL(update);
		String deleteSQL = DistDBDataAccess.getDeleteSQL(delete);
		assertEquals("UPDATE emp SET name = 'O''Hara' WHERE dept = 10 AND id = 102", updateSQL);
		assertEquals("DELETE FROM emp WHERE dept = 20", deleteSQL);
		try (Connection con = DistDBDataAccess.getConnection(); Statement stmt = con.createStatement())
		{
			stmt.executeUpdate(updateSQL);
			// The delete removes Cy, Dan and Eve (dept 20), leaving Ann and O'Hara, who was Bob.
			stmt.executeUpdate(deleteSQL);
		}
		assertEquals("[101 Ann 10 ann@x n, 102 O'Hara 10 bob@x n]", stored());
	}

	@Test
	public void addFillsGeneratedTransformsCustomAndSkipsDatabaseFilledColumns() throws Exception
	{
		DataObject dobj = DataAccess.constructDataObject();
		Row fay = newEmp("Fay", "FAY@X");
		Row gus = newEmp("Gus", "Gus@X");
		dobj.addRow(fay);
		dobj.addRow(gus);
		DistDBDataAccess.add(dobj);
		// Fay and Gus are appended with the ids read back from their rows and dept 30. Their
		// emails are lower-cased by the EMAIL adapter (Gus@X becomes gus@x). Their note is "none"
		// from the column default, because NOTE's meta answers processInput() false and the insert
		// leaves that column out.
		assertEquals(STORED.replace("]", ", " + fay.get("id") + " Fay 30 fay@x none, " + gus.get("id") + " Gus 30 gus@x none]"), stored());
	}

	@Test
	public void addRollsBackAFailingRowAndFollowsTheCallersTransaction() throws Exception
	{
		DataObject failing = DataAccess.constructDataObject();
		failing.addRow(newEmp("Fay", "f@x"));
		// A null name breaks the NOT NULL constraint. The final STORED check shows that Fay, from
		// the row before it, was not kept either.
		failing.addRow(newEmp(null, "g@x"));
		assertThrows(SQLException.class, () -> DistDBDataAccess.add(failing));
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(newEmp("Hal", "h@x"));
		emailType(false);
		try
		{
			// Without an adapter for the database, the custom EMAIL value is refused with an
			// IllegalArgumentException before anything is stored.
			assertThrows(IllegalArgumentException.class, () -> DistDBDataAccess.add(dobj));
		}
		finally
		{
			// Restores the lower-casing type even if the assertion fails, so later tests see it.
			emailType(true);
		}
		TransactionManager txMngr = DataAccess.getTransactionManager();
		txMngr.begin();
		DistDBDataAccess.add(dobj);
		// Hal is added inside a transaction the caller began. The rollback must remove Hal, so add
		// has to join that transaction rather than commit on its own.
		txMngr.rollback();
		assertEquals(STORED, stored());
	}

	@Test
	public void updateAddsChangesAndDeletesRows() throws Exception
	{
		DataObject dobj = DistDBDataAccess.get(query("id", "name", "dept", "email", "note"));
		Iterator<Row> rows = dobj.getRows("emp");
		Row ann = rows.next(), bob = rows.next(), cy = rows.next(), dan = rows.next(), eve = rows.next();
		ann.set("name", "Ann2");
		dobj.updateRow(ann);
		// No changed column: skipped, between two rows that change the same column.
		dobj.updateRow(bob);
		cy.set("name", "Cy2");
		dobj.updateRow(cy);
		// Changing the primary key from 104 to 106 means the row must be matched by its old key.
		// DAN@Y must pass through the EMAIL adapter as on insert and be stored as dan@y.
		dan.set("id", 106L);
		dan.set("email", "DAN@Y");
		dobj.updateRow(dan);
		// Eve is deleted and Fay added in the same update call as the changes above.
		dobj.deleteRow(eve);
		Row fay = newEmp("Fay", "f@x");
		dobj.addRow(fay);
		DistDBDataAccess.update(dobj);
		assertEquals("[101 Ann2 10 ann@x n, 102 Bob 10 bob@x n, 103 Cy2 20 cy@x n, 106 Dan 20 dan@y n, " + fay.get("id") + " Fay 30 f@x none]", stored());
	}

	@Test
	public void aFailingOrRefusedUpdateLeavesTheTableAsItWas() throws Exception
	{
		// Three refused values: null breaks NOT NULL, a Function, and a UniqueValueHolder. Any
		// Exception type is accepted.
		for (Object name : new Object[] { null, new Function("now"), new UniqueValueHolder("emp", "name") })
		{
			// Each round reloads from the database and also adds Fay. The final STORED check shows
			// that neither the name change nor Fay survived any round.
			DataObject dobj = DistDBDataAccess.get(query("id", "name"));
			dobj.addRow(newEmp("Fay", "f@x"));
			Row ann = dobj.getRows("emp").next();
			ann.set("name", name);
			dobj.updateRow(ann);
			assertThrows(Exception.class, () -> DistDBDataAccess.update(dobj));
		}
		assertEquals(STORED, stored());
	}
}
