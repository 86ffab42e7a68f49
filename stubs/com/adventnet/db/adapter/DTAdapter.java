// Stand-in of the host's data type adapter (stubs/): how a custom data type is stored in one database.
package com.adventnet.db.adapter;

public interface DTAdapter
{
	int getJavaSQLType();

	Object toDatabaseValue(Object value) throws Exception;
}
