/*
 * Keeps two throughput figures in bytes per second. One is a smoothed rate, refreshed each time at
 * least a second of received bytes has built up. The other is an overall rate that updateRate
 * computes from the time of startTiming and writes over the smoothed one. It also tracks the min,
 * max and mean of the desired values passed to recordDesired.
 */
package app.transfer2;

import com.lanladex.common.tools.MonotonicClock;

public class TransferRateMeter
{
	private long	lastSampleTime	= 0;
	private long	bytesInWindow	= 0;
	private int		rate			= 0;

	public void onBytesReceived( final int bytes )
	{
		totalBytes += bytes;
		if ( lastSampleTime == 0 )
		{
			// The first call only starts the clock; its bytes count toward totalBytes but not
			// toward the window.
			lastSampleTime = MonotonicClock.nanoTime( );
		}
		else
		{
			final long now = MonotonicClock.nanoTime( );
			final long diffMillis = ( ( now - lastSampleTime ) / 1000 ) / 1000;
			bytesInWindow += bytes;
			if ( diffMillis >= 1000 )
			{
				final int sample = (int) ( ( 1000 * bytesInWindow ) / diffMillis );
				// Each new sample carries one eighth of the weight: a rate of 800 and 1000 bytes
				// in 1000 ms give (5600 + 1000) / 8 = 825.
				rate = ( 7 * rate + sample ) / 8;
				lastSampleTime = now;
				bytesInWindow = 0;
			}
		}
	}

	public int getRate( )
	{
		return rate;
	}

	private long	totalBytes;
	private long	startTime;

	public void startTiming( )
	{
		startTime = MonotonicClock.nanoTime( );
	}

	public void updateRate( )
	{
		try
		{
			// Adding 1 ms keeps the divisor at least 1: 5,000,000 bytes over 2499 ms gives
			// 5,000,000,000 / 2500 = 2,000,000.
			final long diff = ( ( MonotonicClock.nanoTime( ) - startTime ) / 1000 ) / 1000 + 1;
			rate = (int) ( ( 1000 * totalBytes ) / diff );
		}
		catch ( final ArithmeticException e )
		{
			rate = (int) totalBytes;
		}
	}

	private float	maxRate	= -Float.MAX_VALUE;
	private float	minRate	= Float.MAX_VALUE;
	private float	avgRate;
	private int		samples	= 0;

	public void recordDesired( final int desired )
	{
		if ( desired > maxRate )
		{
			maxRate = desired;
		}
		if ( desired < minRate )
		{
			minRate = desired;
		}
		// samples++ supplies the old count and the division then uses the new one: a mean of 10
		// over 2 samples plus 40 gives (20 + 40) / 3 = 20.
		avgRate = ( samples++ * avgRate + desired ) / samples;
	}

	@Override
	public String toString( )
	{
		return "Actual rate: " + getRate( ) + ", desired min: " + minRate + ", desired max: " + maxRate + ", desired avg: " + avgRate;
	}
}
