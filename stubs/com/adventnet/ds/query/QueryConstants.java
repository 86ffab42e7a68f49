// Stand-in of the host's query constants (stubs/).
package com.adventnet.ds.query;

public class QueryConstants
{
	public static final int EQUAL = 0;

	/** A value to be bound later: the SQL generator writes it as ?. */
	public static final Object PREPARED_STMT_CONST = new Object()
	{
		@Override
		public String toString()
		{
			return "?";
		}
	};
}
