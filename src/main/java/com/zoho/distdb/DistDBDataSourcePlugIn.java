/*
 * Sets up the DistDB data source: it initialises DistDBDataAccess, reads the host, port, database
 * and credentials from Configuration, builds PostgreSQL JDBC properties that name
 * DistDBExceptionSorter, and passes them to ClusterDSPlugin.initialize. Any failure, including a
 * missing cluster IP, is only logged, so initialize returns normally with the data source left
 * unset.
 */
package com.zoho.distdb;

import com.zoho.conf.Configuration;
import com.zoho.cp.ClusterDSPlugin;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DistDBDataSourcePlugIn extends ClusterDSPlugin
{
	 private static final Logger LOGGER = Logger.getLogger(DistDBDataSourcePlugIn.class.getName());
	 
	@Override
	public void initialize(Properties props)
	{
		try
		{
			DistDBDataAccess.init();
			String cluster_ip = Configuration.getString("com.zoho.distdb.clusterip");
			String port = Configuration.getString("com.zoho.distdb.port", "5432");
			String dbName = Configuration.getString("com.zoho.distdb.database", "postgres");

			// The host has no default, so an empty or absent value stops setup before
			// super.initialize runs.
			if (cluster_ip == null || cluster_ip.isEmpty())
			{
				throw new Exception("DistDB clusterip not configured");
			}
			Properties dbProps = new Properties();
			dbProps.put("username", Configuration.getString("com.zoho.distdb.user", "sas"));
			dbProps.put("password", Configuration.getString("com.zoho.distdb.password", ""));
			dbProps.put("drivername", "org.postgresql.Driver");
			dbProps.put("exceptionsorterclassname", "com.zoho.distdb.DistDBExceptionSorter");
			dbProps.put("host", cluster_ip);
			StringBuffer url = new StringBuffer("jdbc:postgresql://").append(cluster_ip).append(":").append(port).append("/").append(dbName).append("?charSet=UNICODE");
			dbProps.put("url", url.toString());
			super.initialize(dbProps);
		} 
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to Initialize DISTDB ", e);			
		}
	}
}
