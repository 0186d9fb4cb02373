/*
 * Runs a fixed set of crypto micro-benchmarks and prints one line per result to the given stream.
 * Each method first runs loopSize/10 untimed warm-up iterations. It then starts a fresh
 * BenchmarkTimer, repeats the operation loopSize times and prints the average. It uses
 * formatWithRate instead when a buffer size allows a throughput figure. runAllBenchmarks calls the
 * methods in a set order with small loop counts.
 */
package benchmark;

import crypto2.KeyPairHolder;
import crypto2.PrivateKey;
import crypto2.PublicKey;

import cipher.SymmetricKey;

import com.lanladex.common.security.KeyedDigest;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.common.tools.FormatUtils;

import java.io.PrintStream;
import java.nio.ByteBuffer;

/**
 * Naive benchmarker for cryptographic operations
 * 
 */
public class CryptoBenchmark {
	private PrintStream out;

	public CryptoBenchmark(PrintStream out) {
		this.out = out;
	}

	/**
	 * Integer division means a loopSize under 10 gets no warm-up at all. The call with 10 from
	 * runAllBenchmarks gets exactly one.
	 */
	public void benchmarkKeyGeneration(int loopSize) {
		// warmup
		for (int i = 0; i < loopSize / 10; i++) {
			SymmetricKey.newDefaultKey();
		}
		BenchmarkTimer bt = new BenchmarkTimer(this);
		for (int i = 0; i < loopSize; i++) {
			SymmetricKey.newDefaultKey();
		}
		out.println(bt.formatResult("Generating AES-128 key", loopSize));
	}

	public void benchmarkAesEncryption(int buffersize, int loopSize) {
		SymmetricKey sk = SymmetricKey.newDefaultKey();
		ByteBuffer buffer = ByteBuffer.allocate(buffersize);
		// clear() resets position and limit, so each encrypt call is handed the full buffer,
		// whatever state the previous call left it in.
		for (int i = 0; i < loopSize / 10; i++) {
			sk.encrypt(buffer);
			buffer.clear();
		}
		BenchmarkTimer bt = new BenchmarkTimer(this);
		for (int i = 0; i < loopSize; i++) {
			sk.encrypt(buffer);
			buffer.clear();
		}
		out.println(bt.formatWithRate("Encrypting " + FormatUtils.formatBytes(buffersize) + " with AES-128",
				loopSize, buffersize));
	}

	/**
	 * runAllBenchmarks passes 3, which gives 3/10 = 0 warm-up iterations. Every call uses
	 * identical arguments.
	 */
	public void benchmarkPasswordKeyDerivation(int loopSize) {
		// warmup
		for (int i = 0; i < loopSize / 10; i++) {
			SymmetricKey.fromPassword("test", "test", (byte) 2);
		}
		BenchmarkTimer bt = new BenchmarkTimer(this);
		for (int i = 0; i < loopSize; i++) {
			SymmetricKey.fromPassword("test", "test", (byte) 2);
		}
		out.println(bt.formatResult("Deriving AES-128 key from password", loopSize));
	}

	/**
	 * The warm-up is the single keypair built before the timer starts. The key size in the printed
	 * label is literal text.
	 */
	public void benchmarkRsaKeyGeneration(int loopSize) {
		// warmup
		KeyPairHolder rsa = new KeyPairHolder();
		BenchmarkTimer bt = new BenchmarkTimer(this);
		for (int i = 0; i < loopSize; i++) {
			rsa = new KeyPairHolder();
		}
		out.println(bt.formatResult("Generating RSA-2048 keypair", loopSize));
	}

	/**
	 * Times privateKey.decryptData on txSize random bytes and reports it as signing. It then times
	 * publicKey.verify against the output of the last iteration, which stays null if loopSize is
	 * 0. Any exception is printed to out and ends this benchmark early.
	 */
	public void benchmarkRsaSignAndVerify(int txSize, int loopSize, int rsaKeySize) {
		try {
			KeyPairHolder rsa = new KeyPairHolder(rsaKeySize);
			PrivateKey privateKey = rsa.getPrivateKey();
			byte[] transaction = new byte[txSize];
			CommonUtils.random.nextBytes(transaction);
			// warmup
			for (int i = 0; i < loopSize / 10; i++) {
				privateKey.decryptData(transaction);
			}
			BenchmarkTimer bt = new BenchmarkTimer(this);
			byte[] encrypted = null;
			for (int i = 0; i < loopSize; i++) {
				encrypted = privateKey.decryptData(transaction);
			}
			out.println(bt.formatResult("Signing a " + FormatUtils.formatBytes(txSize) + " transaction with "
					+ rsaKeySize + " bit RSA", loopSize));
			// warmup
			PublicKey publicKey = rsa.getPublicKey();
			for (int i = 0; i < loopSize / 10; i++) {
				publicKey.verify(transaction, encrypted);
			}
			bt = new BenchmarkTimer(this);
			for (int i = 0; i < loopSize; i++) {
				publicKey.verify(transaction, encrypted);
			}
			out.println(bt.formatResult("Verifying a " + FormatUtils.formatBytes(txSize) + " transaction with "
					+ rsaKeySize + " bit RSA", loopSize));
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}

	/**
	 * Each iteration digests the same random buffer with an empty key. runAllBenchmarks passes
	 * 100000 bytes and 10 loops, which yields one warm-up run.
	 */
	public void benchmarkSha256(int buffersize, int loopSize) {
		byte[] bytes = new byte[buffersize];
		CommonUtils.random.nextBytes(bytes);
		// warmup
		for (int i = 0; i < loopSize / 10; i++) {
			KeyedDigest.computeDigest(new byte[0], bytes);
		}
		BenchmarkTimer bt = new BenchmarkTimer(this);
		for (int i = 0; i < loopSize; i++) {
			KeyedDigest.computeDigest(new byte[0], bytes);
		}
		out.println(bt.formatWithRate(
				"Calculating a SHA-256 hash on " + FormatUtils.formatBytes(buffersize), loopSize, buffersize));
	}

	/**
	 * Only the RSA sign/verify benchmark catches exceptions. One thrown by any other call stops
	 * the remaining benchmarks.
	 */
	public void runAllBenchmarks() {
		benchmarkSha256(100000, 10);
		benchmarkRsaSignAndVerify(100, 10, 1024);
		benchmarkRsaSignAndVerify(100, 10, 2048);
		benchmarkPasswordKeyDerivation(3);
		benchmarkKeyGeneration(10);
		benchmarkAesEncryption(1000, 100);
		benchmarkRsaKeyGeneration(1);
	}

}
