package com.lanladex.common.addresses;

/**
 * Server address settings.
 */
public class ServerSettings {

	/**
	 * The local test mode of config.LocalTestConfig.
	 */
	public static class LocalTestConfig extends config.LocalTestConfig {
	}

}
