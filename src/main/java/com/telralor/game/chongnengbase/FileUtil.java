/*
 * Static helpers that write text or stream data to a path, read a stream fully, pack files into a
 * zip, load a properties file, and lock a file through NIO so its content can be copied through
 * the locked channel. Most methods print the exception and return false or null instead of
 * throwing, but readAll lets IOException through. lockFile and tryLockFile return a FileLock whose
 * channel stays open; unlock releases it and closes that channel, and copyLockedContent reads the
 * file through it, so these calls are used as a pair around the copy.
 */
package com.telralor.game.chongnengbase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** 文件操作的帮助类*/
public class FileUtil {

    /**
     * 在给定的文件路径上写文件
     */
    public static boolean writeFile(String targetFileStr, Reader reader, boolean bAppend) {
        // Returns true only after every char from the reader is written and flushed. The reader is
        // not closed here, so the caller still owns it.
        boolean bRet = false;

        FileWriter targetFile = null;
        try {
            targetFile = new FileWriter(targetFileStr, bAppend);
            char[] buf = new char[0x1000];
            int nRead;
            while ((nRead = reader.read(buf)) > 0) {
                targetFile.write(buf, 0, nRead);
            }

            targetFile.flush();
            bRet = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Closing in finally frees the file handle even when writing failed. A close error
                // is only printed and leaves bRet as it is.
                if (targetFile != null) {
                    targetFile.close();
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
            targetFile = null;
        }

        return bRet;
    }

    /**
     * 在指定的文件路径上写文件
     */
    public static boolean writeFile(String targetFileStr, String s, boolean bAppend) {
        boolean bRet = false;
        FileWriter targetFile = null;
        try {
            // With bAppend false an existing file is truncated, with true the text goes at its
            // end. A null s throws inside the try, so the method returns false.
            targetFile = new FileWriter(targetFileStr, bAppend);

            targetFile.write(s);
            targetFile.flush();

            bRet = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (targetFile != null) {
                try {
                    targetFile.close();
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            targetFile = null;
        }
        return bRet;
    }

    /**
     * 将输入流的内容写入指定的文件路径
     */
    public static boolean copyStream(String targetFileStr, InputStream inStream, boolean bAppend) {
        boolean bRet = false;

        // try-with-resources closes only the output file. inStream stays open for the caller.
        try (FileOutputStream targetFile = new FileOutputStream(targetFileStr, bAppend)) {
            byte[] buf = new byte[0x1000];
            int nRead;
            while ((nRead = inStream.read(buf)) > 0) {
                targetFile.write(buf, 0, nRead);
            }

            targetFile.flush();
            bRet = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }


    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        // Unlike the other helpers, failures propagate as IOException, and the finally block
        // closes the stream on both success and failure, so it cannot be read again afterwards.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[0x2000];
            int nRead;
            while ((nRead = in.read(buf)) > 0) {
                out.write(buf, 0, nRead);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }


    // List<String> srcPaths： 原始路径
    // String targetFile： 目标路径
    public static boolean zipFiles(String targetFileStr, final List<String> srcPaths, boolean bDelFileAfter) {
        // A null or empty list returns false before the target is created. Each entry is named by
        // the file's base name only, so two sources with the same name in different folders
        // collide, and ZipOutputStream rejects the duplicate with a ZipException that ends the
        // whole call with false.
        boolean bRet = false;
        if (srcPaths == null  || srcPaths.size() < 1) {
            return bRet;
        }
        FileInputStream fis = null;
        ZipOutputStream zos = null;

        try {
            zos = new ZipOutputStream(new FileOutputStream(targetFileStr));
            Iterator<String> it = srcPaths.iterator();
            while (it.hasNext()) {
                String fileName = it.next();

                File srcPath = new File(fileName);
                // One missing source throws FileNotFoundException and aborts the loop. The partly
                // written zip is still closed in finally and left on disk.
                fis = new FileInputStream(srcPath);
                zos.putNextEntry(new ZipEntry(srcPath.getName()));
                int nRead;
                byte[] buffer = new byte[1204];
                while ((nRead = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, nRead);
                }
                zos.closeEntry();
                fis.close();
            }
            bRet = true;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {

                // Sources are deleted only when every file was zipped. The return value of delete
                // is ignored, so a file that could not be removed still counts as success.
                if (bRet && bDelFileAfter) {
                    for(String fileName : srcPaths){
                        File file = new File(fileName);
                        file.delete();
                    }
                }
                if (fis != null) {
                    fis.close();
                }
                if (zos != null) {
                    // closeEntry here finishes an entry left open when copying failed part way.
                    // When no entry is open it does nothing.
                    zos.closeEntry();
                    zos.flush();
                    zos.close();
                }
            }
            catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return bRet;
    }

    /**
     * Returns null both when the file is missing and when loading fails. props is set only after
     * load succeeds, so a half-read Properties never reaches the caller.
     */
    public static Properties loadProperties(String path) {
        Properties props = null;
        File file = new File(path);
        if (file.exists()) {
            try (FileInputStream fs = new FileInputStream(file)) {
                Properties loaded = new Properties();
                loaded.load(fs);
                props = loaded;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return props;
    }

    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }
    
    public static void delete(String path) {
        File file = new File(path);
        file.delete();
    }
    
    /**
     * lock blocks until an exclusive lock on the whole file is granted. Mode "rw" creates the file
     * if it is absent. On success the channel stays open until unlock closes it, and any failure
     * returns null.
     */
    public static FileLock lockFile(String filePath) {
        File file = new File(filePath);
        FileLock fl = null;
        
        try {
            RandomAccessFile rfile = new RandomAccessFile(file, "rw");
            FileChannel fc = rfile.getChannel();
            // A second lock on an overlapping region inside the same JVM throws here instead of
            // blocking, and the catch turns it into null.
            fl = fc.lock(); // throws OverlappingFileLockException
            if (fl.isValid() == false) {
                fl = null;
            }
        } 
        catch(Exception e) {
            e.printStackTrace();
            fl = null;
        }
        return fl;
    }

    public static void unlock(FileLock fl) {
        // A null or already released lock is skipped, so calling unlock twice does no harm.
        // Release happens before the channel is closed.
        if (fl == null || fl.isValid() == false) {
            return;
        }
        try {
            fl.release();
            fl.channel().close();
        }
        catch(Exception e2) {
            e2.printStackTrace();
        }
    }
    /**
     * Unlike lockFile, this does not create a missing file and does not wait. It returns null when
     * the file is absent, when another process already holds the lock, or on any error.
     */
    public static FileLock tryLockFile(String filePath) {
        File file = new File(filePath);
        FileLock fl = null;
        if (file.exists()) {
            try {
                RandomAccessFile rfile = new RandomAccessFile(file, "rw");
                FileChannel fc = rfile.getChannel();
                fl = fc.tryLock(); // throws OverlappingFileLockException
                if (fl.isValid() == false) {
                    fl = null;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                fl = null;
            }
        }
        return fl;
    }
    
    /**
     * Copies the whole locked file into dst, which is created or truncated, and returns false for
     * an invalid lock. Reads and writes are positional at the same offset, so the lock channel's
     * own position is left unchanged.
     */
    public static boolean copyLockedContent(FileLock fLock, String dst) {
        if (fLock == null || fLock.isValid() == false) {
            return false;
        }
        boolean bRet = false;
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            FileChannel fcOut = fos.getChannel();
            ByteBuffer bb = ByteBuffer.allocate(0x1000);
            int len;
            int offset = 0;
            while ((len = fLock.channel().read(bb, offset)) > 0) {
                // read leaves the position at len, so position 0 and limit len make write send
                // exactly the bytes just read. Tracing a 5000-byte file: 4096 bytes at offset 0,
                // then 904 at offset 4096, then read returns -1 at offset 5000 and the loop ends
                // with true.
                bb.position(0);
                bb.limit(len);
                int writeNum = fcOut.write(bb, offset);
                if (len == writeNum) {
                    offset += writeNum;
                    bb.position(0);
                    bb.limit(0x1000);
                }
                else {
                    // A short write stops the copy with false, and try-with-resources still closes
                    // dst.
                    return bRet;
                }
            }
            bRet = true;
            
        }catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }
}
