package app.net;

import preferences.Settings;

/**
 * The limits the network works with, as the settings hold them: the upload and download rates
 * (bytes per second, 0 = none) and the storage this machine offers for trading. reload reads
 * them again after the settings changed.
 */
public class LimitHandler {

	private volatile int outRate;

	private volatile int inRate;

	private volatile long tradingLimit = Long.MAX_VALUE;

	public void reload() {
		Settings settings = Settings.getInstance();
		outRate = settings.getNetworkSettings().getOutRate();
		inRate = settings.getNetworkSettings().getInRate();
		tradingLimit = settings.getLimitSettings().getSizeLimit();
	}

	public int getOutRate() {
		return outRate;
	}

	public int getInRate() {
		return inRate;
	}

	public long getTradingLimit() {
		return tradingLimit;
	}
}
