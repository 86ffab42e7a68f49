// Stand-in of the host's configuration (stubs/): a setting is a Java system property.
package com.zoho.conf;

public class Configuration
{
	public static String getString(String key)
	{
		return System.getProperty(key);
	}

	public static String getString(String key, String defaultValue)
	{
		return System.getProperty(key, defaultValue);
	}
}
