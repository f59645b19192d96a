/*
 * Static helpers for file I/O: building, extending and extracting zip archives, reading and
 * writing whole text or byte files, copying files, and reading the tail of a file. The zip methods
 * stream data through buffers of DEFAULT_BUFFER_SIZE bytes. addFilesToExistingZip first writes the
 * new files through the recursive addFileOrDirectoryToZip and only then copies the old entries, so
 * a duplicate name keeps the new file. Most methods close their own streams in a finally block via
 * BUtil.closeIgnoringExceptions. The class holds no mutable state, only constants.
 */
package ch.bruker.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BFileUtil {
   /**
    * Zip entry names use this separator; local paths have File.separator replaced by it, so
    * archives built on any platform get the same names.
    */
   public static final String PATH_SEPARATOR = "/";
   
   public static final int DEFAULT_BUFFER_SIZE = 65536; // 64 kB

  /**
   * With outputZipFile null the archive is rewritten in place: the original is moved to a
   * temporary file, read from there, and a new archive is written under the original name. On any
   * failure the original is moved back before the exception is rethrown.
   */
  public static void addFilesToExistingZip(File inputZipFile, File outputZipFile, File[] files,
                                           File pathToBeRemoved, File pathToBeAdded)
      throws Exception {
      File tempFile = null;
      ZipInputStream zin = null;
      ZipOutputStream out = null;
      InputStream in = null;
      try {
          if (outputZipFile == null) {
              tempFile = File.createTempFile(inputZipFile.getName(), null);
              // createTempFile leaves an empty file behind; it is removed so the rename below does
              // not target an existing file.
              tempFile.delete();
              boolean renameOk = false;
              try {
                  // to add the file to the original zip file
                  renameOk = inputZipFile.renameTo(tempFile);
              } catch (Exception ex) {
              }

              // renameTo can fail, for example when the temp directory is on another file system;
              // a sibling name keeps the copy in the same directory.
              if (!renameOk) {
                  try {
                      // fall back to a temporary file next to the original
                      tempFile = new File(inputZipFile.getPath() + ".tmp");
                      tempFile.delete();
                      renameOk = inputZipFile.renameTo(tempFile);
                  } catch (Exception ex) {
                      renameOk = false;
                  }
              }

              if (!renameOk) {
                  throw new IOException("could not rename the file " + inputZipFile.getAbsolutePath()
                          + " to " + tempFile.getAbsolutePath());
              }

              zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(tempFile), DEFAULT_BUFFER_SIZE));
              out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(inputZipFile), DEFAULT_BUFFER_SIZE));
          } else {
              zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(inputZipFile), DEFAULT_BUFFER_SIZE));
              out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputZipFile), DEFAULT_BUFFER_SIZE));
          }

          // New files go in before the old entries, so they take precedence over old entries with
          // the same name.
          for (int i = 0; i < files.length; i++) {
              addFileOrDirectoryToZip(out, files[i], pathToBeRemoved, pathToBeAdded);
          }

          // copy the existing files
          ZipEntry entry = zin.getNextEntry();
          while (entry != null) {
              String name = entry.getName();
              // ZipOutputStream rejects a second entry with the same name, so an old entry that
              // clashes with a new file is skipped. Only the name is carried over; the copied
              // entry does not keep the old entry's metadata.
              try {
                out.putNextEntry(new ZipEntry(name));
              } catch (ZipException ze) {
                // entry already exists ?
                entry = zin.getNextEntry();
                continue;
              }
              // transfer bytes from the ZIP file to the output file
              byte[] buf = new byte[DEFAULT_BUFFER_SIZE]; 
              int len;
              while ((len = zin.read(buf)) > 0) {
                  out.write(buf, 0, len);
              }

              // Complete the entry
              out.closeEntry();

              entry = zin.getNextEntry();
          }
          // Complete the ZIP file and report a failed write
          out.close();
      } catch (Exception ex) {
          // The exists check restores only when the original was actually moved; if the rename
          // never happened, the temp name does not exist. The streams are closed first so the
          // partial output can be deleted and the rename can go through.
          if (tempFile != null && tempFile.exists()) {
              // restore the original zip file
              BUtil.closeIgnoringExceptions(out);
              BUtil.closeIgnoringExceptions(zin);
              inputZipFile.delete();
              tempFile.renameTo(inputZipFile);
              // not deleted in finally, even where the rename failed: it is the only copy
              tempFile = null;
          }
          throw ex;
      } finally {
          // Complete the ZIP file
          BUtil.closeIgnoringExceptions(out);
          BUtil.closeIgnoringExceptions(zin);
          BUtil.closeIgnoringExceptions(in);
          // Reached on success, so the moved original is no longer needed.
          if (tempFile != null) {
              tempFile.delete();
          }
      }
	}

	/**
	 * Recurses into directories, skipping any named .svn, and adds each file as an entry. The name
	 * is the normalized path cut after the last occurrence of pathToBeRemoved, stripped of one
	 * leading separator and prefixed with pathToBeAdded. Example: /data/run/a.txt, remove /data,
	 * add x gives /run/a.txt, then run/a.txt, then x/run/a.txt. pathToBeRemoved must not be null.
	 */
	private static void addFileOrDirectoryToZip(ZipOutputStream out, File file, File pathToBeRemoved, File pathToBeAdded)
	    throws Exception {
    BufferedInputStream in = null;

    if (file.isDirectory()) {
      if(file.getName().equals(".svn")){
        return;
      }
      File[] dirList = file.listFiles();
      for (int i = 0; i < dirList.length; i++) {
        addFileOrDirectoryToZip(out, dirList[i], pathToBeRemoved, pathToBeAdded);
      }
      return;
    }
    
    try {
        // transfer bytes from the file to the ZIP file
        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        int len;
        in = new BufferedInputStream(new FileInputStream(file), DEFAULT_BUFFER_SIZE);
        try {
            String name = file.getPath().replace(File.separator, PATH_SEPARATOR);
            String newPathToBeRemoved = pathToBeRemoved.getPath().replace(File.separator, PATH_SEPARATOR);
            int begin = name.lastIndexOf(newPathToBeRemoved);
            // The length check matters because lastIndexOf of an empty string returns the string's
            // length, which would cut the name down to nothing.
            if (begin >= 0 && newPathToBeRemoved.length() > 0) {
                name = name.substring(begin + newPathToBeRemoved.length());
                File newFile = cleanFilePath(new File(name));
                name = newFile.getPath().replace(File.separator, PATH_SEPARATOR);
            }
            if (pathToBeAdded != null) {
                String newPathToBeAdded = pathToBeAdded.getPath().replace(File.separator, PATH_SEPARATOR);
                if (newPathToBeAdded.length() > 0) {
                    name = newPathToBeAdded + PATH_SEPARATOR + name;
                }
            }

            // A name already in the archive raises ZipException, and this file is then skipped, so
            // the first file with that name stays.
            out.putNextEntry(new ZipEntry(name));
        } catch (ZipException ze) {
            // entry already exists ?
            BUtil.closeIgnoringExceptions(in);
            return;
        }
        // transfer bytes from the file to the ZIP file
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
        // Complete the entry
        out.closeEntry();
    } catch (Exception ex) {
      throw ex;
    }
    finally {
      BUtil.closeIgnoringExceptions(in);
    }
  }

  /**
   * Cleans up the filePath (removes slashes at the beginning)
   */
  private static File cleanFilePath(File file) {
    File newFile = file;
    String path = file.getPath();
    // Strips exactly one leading separator, so the entry name is relative.
    if (path.startsWith(File.separator)) {
      newFile = new File(path.substring(File.separator.length(), path.length()));
    }
    else if (path.startsWith("/"))
    {
      newFile = new File(path.substring(1, path.length()));
    }
    return newFile;
  }

	public static String readFirstLineOfFile(String filename) throws IOException {
		return readFirstLineOfFile(new File(filename));
	}
	
	/**
	 * Returns null for an empty file. FileReader decodes with the platform default charset.
	 */
	public static String readFirstLineOfFile(File file) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			return line;			
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			BUtil.closeIgnoringExceptions(reader);
		}
	}

	public static void writeTextFile(String filename, String cont) throws Exception {
		writeTextFile(new File(filename), cont);
	}
	
	public static void writeTextFile(File file, String cont) throws Exception {
		FileWriter fos = null;
		try {
			// FileWriter replaces any existing content and uses the platform default charset.
			fos = new FileWriter(file);
			fos.write(cont);
			fos.flush();
		} catch (Exception e) {
			throw e;
		} finally {
			BUtil.closeIgnoringExceptions(fos);
		}
	}
	
  public static void appendToTextFile(File file, String cont) throws Exception {
    FileWriter fos = null;
    try {
      // The true flag opens the file in append mode; a missing file is created.
      fos = new FileWriter(file, true);
      fos.write(cont);
      fos.flush();
    } catch (Exception e) {
      throw e;
    } finally {
      BUtil.closeIgnoringExceptions(fos);
    }
  }	
  
	public static byte[] readFile(String filename) throws Exception {
		return readFile(new File(filename));
	}
	
	public static byte[] readFile(File file) throws Exception {
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(file);
			// The array is sized from the file length as it is when this line runs.
			byte[] data = new byte[(int)file.length()];
			inStream.read(data);
			return data;
		} catch (Exception e) {
			throw e;
		} finally {
		  BUtil.closeIgnoringExceptions(inStream);
		}
	}
	
	public static void writeFile(String filename, byte[] data) throws Exception {
		writeFile(new File(filename), data);
	}
	
	public static void writeFile(File file, byte[] data) throws Exception {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			outStream.write(data);
		} catch (Exception e) {
			throw e;
		} finally {
      BUtil.closeIgnoringExceptions(outStream);
		}
	}
	
	/**
	 * Reads until the array is full or the stream ends, and returns bytes.length when it is full.
	 * If the stream ends first, the result is -1 even after partial data. Example: 5 bytes left
	 * and a 10-byte array, so offset reaches 5, the next read gives -1, and -1 is returned. An
	 * empty array returns 0 without reading.
	 */
	public static int forceRead(InputStream is, byte[] bytes)
		throws IOException {

		int offset = 0;

		int nRead = 0;
		while (offset < bytes.length
			&& (nRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += nRead;
		}
		return nRead == -1 ? -1 : offset;
	}

	public static void zipFiles(File zipFile, File[] filesToZip) throws IOException {
		// An array of nulls makes every entry take its file's own name.
		zipFiles(zipFile, filesToZip, new String[filesToZip.length]);
	}
	
	public static void zipFiles(File zipFile, File[] filesToZip, String[] names) throws IOException {
		zipFiles(zipFile, filesToZip, names, null);
	}
	
	public static void zipFiles(File zipFile, File[] filesToZip, String[] names, ProgressListener zipProgressListener) throws IOException {
    ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), DEFAULT_BUFFER_SIZE));
    
    int i = -1;
    for (File file: filesToZip) {
    	String filename;
    	// The pre-increment always yields at least 0; it keeps i in step with the current file so
    	// it can index names and feed the progress value.
    	if ((names != null) && (++i >= 0)) {
    		// A null slot falls back to the file name. names must be at least as long as
    		// filesToZip.
    		filename = names[i] != null ? names[i] : file.getName();
    	} else {
    		filename = file.getName();
    	}
    	ZipEntry entry = new ZipEntry(filename);
      zipOutputStream.putNextEntry(entry);
      
      BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), DEFAULT_BUFFER_SIZE);
      
      int len = 0;
      byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
      while ((len = in.read(buffer)) > 0) { 
        zipOutputStream.write(buffer, 0, len);
      }
      
      in.close();
      zipOutputStream.closeEntry();
      
      if (zipProgressListener != null) {
        // i is the index of the file just written. With names given and 4 files, the listener
        // receives 0, 25, 50 and 75.
        int percent = (int)(100d * i / filesToZip.length);
        zipProgressListener.progressChanged(percent);
      }
    }
    zipOutputStream.close();
	}

	/**
	 * Unzips a File.zip into the destination folder. Return a list of all extracted files.
	 * 
	 * @param zipFile
	 * @param destFolder
	 * @return list of extracted files
	 * @throws IOException
	 */
  public static List<File> unzipFiles(File zipFile, File destFolder)
      throws IOException {
  	
    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
    BufferedOutputStream dest = null;
    ZipEntry entry;
    List<File> extractedFiles = new Vector<File>();
    try {
      String destCanonical = destFolder.getCanonicalPath();
      // The trailing separator keeps a destination such as /out from accepting /outside/x as a
      // prefix match.
      String destPrefix = destCanonical.endsWith(File.separator) ? destCanonical : destCanonical + File.separator;
      while ((entry = zis.getNextEntry()) != null) {
        File extractedFile = new File(destFolder, entry.getName());
        // reject entries that would end up outside the destination folder
        String extractedCanonical = extractedFile.getCanonicalPath();
        // Canonical paths resolve entries like ../x before the comparison; an entry that resolves
        // to the destination folder itself is allowed.
        if (!extractedCanonical.equals(destCanonical) && !extractedCanonical.startsWith(destPrefix)) {
          throw new IOException("zip entry outside of destination folder: " + entry.getName());
        }
        if (!entry.isDirectory()) {
          byte data[] = new byte[DEFAULT_BUFFER_SIZE];
          
          // write the current file to disk
          extractedFile.getParentFile().mkdirs();
          dest = new BufferedOutputStream(new FileOutputStream(extractedFile), DEFAULT_BUFFER_SIZE);

          // read and write until last byte is encountered
          int count;
          while ((count = zis.read(data, 0, DEFAULT_BUFFER_SIZE)) != -1) {
            dest.write(data, 0, count);
          }
          dest.flush();
          dest.close();
        } else {
        	extractedFile.mkdirs();
        }
        // Directory entries are added to the returned list as well as files.
        extractedFiles.add(extractedFile);
      }
      zis.close();
      return extractedFiles;
    } catch (IOException ioe) {
      throw ioe;
    } finally {
    	BUtil.closeIgnoringExceptions(zis);
    	BUtil.closeIgnoringExceptions(dest);
    }
  }
  
  /**
   * out is created or overwritten. Both streams are opened before the try, so a failure opening
   * out leaves fis to the garbage collector.
   */
  public static void copyFile(File in, File out) throws IOException  {
    FileInputStream fis  = new FileInputStream(in);
    FileOutputStream fos = new FileOutputStream(out);
    
    try {
        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        int i = 0;
        while((i=fis.read(buf))>0) {
            fos.write(buf,0,i);
        }
    }
    catch (IOException e) {
        throw e;
    }
    finally {
      BUtil.closeIgnoringExceptions(fis);
      BUtil.closeIgnoringExceptions(fos);
    }
}
  
  
  /**
   * Accepts names ending with the given suffix regardless of case, so ".txt" matches "A.TXT"; the
   * directory argument is ignored. The ending must not be null.
   */
  public static class FileEndingFilter implements FilenameFilter {
    public final String fileEnding;
    
    public FileEndingFilter(final String fileEnding) {
      // the file ending is handled case insensitive
      this.fileEnding = fileEnding.toLowerCase();
    }
    
    @Override
    public boolean accept(File dir, String name) {
      if (name.toLowerCase().endsWith(fileEnding)) {
        return true;
      }
      return false;
    }
    
  }
  
  /**
   * Callback that zipFiles calls once per file with a percentage computed from the file index.
   */
  public interface ProgressListener {
  	public void progressChanged(int percentage);
  }
  
  
  /**
   * With maxLength -1 the whole file is read; otherwise only its last maxLength bytes are read.
   * Example: 10000 bytes with maxLength 4096 seeks to 5904. Each chunk is decoded separately with
   * the default charset. Errors come back as message text instead of being thrown.
   */
  public static String getFileContent(String fileName, int maxLength) {
    RandomAccessFile raf = null;
    StringBuilder sb = new StringBuilder();
    try {
        raf = new RandomAccessFile(fileName, "r");

        long length = raf.length();
        if (maxLength != -1 && length > maxLength) {
            // read the file only from the end
            raf.seek(length - maxLength);
        }

        byte[] buffer = new byte[8192];
        int l = 0;
        while ((l = raf.read(buffer)) != -1) {
            sb.append(new String(buffer, 0, l));
        }
        return sb.toString();
    } catch (Exception e) {
        return "Cannot read " + fileName + ". err=" + e.getMessage();
    } finally {
        BUtil.closeIgnoringExceptions(raf);
    }

}
  
}
