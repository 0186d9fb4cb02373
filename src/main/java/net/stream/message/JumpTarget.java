package net.stream.message;

/**
 * Messages that carry a jump value.
 */
public interface JumpTarget {

    /**
     * Each implementation returns the int it writes last in toBytes.
     */
    public int getJump();
}
