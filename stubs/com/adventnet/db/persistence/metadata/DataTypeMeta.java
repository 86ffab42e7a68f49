// Stand-in of the host's data type meta (stubs/).
package com.adventnet.db.persistence.metadata;

public interface DataTypeMeta
{
	/** False when the database fills the column itself, so an insert takes no value for it. */
	boolean processInput();
}
