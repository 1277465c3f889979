/*
 * Zips a set of files into one archive, unzips an archive into a folder, resolves two configured
 * folders, and gathers files by extension through a recursive walk. archiveFiles and unzipFiles
 * both stream through 1024-byte buffers and carry each file's last-modified time into and out of
 * the zip entries. listFileNames and listFiles share collectFiles, which fills whichever result
 * list is non-null.
 */
package au.com.alrirex.util;

import static app.support.DebugLog.logDebug;
import static app.support.DebugLog.logDebugFormatted;

import au.com.alrirex.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {

	private static final String TAG = "FileUtil";

	// zip
	public static void archiveFiles(File[] files, String destPath, String fileName, boolean isOverwrite) {

		// A null or empty array returns before any folder or archive is created.
		if (files == null || files.length == 0) {
			logDebug(TAG, "no files to archive");
			return;
		}

		File destDir = new File(destPath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		File target = new File(destDir, fileName);

		try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)))) {
			byte data[] = new byte[1024];
			int count;
			List<File> archived = new ArrayList<>();

			for (File file : files) {
				if (file.exists()) {

					// Entries are named by the bare file name, so folder structure is dropped; two
					// inputs with the same name make ZipOutputStream throw on the duplicate entry,
					// which lands in the catch below and deletes the archive.
					ZipEntry entry = new ZipEntry(file.getName());
					entry.setTime(file.lastModified());
					zipOut.putNextEntry(entry);
					logDebugFormatted(TAG, "archiving,,, %s lastModified %d ", file.getName(), entry.getTime());

					try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file))) {
						while ((count = origin.read(data)) != -1) {
							zipOut.write(data, 0, count);
						}
						origin.close();
					}

					// the source file is removed once the archive is complete
					if (isOverwrite) {
						archived.add(file);
					}
				} else {
					logDebug(TAG, "target file not exist : " + file.getName());
				}
			}
			zipOut.close();
			// Sources are deleted only after close succeeds; any exception before this point skips
			// the loop, so the originals survive a failed archive.
			for (File archivedFile : archived) {
				archivedFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// no partial archive is left to pass for a complete one
			target.delete();
		}
	}

	// unzip
	public static void unzipFiles(File source, File dest, boolean isOverwrite) throws IOException {

		if (source == null) {
			return;
		}

		// With isOverwrite, only the top-level entries of dest are deleted, and this runs before
		// the source check, so a missing zip still empties dest; a missing dest gives an empty
		// array here instead of null.
		if (isOverwrite) {
			// delete existing files
			for (File file : dest.listFiles() != null ? dest.listFiles() : new File[0]) {
				logDebug(TAG, "deleting existing file :" + file.getName());
				file.delete();
			}
		}

		if (!source.exists()) {
			logDebugFormatted(TAG, "zip file not found : %s", source.getPath());
			return;
		}

		try (FileInputStream fis = new FileInputStream(source);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
		ZipEntry ze;

		while ((ze = zis.getNextEntry()) != null) {
			File file = new File(dest, ze.getName());
			logDebugFormatted(TAG, "extracting : %s", file.getPath());

			// Each entry is resolved against dest and compared by canonical path; the separator
			// suffix keeps a sibling such as dest2/x from passing as inside dest, and an entry
			// like ../x.jpg resolves above dest and stops the extraction with
			// IllegalStateException, leaving earlier entries in place.
			String canonicalizedPath = file.getCanonicalPath();
			String destCanonicalPath = dest.getCanonicalPath();
			if (!canonicalizedPath.equals(destCanonicalPath)
					&& !canonicalizedPath.startsWith(destCanonicalPath + File.separator)) {
				logDebugFormatted(TAG, "possible security breach %s : %s", canonicalizedPath, dest.getCanonicalPath());
				throw new IllegalStateException("Zip entry is writing outside dest dir");
			}

			if (ze.isDirectory()) {
				file.mkdirs();
				continue;
			}

			byte[] buffer = new byte[1024];
			int count;
			// Parents are made here too, since an archive may list files without separate
			// directory entries.
			file.getParentFile().mkdirs();
			try (FileOutputStream fileOutputStream = new FileOutputStream(file);
					BufferedOutputStream bufferout = new BufferedOutputStream(fileOutputStream, buffer.length)) {
				// zis.read returns -1 at the end of the current entry, not of the archive, so this
				// loop copies exactly one entry.
				while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
					bufferout.write(buffer, 0, count);
				}
				bufferout.flush();
				bufferout.close();
				fileOutputStream.close();
			}

			// modify last modified time as entry lastmodified time
			file.setLastModified(ze.getTime());
			logDebugFormatted(TAG, "setting lastModified for %s to : %d", file.getName(), file.lastModified());
		}

		zis.close();
		fis.close();
		}
	}

	public static File getPrimaryDir() {
		return ensureDir(BaseApplication.backupDir);
	}

	public static File getSecondaryDir() {
		return ensureDir(BaseApplication.exportDir);
	}

	/**
	 * Creates only the last path level with mkdir and returns the File whatever mkdir reports; a
	 * null path yields null, which both public getters pass on.
	 */
	private static File ensureDir(String path) {
		if (path != null) {
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdir();
			}
			return folder;
		}
		return null;
	}

	/**
	 * Names from nested folders are flattened into one list, so equal names in two subfolders
	 * appear twice.
	 */
	public static List<String> listFileNames(File root, String fileExt) {
		List<String> fileNames = new ArrayList<>();

		collectFiles(root, null, fileNames, fileExt, null);
		logDebug(TAG, fileNames.size() + " files found for dir : " + root.getPath() + " ext : " + fileExt);
		return fileNames;
	}

	public static List<File> listFiles(File root, String fileExt) {
		List<File> files = new ArrayList<>();

		collectFiles(root, files, null, fileExt, null);
		logDebug(TAG, files.size() + " files found for dir : " + root.getPath() + " ext : " + fileExt);
		return files;
	}

	/**
	 * Both public callers pass a null prefix, so from them only the extension branch of the filter
	 * is reached.
	 */
	private static void collectFiles(File dir, List<File> files, List<String> names, final String fileExt, final String filePrefix) {
		File[] tempList = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Folders always pass the filter so the loop below can descend into them.
				if (new File(dir, name).isDirectory()) {
					return true;
				}
				// The extension is matched as a plain suffix, so "jpg" accepts a.jpg.
				if (StringUtil.isEmpty(filePrefix) && name.endsWith(fileExt)) { // extension filter only
					return true;
				} else if (!StringUtil.isEmpty(filePrefix) && name.endsWith(fileExt) && name.startsWith(filePrefix)) { // prefix && extension filter
					return true;
				} else {
					return false;
				}
			}
		});
		// listFiles returns null when dir is missing or not a folder, which ends this branch with
		// nothing added.
		if (tempList != null) {
			for (File f : tempList) {
				if (f.isFile()) {
					if (files != null) {
						files.add(f);
					}
					if (names != null) {
						names.add(f.getName());
					}
				} else {
					collectFiles(f, files, names, fileExt, filePrefix);
				}
			}
		}
	}
}
