package com.midadex.framework.singleton;

/**
 * The counters of the temporary variable and function names made in this process, so that they
 * stay unique across files.
 */
public class LocalNameGeneratorSingleton {

	private static final LocalNameGeneratorSingleton INSTANCE = new LocalNameGeneratorSingleton();

	private int variableCount;
	private int functionCount;

	public static LocalNameGeneratorSingleton getInstance() {
		return INSTANCE;
	}

	public synchronized void incrementVariable() {
		variableCount++;
	}

	public int getVariableCount() {
		return variableCount;
	}

	public synchronized void incrementFunction() {
		functionCount++;
	}

	public int getFunctionCount() {
		return functionCount;
	}
}
