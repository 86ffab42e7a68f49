/*
 * Checks that DistDBExceptionSorter treats six listed SQLSTATEs as fatal, and also two
 * lost-connection messages (both spellings of the I/O one) even under the generic state XX000. A
 * duplicate-key error (23505) must not be fatal.
 */
package com.zoho.distdb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.List;

import org.junit.Test;

public class DistDBExceptionSorterTest
{
	@Test
	public void listedStatesAndLostConnectionMessagesAreFatal()
	{
		DistDBExceptionSorter sorter = new DistDBExceptionSorter();
		for (String state : List.of("08006", "57P02", "08003", "08001", "08004", "25P03"))
		{
			assertTrue(state, sorter.isExceptionFatal(new SQLException("failed", state)));
		}
		for (String message : List.of("This connection has been closed.", "An I/O error occured while sending to the backend.",
				"An I/O error occurred while sending to the backend."))
		{
			assertTrue(message, sorter.isExceptionFatal(new SQLException(message, "XX000")));
		}
		assertFalse(sorter.isExceptionFatal(new SQLException("duplicate key value", "23505")));
	}
}
