/*
 * Tests ZipUtils on a folder it zips itself and on a hand-built archive, then
 * GameManager.uncomressZipFile on a real level pack. Entry names start at the folder named in
 * Zip's second argument, e.g. "pack/sub/b.txt". Those are the names that GetFileInputStream looks
 * up and that UnZip recreates under its destination.
 */
package com.welvalia.SeDiffAsian1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsListsReadsAndExtractsAZipOfAFolder() throws Exception {
		File dir = tmp.newFolder("pack", "sub");
		Files.write(new File(dir.getParentFile(), "a.txt").toPath(), "alpha".getBytes());
		Files.write(new File(dir, "b.txt").toPath(), "beta".getBytes());
		String zip = tmp.getRoot() + "/pack.zip";

		// Zip leaves none of its files open.
		int open = new File("/proc/self/fd").list().length;
		ZipUtils.Zip(tmp.getRoot() + File.separator, "pack", zip);
		assertEquals(open, new File("/proc/self/fd").list().length);

		// With these flags the two file entries come back as relative Files; with the flags
		// swapped the list is empty.
		ArrayList<File> files = ZipUtils.GetFileList(zip, false, true);
		assertEquals(2, files.size());
		assertTrue(files.contains(new File("pack/sub/b.txt")));
		assertTrue(ZipUtils.GetFileList(zip, true, false).isEmpty());
		assertArrayEquals("beta".getBytes(), ZipUtils.GetFileInputStream(zip, "pack/sub/b.txt").readAllBytes());
		// A name missing from the archive gives null, not an exception.
		assertNull(ZipUtils.GetFileInputStream(zip, "pack/none.txt"));

		File dest = tmp.newFolder("unzipped");
		// UnZip recreates each entry's path, with its pack/ prefix, under the destination.
		ZipUtils.UnZip(zip, dest.getPath());
		assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(dest, "pack/a.txt").toPath()));
		assertArrayEquals("beta".getBytes(), Files.readAllBytes(new File(dest, "pack/sub/b.txt").toPath()));
	}

	@Test
	public void extractsIntoTheFolderAndSkipsEntriesThatClimbOut() throws Exception {
		File zip = tmp.newFile("level.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The archive holds a directory entry, a file inside it, and an entry whose name climbs
		// out of the destination with "..".
		out.putNextEntry(new ZipEntry("level/"));
		out.putNextEntry(new ZipEntry("level/config.xml"));
		out.write("<CONFIG/>".getBytes());
		out.putNextEntry(new ZipEntry("../outside.txt"));
		out.write("x".getBytes());
		out.close();
		File dest = tmp.newFolder("out");

		ZipUtils.UnZip(zip.getPath(), dest.getPath());

		assertArrayEquals("<CONFIG/>".getBytes(), Files.readAllBytes(new File(dest, "level/config.xml").toPath()));
		// The normal entry is written, but the ".." entry does not land next to the destination
		// folder.
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}

	@Test
	public void uncomressZipFileCopiesTheArchiveIntoTheFilesFolder() throws Exception {
		MainActivity main = App.main();
		// The pack served from the stub server's folder.
		byte[] pack = new FileInputStream("stubs/server/levelserver/level21_40.zip").readAllBytes();
		File zip = tmp.newFile("level21_40.zip");
		Files.write(zip.toPath(), pack);

		// The second argument names the target under the files folder; the archive itself must
		// arrive there byte for byte.
		assertTrue(GameManager.getInstance().uncomressZipFile(zip.getPath(), "/level21_40.zip"));

		assertArrayEquals(pack, Files.readAllBytes(new File(main.getFilesDir(), "level21_40.zip").toPath()));
	}
}
