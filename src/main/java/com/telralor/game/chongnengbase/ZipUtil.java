/*
 * Extracts every entry of a zip archive into a target directory. unzip checks that the archive
 * exists and hands it to unzipFile. unzipFile skips names with a ".." part, makes directory
 * entries, and writes file entries to paths built by getOutputFile, which also creates the parent
 * folders. The result is 0 on success or a missing archive and -1 on an IO error.
 */
package com.telralor.game.chongnengbase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
解压缩文件的工具类
*/

public class ZipUtil {

	/**
	 * @param ZipName 需要解压缩的文件的完整路径和文件名称
	 * @param DirName 解压缩的目标路径
	 * @return 解压缩的错误码
	 */
	public static int unzip(String ZipName , String DirName) {
		File f = new File(ZipName);
		if(!f.exists()){
			return 0;
		}
		
		return unzipFile(f,DirName);
	}
	
	/**
	 * @param f 需要解压缩的文件
	 * @param DirName 解压缩的目标路径
	 * @return 解压缩的错误码
	 */
	public static int unzipFile(File f , String DirName){
		int intRetCode = 0;
		try (ZipFile zipFile = new ZipFile(f)) {
			Enumeration<? extends ZipEntry> e = zipFile.entries();	//压缩文件的条目列表
			byte[] buff = new byte[1024];
			while (e.hasMoreElements()) {
				ZipEntry ze = e.nextElement();
				// Names are split on both / and \, and any ".." part makes the entry be skipped
				// without changing the return code.
				if (!isRelativeEntryName(ze.getName())) {
					continue;
				}
				if (ze.isDirectory()) {
					String strTarget = getOutputFile(DirName, ze.getName()).getPath();
					File fnew = new File(strTarget);
					// mkdir makes only the last level. Its parents were already created by
					// getOutputFile.
					fnew.mkdir();
				} else {
					//写入文件数据
					OutputStream os = new BufferedOutputStream(new FileOutputStream(getOutputFile(DirName, ze.getName())));
					InputStream is = new BufferedInputStream(zipFile.getInputStream(ze));
					int readLen = 0;
					// Copies in 1024-byte chunks until read returns -1 at the end of the entry.
					while ((readLen = is.read(buff, 0, 1024)) != -1) {
						os.write(buff, 0, readLen);
					}
					is.close();
					os.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			intRetCode = -1;
		}
		return intRetCode;
	}
	
	/**
	 * 条目名称不含上级目录时返回true
	 */
	private static boolean isRelativeEntryName(String entryName) {
		if (entryName == null) {
			return false;
		}
		for (String part : entryName.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获得输出文件
	 */
	public static File getOutputFile(String DirName, String ZipEntryName) {
		// DirName is joined by plain string concatenation for nested names, so it needs a trailing
		// separator. With "/data/out/" and "a/b/c.txt" this makes "/data/out/a/" and
		// "/data/out/a/b/" and returns ".../a/b/c.txt". A directory entry "a/b/" splits to
		// ["a","b"], because split drops the trailing empty part. A single-part name goes through
		// the File constructor, which adds the separator itself.
		String[] TempNames = ZipEntryName.split("/");
		File f = null;
		if (TempNames.length > 1) {
			String TempDir = DirName;
			for (int i = 0; i < TempNames.length - 1; i++) {
				TempDir = TempDir + TempNames[i] + "/";
				f = new File(TempDir);
				if (!f.exists())
					f.mkdirs();
			}
			f = new File(TempDir, TempNames[TempNames.length - 1]);
			return f;
		}
		f = new File(DirName, ZipEntryName);
		return f;
	}

}
