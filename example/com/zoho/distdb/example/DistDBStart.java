// Example start: does the host's part (creates the plug-in, initializes it, registers it as the
// "distdb" data source) and prints the server's version read over DistDBDataAccess.getConnection().
package com.zoho.distdb.example;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.distdb.DistDBDataAccess;
import com.zoho.distdb.DistDBDataSourcePlugIn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class DistDBStart
{
	public static void main(String[] args) throws Exception
	{
		DistDBDataSourcePlugIn plugIn = new DistDBDataSourcePlugIn();
		plugIn.initialize(new Properties());
		RelationalAPI.getInstance().addDataSource("distdb", plugIn);
		try (Connection con = DistDBDataAccess.getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT version()"))
		{
			rs.next();
			System.out.println("distdb is up: " + rs.getString(1));
		}
	}
}
