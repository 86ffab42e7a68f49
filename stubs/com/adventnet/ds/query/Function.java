// Stand-in of the host's SQL function value (stubs/): a value the database computes, not bound.
package com.adventnet.ds.query;

public class Function
{
	private final String functionName;

	public Function(String functionName)
	{
		this.functionName = functionName;
	}

	@Override
	public String toString()
	{
		return functionName + "()";
	}
}
