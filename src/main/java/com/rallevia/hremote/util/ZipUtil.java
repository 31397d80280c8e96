/*
 * Extracts a zip archive into a directory with java.util.zip, and packs a directory into a zip
 * with Ant's Zip task. The safe variants run the same work on a new thread and return at once, so
 * callers get no completion signal or error. Both paths print exceptions and swallow them instead
 * of throwing.
 */
package com.rallevia.hremote.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;

public class ZipUtil
{

	/**
	 * Fire-and-forget: the caller cannot tell when the extracted files exist.
	 */
	public static void safeUnzip(final String zipFileString, final String srcFilePath)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				unzip(zipFileString, srcFilePath);
			}
		};
		t.start();
	}

	public static void safeZip(final String zipFileString, final String srcFilePath)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				zip(zipFileString, srcFilePath);
			}
		};
		t.start();
	}

	public static void unzip(String zipFile, String targetDir) {  
        int BUFFER = 4096;  
        String strEntry;
        try {  
            // Appends a separator so entry names join the directory path directly.
            if (targetDir.lastIndexOf('/') < targetDir.length()) {
                targetDir += "/";
            }
            BufferedOutputStream dest = null;  
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(  
                    new BufferedInputStream(fis));  
            ZipEntry entry; 
            while ((entry = zis.getNextEntry()) != null) {  
                // Each entry has its own try, so one bad entry is logged and the rest still
                // extract.
                try {  
                    int count;  
                    byte data[] = new byte[BUFFER];  
                    strEntry = entry.getName();  
  
                    // Resolved path is compared by canonical form, e.g. an entry "../x" under
                    // "/data/out/" lands outside and is skipped.
                    File entryFile = new File(targetDir + strEntry);
                    // skip entries that would be written outside the target directory
                    if (!entryFile.getCanonicalPath().startsWith(
                            new File(targetDir).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        entryFile.mkdirs();
                        continue;
                    }
                    // Archives need not list directories first, so parent folders are made for
                    // each file entry.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {  
                        entryDir.mkdirs();  
                    }  
  
                    // An existing file at this path is overwritten.
                    FileOutputStream fos = new FileOutputStream(entryFile); 
                    dest = new BufferedOutputStream(fos, BUFFER);  
                    // Copies 4096-byte chunks until read returns -1 at the end of the current
                    // entry.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {  
                        dest.write(data, 0, count);  
                    }  
                    dest.flush();  
                    dest.close();  
                } catch (Exception ex) {  
                    ex.printStackTrace();  
                }  
            }  
            zis.close();  
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
    }  

	/**
	 * Builds the archive with Ant's Zip task over the files under srcFilePath.
	 */
	public static void zip(String zipFileString, String srcFilePath)
	{
		try
		{
			File zipFile = new File(zipFileString);
			if (!zipFile.exists())
			{
				// 如果文件夹不存在则新建文件夹
				File dirFile = zipFile.getParentFile();
				// Creates missing parent folders so the task can write the archive.
				if (!dirFile.exists())
				{
					dirFile.mkdirs();
				}

			}
			// Marks the archive for deletion when the JVM exits.
			zipFile.deleteOnExit();
			File srcFile = new File(srcFilePath);
			if (!srcFile.exists())
			{
				// A missing source lands in the catch below, so nothing is written and only a
				// stack trace shows.
				throw new Exception(" zip SrcPath not exists!!!");
			}

			// 执行压缩
			Project prj = new Project();
			Zip zip = new Zip();
			zip.setProject(prj);
			zip.setDestFile(zipFile);

			FileSet fileSet = new FileSet();
			fileSet.setProject(prj);
			// A FileSet with no patterns selects all files under srcFile, with entry names
			// relative to it.
			fileSet.setDir(srcFile);
			zip.addFileset(fileSet);
			zip.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
