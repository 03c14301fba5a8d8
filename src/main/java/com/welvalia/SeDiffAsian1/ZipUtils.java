/*
 * Static helpers over java.util.zip that read and write archives on the file system. GetFileList
 * scans entry names, GetFileInputStream opens a single entry, UnZip writes entries under an output
 * directory, and Zip uses its recursive helper ZipFun to pack a file or a directory tree. No state
 * is shared between calls, and each method closes the streams it opens except GetFileInputStream,
 * which leaves closing to its caller.
 */
package com.welvalia.SeDiffAsian1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/**
	 * 获取Zip中文件列表，需要特定的文件格式
	 * 
	 * @param zipFileString
	 *            压缩文件名称
	 * @param bContainDirectory
	 *            是否包含目录
	 * @param bContainFile
	 *            是否包含文件
	 */
	public static ArrayList<File> GetFileList(String zipFileString,
			boolean bContainDirectory, boolean bContainFile)
			throws IOException {
		ArrayList<File> fileList = new ArrayList<File>();
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileString));
		ZipEntry zipEntry;
		String szName = "";
		try {
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();

				// The Files are built from entry names only, so they are relative paths that need
				// not exist on disk; nothing is extracted.
				File sub = new File(szName);
				if (zipEntry.isDirectory()) {
					if (bContainDirectory) {
						fileList.add(sub);
					}
				} else {
					if (bContainFile) {
						fileList.add(sub);
					}

				}
			}
		} finally {
			inZip.close();
		}
		return fileList;
	}

	/**
	 * 获取Zip中指定文件的输入流
	 * 
	 * @param fileString
	 *            要获取流的文件名称
	 */
	public static InputStream GetFileInputStream(String ZipFileString,
			String fileString) throws IOException {

		InputStream inputstream = null;

		// The ZipFile stays open after this method returns; it is closed here when the entry is
		// missing, giving null, or later when the caller closes the returned stream.
		final ZipFile zipfile = new ZipFile(ZipFileString);
		ZipEntry zipentry = zipfile.getEntry(fileString);
		if (zipentry == null) {
			zipfile.close();
			return null;
		}
		// Closing the returned stream closes the archive too.
		inputstream = new FilterInputStream(zipfile.getInputStream(zipentry)) {
			public void close() throws IOException {
				super.close();
				zipfile.close();
			}
		};

		return inputstream;
	}

	/**
	 * 解压
	 * 
	 * @param zipFileString
	 *            文件路径名
	 * @param outPathString
	 *            输出路径
	 */
	public static void UnZip(String zipFileString, String outPathString)
			throws IOException {
		if (zipFileString != null && outPathString != null) {
			// Null arguments make both overloads return without doing anything; the stream opened
			// here is closed by the finally block of the stream overload.
			UnZip(new FileInputStream(zipFileString), outPathString);
		}
	}

	/**
	 * 解压
	 * 
	 * @param inputstream
	 *            文件流
	 * @param outPathString
	 *            输出路径
	 */
	public static void UnZip(InputStream inputstream, String outPathString)
			throws IOException {
		if (inputstream != null && outPathString != null) {
			// 输入流
			ZipInputStream inZip = new ZipInputStream(inputstream);
			ZipEntry zipEntry;
			String szName = "";
			// Canonicalising drops the trailing separator, so it is added back; without it an
			// output of /data/out would also accept a target such as /data/outer/x.
			String outCanonical = new File(outPathString
					+ File.separator).getCanonicalPath();
			if (!outCanonical.endsWith(File.separator)) {
				outCanonical += File.separator;
			}
			try {
				while ((zipEntry = inZip.getNextEntry()) != null) {
					szName = zipEntry.getName();
					File file = new File(outPathString
							+ File.separator + szName);
					// 跳过指向输出目录之外的条目
					if (!file.getCanonicalPath().startsWith(outCanonical)) {
						continue;
					}
					if (zipEntry.isDirectory()) {
						// 创建文件夹
						file.mkdirs();
					} else {
						// 创建文件
						file.getParentFile().mkdirs();
						// Parent directories are created first because an entry can arrive without
						// its directory entry; an existing file is truncated when FileOutputStream
						// opens it.
						file.createNewFile();
						// 得到文件流
						FileOutputStream out = new FileOutputStream(file);
						// 缓冲区
						byte[] buffer = new byte[1024];
						int len = 0;
						try {
							// read on ZipInputStream returns -1 at the end of the current entry,
							// not of the archive, so each pass of this loop copies exactly one
							// entry.
							while ((len = inZip.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
						} finally {
							out.close();
						}
					}
				}
			} finally {
				inZip.close();
			}
		}
	}

	/**
	 * 压缩文件
	 * 
	 * @param flodeString
	 *            文件目录
	 * @param fileString
	 *            要进行压缩的文件或文件夹
	 * @param zipFileString
	 *            压缩后的包文件名
	 */
	public static void Zip(String flodeString, String fileString,
			String zipFileString) throws IOException {
		if (fileString != null && zipFileString != null) {
			ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(
					zipFileString));
			// Entry names come from fileString alone, so flodeString is the leading part of the
			// path that is left out of the archive.
			ZipFun(flodeString, fileString, outZip);
			outZip.close();
		}
	}

	/**
	 * 压缩文件
	 * 
	 * @param flodeString
	 *            文件目录
	 * @param fileString
	 *            要进行压缩的文件或文件夹
	 * @param outZip
	 *            压缩输出流
	 */
	public static void ZipFun(String flodeString, String fileString,
			ZipOutputStream outZip) throws IOException {
		if (outZip != null) {
			// flodeString and fileString are joined without a separator, so flodeString must end
			// with one: Zip("/sdcard/", "data", out) reads /sdcard/data and names an entry
			// data/a.txt.
			File file = new File(flodeString + fileString);
			if (file.isFile()) {
				ZipEntry zipEntry = new ZipEntry(fileString);
				outZip.putNextEntry(zipEntry);
				// 向压缩文件中输出数据
				// 打开文件输入流
				FileInputStream inputStream = new FileInputStream(file);

				// 缓冲区
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outZip.write(buffer, 0, len);
				}
				inputStream.close();
				outZip.closeEntry();
			} else {
				String fileList[] = file.list();
				// A path that does not exist or cannot be listed gives null.
				if (fileList == null)
					throw new IOException(file.getPath() + " can not be listed");
				// 递归压缩子文件
				for (int i = 0; i < fileList.length; i++) {
					// Directories get no entry of their own, so an empty directory adds nothing to
					// the archive; each child recurses with its name appended to fileString.
					ZipFun(flodeString, fileString + File.separator
							+ fileList[i], outZip);
				}
			}
		}
	}
}
