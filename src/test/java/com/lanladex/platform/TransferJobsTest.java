package com.lanladex.platform;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.domain.FilePath;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.FileItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.ContentServer;

import static com.lanladex.platform.LanladexJobsTest.call;
import static org.junit.Assert.*;

/**
 * requestUpload / uploadStatus / cancelUpload / listUploads and requestDownload /
 * downloadStatus / cancelDownload / listDownloads through the program's start, logged in, against
 * the server stand-in: a local file goes into a folder of the user and comes back byte for byte.
 */
public class TransferJobsTest {

	static int session;
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		session = LanladexJobsTest.startLoggedIn("tess");
		call("createFolder", session, "/tess", "files");
		dir = Files.createTempDirectory("transfer").toFile();
	}

	@AfterClass
	public static void stop() throws Exception {
		LanladexJobsTest.stop();
	}

	static File localFile(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}

	/** the status command's percentage once it reaches 100, or its last answer */
	static int awaitDone(String status, int task) throws Exception {
		return awaitDone(status, task, 200);
	}

	static int awaitDone(String status, int task, int polls) throws Exception {
		int progress = 0;
		for (int i = 0; i < polls && progress != 100; i++) {
			Thread.sleep(50);
			progress = (Integer) call(status, session, task)[0];
		}
		return progress;
	}

	/** whether the list command answers the remote path with the task id (it answers path, id pairs) */
	static boolean listed(String list, String path, int task) throws Exception {
		Object[] v = call(list, session);
		for (int i = 0; i + 1 < v.length; i += 2)
			if (v[i].equals(path) && v[i + 1].equals(task))
				return true;
		return false;
	}

	/** A small file (inline in its metadata) is uploaded, listed under its remote path, and cancelled out of the list. */
	@Test(timeout = 120000)
	public void uploadASmallFile() throws Exception {
		File file = localFile("small.bin", 1000);
		int task = (Integer) call("requestUpload", session, file.getPath(), "/tess/files")[0];
		assertEquals(100, awaitDone("uploadStatus", task));
		assertTrue(listed("listUploads", "/tess/files/small.bin", task));
		assertEquals(Arrays.asList((Object) true, false), Arrays.asList(call("exists", session, "/tess/files/small.bin")));
		call("cancelUpload", session, task);
		assertFalse(listed("listUploads", "/tess/files/small.bin", task));
		assertEquals(255, call("uploadStatus", session, task)[0]);
	}

	/**
	 * A file of the content server's size is uploaded, its content reaches the CONTENT
	 * stand-in, and it is downloaded to a local file with the same bytes.
	 */
	@Test(timeout = 120000)
	public void downloadGivesTheUploadedBytes() throws Exception {
		File file = localFile("medium.bin", 100000);
		int up = (Integer) call("requestUpload", session, file.getPath(), "/tess/files")[0];
		assertEquals(100, awaitDone("uploadStatus", up));
		// the approval names the content the server lacks, and the client sends it to CONTENT
		ContentServer content = (ContentServer) LanladexJobsTest.standIn().getHandler(EServerType.CONTENT);
		for (int i = 0; i < 100 && content.count() == 0; i++)
			Thread.sleep(50);
		assertEquals(1, content.count());
		File target = new File(dir, "medium.out");
		int down = (Integer) call("requestDownload", session, target.getPath(), "/tess/files/medium.bin")[0];
		assertEquals(100, awaitDone("downloadStatus", down));
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(target.toPath()));
		assertTrue(listed("listDownloads", "/tess/files/medium.bin", down));
		call("cancelDownload", session, down);
		assertFalse(listed("listDownloads", "/tess/files/medium.bin", down));
	}

	/**
	 * Attributes of a file that CONTENT holds whole: getAttributes answers its size, and the answer to the
	 * presence check it starts (content online) reaches the file's own item, not another element's.
	 */
	@Test(timeout = 120000)
	public void attributesOfAFileOnContent() throws Exception {
		File file = localFile("held.bin", 120000);
		assertEquals(100, awaitDone("uploadStatus", (Integer) call("requestUpload", session, file.getPath(), "/tess/files")[0]));
		assertEquals(120000L, call("getAttributes", session, "/tess/files/held.bin")[3]);
		FileItem item = (FileItem) ItemModel.getInstance().getItemByPath(new FilePath("/tess/files/held.bin"), false);
		item.getContentCache().visitContent(null, true);
		assertNull(ApplicationManager.getInstance().getFatalError());
	}

	/**
	 * Upload and download of a file over 300,000 bytes (in fragments): the upload is done once its
	 * fragments are on the stand-in's storage node; with the local file and the cache gone, the
	 * download fetches them back from there, byte for byte.
	 */
	@Test(timeout = 180000)
	public void bigFileComesBackThroughItsFragments() throws Exception {
		for (int i = 0; i < 200 && !preferences.Settings.getInstance().getNetworkMonitor().isOnline(); i++)
			Thread.sleep(50);
		File file = localFile("big.bin", 400000);
		byte[] data = Files.readAllBytes(file.toPath());
		assertEquals(100, awaitDone("uploadStatus", (Integer) call("requestUpload", session, file.getPath(), "/tess/files")[0], 1200));
		assertTrue(file.delete());
		call("clearCache");
		File target = new File(dir, "big.out");
		assertEquals(100, awaitDone("downloadStatus", (Integer) call("requestDownload", session, target.getPath(), "/tess/files/big.bin")[0], 1200));
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	/** Transfers: an unknown session is refused; cancelling an unknown download fails with 112. */
	@Test(timeout = 120000)
	public void unknownSessionAndTask() throws Exception {
		assertEquals(102, LanladexJobsTest.errorCode("requestUpload", session + 1, new File(dir, "x").getPath(), "/tess/files"));
		assertEquals(112, LanladexJobsTest.errorCode("cancelDownload", session, 999));
	}
}
