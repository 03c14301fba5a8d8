/*
 * Tests the level-pack download that LevelListActivity starts from its tab prompt, sending the
 * app's HTTP through a local port via the JVM's http.proxyHost and http.proxyPort properties. Each
 * case opens the list with pack 1-20 installed and checks a tab whose pack is missing. It then
 * answers the prompt and reads back the installed files, the list's download fields and the latest
 * toast or dialog. The proxy properties belong to the whole process, so clearProxy removes them
 * after every test.
 */
package com.welvalia.SeDiffAsian1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import levelserver.LevelServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Without this, a proxy left by one test would send later tests' requests to a closed or
	 * stopped port.
	 */
	@After
	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void okDownloadsAndInstallsThePack() throws Exception {
		// Port 0 lets the OS choose a free port; the folder holds the packs the server hands out.
		HttpServer server = LevelServer.start(0, new File("stubs/server/levelserver"));
		try {
			proxy(server.getAddress().getPort());
			// level_list2 is the tab for levels 21-40, whose pack is not installed yet.
			LevelListActivity list = promptOk(R.id.level_list2);
			// The download and unzip finish off the main thread and post back, so the looper is
			// idled until the pack's config.xml exists and the progress dialog has closed.
			App.idleUntil(() -> new File(list.getFilesDir(), "level21_40/config.xml").isFile()
					&& !list.mProgressDialog.isShowing());
			// The archive is downloaded into the cache folder under the pack's name and is deleted
			// once it is installed, as the next line checks.
			assertEquals(list.getCacheDir() + "/level21_40.zip", list.mCurDownFilePath);
			assertFalse(new File(list.mCurDownFilePath).exists());
			// Once installed, the tab's first button carries level 21 instead of a blank
			// placeholder.
			assertEquals("21", App.button(list, 0).getText().toString());

			App.button(list, 0).performClick();
			PlayActivity play = App.next(list, PlayActivity.class);
			assertEquals(21, play.mLevel);
			assertFalse(play.isFinishing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFailedDownloadShowsTheErrorAndInstallsNothing() throws Exception {
		// Binding a socket and then closing it gives a port nothing listens on, so the first
		// download fails to connect.
		ServerSocket socket = new ServerSocket(0);
		proxy(socket.getLocalPort());
		socket.close();
		failsToInstall(R.id.level_list3, "level41_60");

		// A server that sends the pack without a Content-Length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of 0 makes the server send the body chunked, so the client gets no
			// Content-Length; this case must also end in the download error.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(Files.readAllBytes(new File("stubs/server/levelserver/level21_40.zip").toPath()));
			exchange.close();
		});
		server.start();
		try {
			proxy(server.getAddress().getPort());
			// The first failure left its toast behind; without the reset, failsToInstall would see
			// it at once and not wait for the second failure.
			ShadowToast.reset();
			failsToInstall(R.id.level_list2, "level21_40");
		} finally {
			server.stop(0);
		}
	}

	private static void failsToInstall(int tab, String pack) throws InterruptedException {
		LevelListActivity list = promptOk(tab);
		// Waits for any toast, then requires it to be the download error, with the progress dialog
		// closed and no pack folder created.
		App.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(list.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
		assertFalse(list.mProgressDialog.isShowing());
		assertFalse(new File(list.getFilesDir(), pack).exists());
	}

	@Test
	public void noNetworkShowsTheSettingsPrompt() throws Exception {
		LevelListActivity list = App.levelList();
		ConnectivityManager net = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for having no connection.
		shadowOf(net).setActiveNetworkInfo(null);
		list.mRadioGroup.check(R.id.level_list2);
		// OK on the download prompt; with no network a second dialog asks the user to open the
		// settings, and no download path is ever set.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.net_prompt), shadowOf(settings).getMessage().toString());
		assertNull(list.mCurDownFilePath);
	}

	@Test
	public void cancelDownloadsNothing() throws Exception {
		LevelListActivity list = App.levelList();
		list.mRadioGroup.check(R.id.level_list2);
		// Cancel leaves the download index at 0 and shows no toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertEquals(0, list.mDownIndex);
		assertNull(list.mCurDownFilePath);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private static void proxy(int port) {
		// Points the JVM's plain-HTTP proxy at this local port, so a pack request reaches the
		// test's server or the closed socket.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Opens a tab whose pack is not installed and answers OK to the download prompt. */
	private static LevelListActivity promptOk(int tab) throws InterruptedException {
		LevelListActivity list = App.levelList();
		list.mRadioGroup.check(tab);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return list;
	}
}
