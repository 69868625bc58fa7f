package com.dormelio.jnlp;

import com.dormelio.common.ProgressDialog;
import com.dormelio.vcrfile.VCRFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The cache of player version archives. The archive of a recording is the
 * file "&lt;version&gt;.zip" in the cache folder; it holds jnlp/jnlp and the
 * player's jars.
 */
public class CacheArchiveManager {
   private static final String ARCHIVE_SUFFIX = ".zip";

   /** The cache folder, kept for the rest of the run once it is known. */
   private static File cacheFolder = null;

   public static boolean isInitialized() {
      return cacheFolder != null;
   }

   /**
    * The cache folder's path, "" while it is unknown.
    */
   public static String getCacheFolderPath() {
      return cacheFolder == null ? "" : cacheFolder.getPath();
   }

   /**
    * Set the cache folder; the path must name an existing folder.
    */
   public static void initializeCache(String path) throws Exception {
      File folder = new File(path);
      if (!folder.isDirectory()) {
         throw new Exception("Not a folder: " + path);
      }
      cacheFolder = folder;
   }

   /**
    * Find the archive for the recording's version. Returns null when there
    * is none, or when needMRFApp is true and the archive lacks MRFApp.jar.
    */
   public ArchiveInfo getArchive(VCRFile vcrFile, boolean needMRFApp) throws IOException {
      File file = new File(cacheFolder, vcrFile.getVersion() + ARCHIVE_SUFFIX);
      if (!file.isFile()) {
         return null;
      }
      ZipFile zip = new ZipFile(file);
      boolean hasMRFApp;
      try {
         hasMRFApp = zip.getEntry(JNLPData.MRF_APP_JAR_NAME) != null;
      } finally {
         zip.close();
      }
      if (needMRFApp && !hasMRFApp) {
         return null;
      }
      ArchiveInfo archive = new ArchiveInfo(file, false);
      archive.setIncludesMRFApp(hasMRFApp);
      return archive;
   }

   /**
    * Unpack the archive into a new temporary folder, reporting each entry
    * and stopping when the progress dialog was cancelled.
    */
   public File stageArchive(ArchiveInfo archive, ProgressDialog progressDialog) throws IOException {
      File folder = File.createTempFile("archive.", ".folder");
      folder.delete();
      folder.mkdirs();
      ZipFile zip = new ZipFile(archive.getArchiveFile());
      try {
         int count = 0;
         for (Enumeration<? extends ZipEntry> entries = zip.entries();
               entries.hasMoreElements() && !progressDialog.wasCancelled(); ) {
            ZipEntry entry = entries.nextElement();
            progressDialog.showProgress(zip.size(), 0, count++, entry.getName());
            File file = new File(folder, entry.getName());
            if (entry.isDirectory()) {
               file.mkdirs();
               continue;
            }
            file.getParentFile().mkdirs();
            InputStream in = zip.getInputStream(entry);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[65536];
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
               out.write(buffer, 0, read);
            }
            out.close();
            in.close();
         }
      } finally {
         zip.close();
      }
      return folder;
   }
}
