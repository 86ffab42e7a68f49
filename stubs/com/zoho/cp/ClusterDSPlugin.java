// Stand-in of the host's cluster data source plug-in (stubs/): an Agroal pool joined to the
// Narayana transaction manager, so connections taken inside a transaction commit or roll back with it.
package com.zoho.cp;

import com.arjuna.ats.internal.jta.transaction.arjunacore.TransactionSynchronizationRegistryImple;

import io.agroal.api.AgroalDataSource;
import io.agroal.api.configuration.supplier.AgroalDataSourceConfigurationSupplier;
import io.agroal.api.security.NamePrincipal;
import io.agroal.api.security.SimplePassword;
import io.agroal.narayana.NarayanaTransactionIntegration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class ClusterDSPlugin
{
	private AgroalDataSource dataSource;

	/**
	 * Builds the pool from url, drivername, username and password, and hands the isExceptionFatal
	 * of an exceptionsorterclassname instance to it.
	 */
	public void initialize(Properties props) throws Exception
	{
		ExceptionSorter sorter = (ExceptionSorter) Class.forName(props.getProperty("exceptionsorterclassname")).getDeclaredConstructor().newInstance();
		NarayanaTransactionIntegration txIntegration = new NarayanaTransactionIntegration(
				com.arjuna.ats.jta.TransactionManager.transactionManager(), new TransactionSynchronizationRegistryImple());
		dataSource = AgroalDataSource.from(new AgroalDataSourceConfigurationSupplier().connectionPoolConfiguration(pool -> pool
				.maxSize(10).exceptionSorter(sorter::isExceptionFatal).transactionIntegration(txIntegration)
				.connectionFactoryConfiguration(factory -> factory.jdbcUrl(props.getProperty("url"))
						.connectionProviderClassName(props.getProperty("drivername"))
						.principal(new NamePrincipal(props.getProperty("username")))
						.credential(new SimplePassword(props.getProperty("password"))))));
	}

	public Connection getConnection() throws SQLException
	{
		return dataSource.getConnection();
	}
}
