/*
 * Extracts a zip file's entries into a directory, either all of them or only those under one
 * folder, streaming each file through one shared 64 KiB buffer. Directory entries become
 * directories. File entries get their parent directories created first, since a zip need not list
 * a folder before its files.
 */
package com.xm.game.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XZip {
	/** Unzips every entry of zipFileString into outPathString. */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		UnZipFolder(zipFileString, "", outPathString);
	}

	/**
	 * Unzips the entries under folderString (the folder itself kept in their paths) into
	 * outPathString; an empty folderString takes every entry.
	 */
	public static void UnZipFolder(String zipFileString, String folderString, String outPathString) throws Exception {
		File outDir = new File(outPathString);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[64 * 1024];
			while ((entry = in.getNextEntry()) != null) {
				String name = entry.getName();
				// With folderString "res", the entries "res" and "res/a.png" pass but
				// "resource/a.png" does not, because the prefix check includes the slash.
				if (folderString.length() > 0 && !name.equals(folderString) && !name.startsWith(folderString + "/")) {
					continue;
				}
				File file = new File(outDir, name);
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out, buffer);
				} finally {
					out.close();
				}
			}
		} finally {
			// Closing the ZipInputStream in finally also closes the FileInputStream under it, even
			// when an entry fails partway through.
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
