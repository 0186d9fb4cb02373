package org.solverix.util.test;

/**
 * Result of a test, carried by {@link TestFailedException}.
 */
public interface TestResult
{
}
