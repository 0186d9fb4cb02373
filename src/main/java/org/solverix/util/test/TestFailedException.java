package org.solverix.util.test;

/**
 * Thrown if a test fails.
 */
public class TestFailedException
    extends RuntimeException
{
    private TestResult _result;

    /**
     * Constructs a <code>TestFailedException</code> from
     * the result of the failed test.
     * @param result the result which is not successful
     */
    public TestFailedException(TestResult result)
    {
        // No message is set, so getMessage returns null. The result is the only payload.
        _result = result;
    }

    /**
     * Returns the result of this
     * <code>TestFailedException</code>.
     * @return the result.
     */
    public TestResult getResult()
    {
        return _result;
    }
}
