/*
 * Checked exception whose fixed message says that only the master may write to the replica and
 * names the sender's socket address.
 */
package com.lanladex.common.exception;

import java.net.SocketAddress;

public class ReplicaWriteAccessException extends Exception {

    private static final long serialVersionUID = -2840579245796654510L;

    public ReplicaWriteAccessException(SocketAddress socketAddress) {
        super("Only master with can write to replica but received message from address " + socketAddress + ".");
    }

}
