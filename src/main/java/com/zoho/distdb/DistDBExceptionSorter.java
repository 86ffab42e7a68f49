/*
 * Classifies PostgreSQL SQLExceptions for the connection layer: a fixed list of SQL states, or
 * messages about a closed connection or a backend I/O error, count as fatal and are logged.
 * Everything else is not fatal, and checkAndSetFatality does nothing.
 */
package com.zoho.distdb;

import com.zoho.cp.ExceptionSorter;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DistDBExceptionSorter implements ExceptionSorter
{
	private static final Logger LOGGER = Logger.getLogger(DistDBExceptionSorter.class.getName());
	
	@Override
	public void checkAndSetFatality(SQLException sqlExc)
	{
	}

	@Override
	public boolean isExceptionFatal(SQLException sqlExc)
	{
		String sqlMessage = sqlExc.getMessage();
		String sqlState = sqlExc.getSQLState();

		// sqlState is compared before anything checks it for null, so a null SQL state throws
		// here. The message is read only when no state matches.
		if (sqlState.equals("08006") || sqlState.equals("57P02") || sqlState.equals("08003") || sqlState.equals("08006")
				|| sqlState.equals("08001") || sqlState.equals("08004") || sqlState.equals("25P03")
				|| sqlMessage.indexOf("connection has been closed") > -1
				|| sqlMessage.indexOf("An I/O error occured while sending to the backend") > -1
				|| sqlMessage.indexOf("An I/O error occurred while sending to the backend") > -1)
		{
	        LOGGER.log(Level.SEVERE, "SQL Exception : {0} SQL State : {1}", new String[]{sqlMessage, sqlState});
			return true;
		}
		return false;
	}
}
