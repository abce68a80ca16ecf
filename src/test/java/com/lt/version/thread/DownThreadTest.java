/*
 * Tests of DownThread's server requests and cache scan, and of the download pool in LtThreadGroup.
 * A local GameServer, used as the HTTP proxy, answers the report request, and stopping the server
 * shows how a failed connection is reported. The cache scan runs in a temporary folder, and the
 * pool tests run real tasks that latches coordinate.
 */
package com.lt.version.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lt.game.NetConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

// Job 19: DownThread's requests and cache listing, LtThreadGroup's pool.
@RunWith(RobolectricTestRunner.class)
public class DownThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private GameServer server;

	@After
	public void tearDown() {
		// Not every test starts a server, so the field may still be null here.
		if (server != null)
			server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void requestsReachTheServerOrFailAsTimeout() throws Exception {
		server = new GameServer("1.0", null, "1", null, "com.jm.game.aodkglobal");
		server.useAsProxy();
		// logToServer sends the event and the archive name and returns the reply body, and the
		// server records them as one "event name" line.
		assertEquals("{\"status\":1}", DownThread.logToServer("unzipend", "res_2.zip", RuntimeEnvironment.getApplication()));
		assertEquals(Arrays.asList("unzipend res_2.zip"), server.reports);
		// With the server gone the proxy can't be reached, and postFirstReqToNet returns the
		// failure's simple class name instead of throwing.
		server.stop();
		assertEquals("ConnectTimeoutException", DownThread.postFirstReqToNet(NetConstant.APK_URL, new ArrayList<NameValuePair>()));
	}

	@Test
	public void cachedArchivesToResume() throws Exception {
		String dir = tmp.getRoot().getPath() + "/Cache";
		// A folder that does not exist yet gives an empty array, not null.
		assertEquals(0, DownThread.checkNeedDownload(dir).length);
		// Suspended archives, other files and week-old files are left out; the old ones deleted.
		for (String name : new String[] { "a.zip", "b.apk", "b.apk.sus", "c.txt", "d.zip" })
			new File(dir, name).createNewFile();
		File old = new File(dir, "d.zip");
		// Eight days back puts d.zip beyond the one-week limit.
		old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		// Only a.zip is left: b.apk is out because b.apk.sus marks it suspended, c.txt is not an
		// archive, and d.zip is too old.
		assertArrayEquals(new String[] { "a.zip" }, DownThread.checkNeedDownload(dir));
		assertFalse(old.exists());
	}

	@Test
	public void groupRunsTheTask() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		LtThreadGroup.addDownloadThread("a.zip", new LtThread() {
			public void run() {
				ran.countDown();
			}
		});
		// The pool runs the task on one of its own threads, and the test waits up to five seconds
		// for it.
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void removedTaskLeavesTheQueueFlagged() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		// Five tasks hold the pool's five threads, so the next one waits in the queue.
		for (int i = 0; i < 5; i++)
			LtThreadGroup.addDownloadThread("busy" + i, new LtThread() {
				public void run() {
					try {
						release.await();
					} catch (InterruptedException e) {
					}
				}
			});
		// A plain LtThread goes into the queue and never starts, because all five pool threads are
		// blocked on release.
		LtThread queued = new LtThread();
		LtThreadGroup.addDownloadThread("b.zip", queued);
		// Removing the task by name takes it out of the executor's queue and sets its bFinish
		// flag.
		LtThreadGroup.removeDownloadThread("b.zip");
		// Releasing the busy tasks lets the pool empty out, so it is free for other tests.
		release.countDown();
		assertFalse(LtThreadGroup.executor.getQueue().contains(queued));
		assertTrue(queued.bFinish);
	}
}
