package com.lanladex.platform;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

import static com.lanladex.platform.LanladexJobsTest.call;
import static com.lanladex.platform.LanladexJobsTest.callOn;
import static org.junit.Assert.*;

/**
 * Two machines logged in to one account at the same time, the second a child process
 * (one application a JVM) on its own basepath and api port 8092. What the second commits reaches
 * the first over the user message path (its address registered with IDENTITY, the stamps sent to
 * the account's other sessions), without a restart.
 */
public class SecondMachineJobsTest {

	static Process second;

	@AfterClass
	public static void stop() throws Exception {
		if (second != null)
			second.destroyForcibly().waitFor();
		LanladexJobsTest.stop();
	}

	@Test(timeout = 120000)
	public void changesOfTheOtherMachineShow() throws Exception {
		int s1 = LanladexJobsTest.startLoggedIn("miaa");
		long loggedIn = System.currentTimeMillis();
		File dir = Files.createTempDirectory("second").toFile();
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", System.getProperty("java.class.path")));
		for (Map.Entry<Object, Object> p : System.getProperties().entrySet())
			if (p.getKey().toString().startsWith("lanladex.") && !p.getKey().equals("lanladex.apiport"))
				command.add("-D" + p.getKey() + "=" + p.getValue());
		command.addAll(Arrays.asList("-Dlanladex.apiport=8092", Lanladex.class.getName(), "-basepath", dir.getPath(), "-noupdate"));
		second = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
		Socket socket = null;
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket(InetAddress.getLoopbackAddress(), 8092);
			} catch (java.net.ConnectException e) {
				assertTrue("second machine did not start", i < 120);
				Thread.sleep(500);
			}
		}
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		int s2 = (Integer) callOn(out, in, "openSession", "app", "miaa@example.org", "secret1")[0];
		// the first machine registers its address once it has found its node
		Thread.sleep(Math.max(0, loggedIn + 10000 - System.currentTimeMillis()));
		callOn(out, in, "createFolder", s2, "/miaa", "fromtwo");
		File file = new File(dir, "three.bin");
		Files.write(file.toPath(), new byte[3000]);
		callOn(out, in, "requestUpload", s2, file.getPath(), "/miaa/fromtwo");
		String folder = "", files = "";
		for (int i = 0; i < 40 && !files.contains("three.bin"); i++) {
			Thread.sleep(500);
			folder = Arrays.toString(call("listChildren", s1, "/miaa", 0, 20));
			if (folder.contains("fromtwo"))
				files = Arrays.toString(call("listChildren", s1, "/miaa/fromtwo", 0, 20));
		}
		assertTrue(folder, folder.contains("fromtwo"));
		assertTrue(files, files.contains("three.bin"));
		callOn(out, in, "shutdown");
		second.waitFor();
		socket.close();
	}
}
