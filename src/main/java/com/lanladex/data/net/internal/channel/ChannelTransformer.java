/*
 * Declares one operation that maps a java.nio Channel to another Channel.
 */
package com.lanladex.data.net.internal.channel;

import java.nio.channels.Channel;

public interface ChannelTransformer {
	public Channel transform(Channel channel);
}
