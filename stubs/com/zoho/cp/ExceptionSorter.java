// Stand-in of the host's connection pool (stubs/): tells the pool which SQL errors make a connection unusable.
package com.zoho.cp;

import java.sql.SQLException;

public interface ExceptionSorter
{
	void checkAndSetFatality(SQLException sqle);

	boolean isExceptionFatal(SQLException sqle);
}
