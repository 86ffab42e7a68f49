/*
 * Checks the plug-in's start-up: once registered as "distdb", it gives pooled connections that log
 * in as user distdb. Without the com.zoho.distdb.clusterip system property, initialize logs the
 * problem instead of throwing. start() is shared with DistDBDataAccessTest.
 */
package com.zoho.distdb;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class DistDBDataSourcePlugInTest
{
	/**
	 * Guarded by the synchronized start(), so the plug-in is registered at most once per JVM.
	 */
	private static boolean started;

	/** The host's part: the plug-in, initialized from the com.zoho.distdb settings, becomes "distdb". */
	static synchronized void start()
	{
		if (!started)
		{
			DistDBDataSourcePlugIn plugIn = new DistDBDataSourcePlugIn();
			plugIn.initialize(new Properties());
			RelationalAPI.getInstance().addDataSource("distdb", plugIn);
			started = true;
		}
	}

	private static String backend() throws Exception
	{
		// pg_backend_pid() is the server process serving the session. The same user and pid on two
		// successive connections shows the second reused the pooled physical connection.
		try (Connection con = RelationalAPI.getInstance().getConnection("distdb");
				ResultSet rs = con.createStatement().executeQuery("SELECT current_user || ' ' || pg_backend_pid()"))
		{
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void startGivesPooledConnectionsToTheServer() throws Exception
	{
		start();
		String first = backend();
		assertEquals("distdb", first.split(" ")[0]);
		assertEquals(first, backend());
	}

	@Test
	public void startWithoutClusterIpLogsAndThrowsNothing()
	{
		List<LogRecord> records = new ArrayList<>();
		Logger logger = Logger.getLogger(DistDBDataSourcePlugIn.class.getName());
		// List.add returns true, so this filter records each log record without blocking it from
		// being published.
		logger.setFilter(records::add);
		String clusterIp = System.clearProperty("com.zoho.distdb.clusterip");
		try
		{
			new DistDBDataSourcePlugIn().initialize(new Properties());
		}
		finally
		{
			// clearProperty returned the previous value, which is put back here for later tests.
			System.setProperty("com.zoho.distdb.clusterip", clusterIp);
			logger.setFilter(null);
		}
		// Only the first log record is checked, through the message of the exception it carries.
		assertEquals("DistDB clusterip not configured", records.get(0).getThrown().getMessage());
	}
}
