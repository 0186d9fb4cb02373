/*
 * Callback taking a Listener, an Address and a ByteBuffer of block data.
 */
package fec.callback;

import protocol.Listener;

import app.net.address.Address;

import java.nio.ByteBuffer;

public interface BlockCallback {

    public void handleBlock(Listener source, Address addres, ByteBuffer buffer);
	
}
