/*
 * Runs erasure-coding benchmarks through FecCodec and prints one result line per measurement to
 * the given stream. Each measurement first runs a tenth of its iterations untimed as warm-up. It
 * then starts a BenchmarkTimer and times the full count, so printed figures are per-iteration
 * averages. The 8-bit and 16-bit variants each run pure Java first and native second.
 */
package fec.bench;

import java.io.PrintStream;
import java.util.Random;

public class FecBenchmark {

	private Random rand;
	private PrintStream out;
	
	public FecBenchmark(PrintStream out) {
		this.out = out;
        // The fixed seed makes the input bytes the same on every run.
        this.rand = new Random(7);
	}

	public void timeCodeCreation16(int tries) {
		for (int i=0; i < tries/10;i++) {
	        new FecCodec(100, 1000, 1024);
		}
		BenchmarkTimer timer = new BenchmarkTimer(this);
		for (int i = 0; i < tries; i++) {
	        new FecCodec(100, 1000, 1024);
		}
		out.println(timer.formatTiming("Generating 16 Bit erasure code (m=100, n=1000)", tries));	
	}
	
	public void timeCodeCreation8(int tries) {
		for (int i=0; i < tries/10;i++) {
	        new FecCodec(64, 256, 1024, true);
		}

		BenchmarkTimer timer = new BenchmarkTimer(this);
		for (int i = 0; i < tries; i++) {
	        new FecCodec(64, 256, 1024, true);
		}
		out.println(timer.formatTiming("Generating 8 Bit erasure code (m=64, n=256)", tries));
	}
	
	public void benchmark8Bit(int m, int blocks) {
		benchmarkEncode8Bit(m, blocks, false);
		benchmarkEncode8Bit(m, blocks, true);
	}
	
	public void benchmarkEncode8Bit(int m, int blocks, boolean native_) {
		int blockSize = 1024;
        FecCodec codec = new FecCodec(m, 256, blockSize, true, native_);
        // Pure Java runs always pass; a native run is timed only if the codec loaded native code,
        // otherwise the message below is printed.
        if (codec.isNative() || !native_) {
        	byte[] blocksData = new byte[m*blockSize];
        	rand.nextBytes(blocksData);        	
        	
            int[] encodeIndicies = new int[m];
            // Indices start at three quarters of m: for m=32 they run 24 to 55, for m=64 48 to
            // 111, all below n=256.
            for (int i = 0; i < encodeIndicies.length; i++)
            	encodeIndicies[i] = i + 3*encodeIndicies.length/4;
            
            for (int i=0; i < blocks/10; i++) {
                codec.encodeBytes(blocksData, encodeIndicies);
            }
            
            BenchmarkTimer timer = new BenchmarkTimer(this);
            for (int i=0; i < blocks; i++) {
                codec.encodeBytes(blocksData, encodeIndicies);
            }
            // The size passed is m*1024 bytes per try, which is why the label prints m followed by
            // kB.
            out.println(timer.formatRate((native_ ? "native " : "pure Java ") + "8-Bit Erasure coding " + encodeIndicies.length +"kB with (m="+m+", n=256)", blocks, encodeIndicies.length*blockSize) );
        } else {
        	out.println("Could not load native lib");
        }
	}
	
	public void benchmark16Bit(int m, int blocks) {
		benchmarkEncode16Bit(m, blocks, false);
		benchmarkEncode16Bit(m, blocks, true);	
	}
	
	public void benchmarkEncode16Bit(int m, int blocks, boolean native_) {
		int blockSize = 1024;
        FecCodec codec = new FecCodec(m, 1024, blockSize, false, native_);
        if (codec.isNative() || !native_) {
        	byte[] blocksData = new byte[m*blockSize];
        	rand.nextBytes(blocksData);        	
        	
            int[] encodeIndicies = new int[m];
            // m/4*3 truncates before multiplying, unlike 3*m/4 in the 8-bit method. Both give 24
            // for m=32, but m=30 gives 21 here and 22 there.
            for (int i = 0; i < encodeIndicies.length; i++)
            	encodeIndicies[i] = i + encodeIndicies.length/4*3;
            
            for (int i=0; i < blocks/10; i++) {
                codec.encodeBytes(blocksData, encodeIndicies);
            }
            
            BenchmarkTimer timer = new BenchmarkTimer(this);
            for (int i=0; i < blocks; i++) {
                codec.encodeBytes(blocksData, encodeIndicies);
            }
            out.println(timer.formatRate((native_ ? "native " : "pure Java ") + "16-Bit Erasure coding " + encodeIndicies.length +"kB with (m="+m+", n=1024)", blocks, encodeIndicies.length*blockSize));
        } else {
        	out.println("Could not load native lib");
        }
	}

	public void runAllBenchmarks(int blocks) {
        benchmark8Bit(32, blocks);
        benchmark16Bit(32, blocks);
        benchmark8Bit(64, blocks);
        benchmark16Bit(64, blocks);
        benchmark16Bit(100, blocks);
        // Code creation is timed with 10 tries, so its warm-up is a single construction.
        timeCodeCreation8(10);
        timeCodeCreation16(10);
	}

	
	
}
