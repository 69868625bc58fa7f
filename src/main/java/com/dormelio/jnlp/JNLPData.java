package com.dormelio.jnlp;

import com.dormelio.common.LinuxJDialog;
import com.dormelio.common.ProgressDialog;
import com.dormelio.mediastream.MRFile;
import com.dormelio.vcrfile.VCRFile;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.jdom.Attribute;
import org.jdom.DefaultJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class JNLPData implements Cloneable {
   public static final boolean DEBUG = System.getProperty("debugjnlp", null) != null;


   
   private static final String DOCUMENT_MOVED = "The document has moved <a href=\"";

   private static final String PRIVATE_KEY = "PRIVATE";

   private static final String ELM_LAUNCH_KEY = "var LaunchURL = ";

   private static final String JNLP_FILE_SUFFIX = ".jnlp";

   public static final String MRF_APP_PREFIX = "MRFApp";

   public static final String MRF_APP_SUFFIX = ".jar";

   public static final String MRF_APP_JAR_NAME  = MRF_APP_PREFIX + MRF_APP_SUFFIX;

   private static final String PLAY_ARGUMENT = "-play";
   
   private static final String SAS_LAUNCH_KEY = "var LaunchURL = ";

   private static final String VCR_FILE_SUFFIX = ".vcr";

   private JNLPData() {

   }


   /**
    * Create an instance with the specified file and reset parentFrame
    * on the path.
    */
   public JNLPData(File jnlpFile) throws Exception {
      jnlpPath = jnlpFile.getPath();
      frame = null;
      initializeJDOM(new FileInputStream(jnlpFile), 
            jnlpFile.getPath(), false, jnlpFile);
      // A VCR, MRF or unplugged recording file has no JNLP to launch.
      if (rootElement != null) {
         processLaunch(rootElement.getChildren("application-desc"));
      }
   }

   
   /**
    * Create an instance with the specified file and parentFrame on
    * the path.
    */
   public JNLPData(File jnlpFile,
                   JFrame frame) throws Exception {
      URLConnection.setDefaultAllowUserInteraction(true);
      jnlpPath = jnlpFile.getPath();
      this.frame = frame;
      initializeJDOM(new FileInputStream(jnlpFile), jnlpFile.getPath(), 
            true, jnlpFile);
   }

   
   /**
    * Create an instance from the given input stream and parentFrame.
    */
   public JNLPData(InputStream stream, 
                   String vcrPath,
                   JFrame frame) throws Exception {
      this.frame = frame;
      initializeJDOM(stream, vcrPath, true, null);
   }

   
   /**
    * Create an instance with the specified jnlp url and parentFrame on
    * the path.
    */
   public JNLPData(String urlString,
                   JFrame frame) throws Exception {
      jnlpPath = urlString;
      this.frame = frame;
      processJNLPData(urlString, true);
   }

   
   @Override
   public Object clone() {
      JNLPData newJnlpData = null;
      try {
         newJnlpData = (JNLPData) super.clone();
         newJnlpData.jarList = new LinkedList<String>();
         // A recording read directly has no JNLP bytes to parse again.
         if (!isMRF() && byteOut != null) {
            newJnlpData.initializeJDOM(
                   getByteStream(), vcrPath, false, null);
            newJnlpData.codebase = this.codebase;
         }
         newJnlpData.vcrPath = vcrPath;
         newJnlpData.mrfFile = mrfFile;
         newJnlpData.mrfPath = mrfPath;
         return newJnlpData;
      } catch (Exception ex) {
         return null;
      }
   }


   public boolean containsJar(String jar) {
      return jarList.contains(jar);
   }


   /**
    * Fix ELM jnlp input by escaping stray '&' characters as "&amp;",
    * leaving entity references as long as the longest of XML's five
    * ("&quot;", "&apos;") in place.
    */
   private byte[] fixElmEntities(ByteArrayOutputStream data) throws IOException {
      ByteArrayOutputStream newStr = new ByteArrayOutputStream();
      byte[] bytes = data.toByteArray();
      for (int i=0; i<bytes.length; i++) {
         if (bytes[i] == '&') {
            boolean isEntity = false;
            for (int j=i; j<i+6 && j<bytes.length; j++) {
               if (bytes[j] == ';') {
                  isEntity = true;
                  break;
               }
            }
            if (isEntity) {
               newStr.write(bytes[i]);
            } else {
               newStr.write(new byte[] {'&','a','m','p',';'});
            }
         } else {
            newStr.write(bytes[i]);
         }
      }
      return newStr.toByteArray();
   }

   public ArchiveInfo getArchiveInfo() {
      return archiveInfo;
   }

   public String[] getArgs() {
      return args;
   }

   public InputStream getByteStream() {
      if (byteOut == null) {
         throw new RuntimeException("Try to get jnlp data before it is read.");
      }
      return new ByteArrayInputStream(byteOut.toByteArray());
   }

   public String getCodebase() {
      return codebase;
   }

   public int getJNLPLength() {
      return byteOut.size();
   }

   public String getJNLPPath() {
      return jnlpPath;
   }

   public MRFile getMRFile() {
      return mrfFile;
   }

   public String getMRFPath() {
      return mrfFile.getPath();
   }

   public Element getRoot() {
      return rootElement;
   }

   public VCRFile getVCRFile() {
      return vcrFile;
   }

   public long getVCRLength() {
      return vcrLength;
   }


   public String getVCRPath() {
      return vcrPath;
   }
   

   public InputStream getVCRStream() throws Exception {
      URLConnection conn = null;
      JDialog pane = null;

      if (vcrPath == null && playArg == null) {
         throw new Exception("JNLP does not reference a VCR file.");
      }
      if (frame != null) {
         pane = new LinuxJDialog(frame, "Busy Accessing VCR File", false) {
            public void setVisible (boolean visible) {
               if (visible) {
                  setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                  add(new JLabel("<html><center>Trying to acces vcr file:<br>" + vcrPath + "</center></html>"));
                  pack();
                  Rectangle parentRect = super.getParent().getBounds();
                  Point loc = new Point(
                        parentRect.x + (parentRect.width - getSize().width)/2,
                        parentRect.y + (parentRect.height - getSize().height)/2);
                  setLocation(loc);
               }
               if (visible) {
                  frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               } else {
                  frame.setCursor(Cursor.getDefaultCursor());
               }
               super.setVisible(visible);
            }
         };
         pane.setVisible(true);
      }
      InputStream in = null;
      try {
         URL url;
         if (vcrPath != null) {
            url = new URL(vcrPath);
         } else {
            url = new URL(playArg);
         }
         try {
            conn = SecureUrl.resolveConnection(url, frame);
            vcrLength = conn.getContentLength();
            validateVCRLength(vcrLength);
            in = conn.getInputStream();
         } catch (IOException ex) {
            throw new Exception("Cannot access URL: " + vcrPath + "\n" +
                                ex.getMessage());
         }
      } catch (MalformedURLException ex) {
         try {
            File file = new File(vcrPath);
            stagedVCR = true;
            vcrLength = file.length();
            validateVCRLength(vcrLength);
            in = new FileInputStream(file);
         } catch (IOException ioe) {
            throw new Exception("Cannot resolve (URL or file): " + vcrPath);
         }
      } finally {
         if (pane != null) {
            pane.setVisible(false);
            pane = null;
         }
      }
      
      return in == null ? null : new BufferedInputStream(in);
   }
   

   public URL getVCRUrl() {
      URL url = null;
      if (new File(vcrPath).isFile()) {
         try {
            url = new URL("file:///" + vcrPath);
         } catch (MalformedURLException e) {}//ignore
      }
      if (url == null) {
         try {
            url = new URL(vcrPath);
         } catch (MalformedURLException ex) {
             /* ignore */
         }
      }
      return url;
   }

   
   /**
    * Make sure the JNLP lists the jars needed for playback, staging a
    * cached version archive when it does not. Returns false if no
    * suitable archive is available.
    */
   public boolean needJNLP(boolean needMRFApp) throws IOException, Exception {
      ArchiveInfo cacheMember;
      
      if (vcrFile == null) {
         InputStream vcrStream = getVCRStream();
         vcrFile = VCRFile.factory(new DataInputStream(vcrStream));
         vcrStream.close();
      }
      if (jarCount() > 0 && 
          (!needMRFApp || jarList.contains(MRF_APP_JAR_NAME))) {
         return true;
      }
      if (cacheManager == null) {
         cacheManager = new CacheArchiveManager();
         while (!CacheArchiveManager.isInitialized()) {
            if (!setCachePath(frame, "Version Archive location is unknown.\nPlease enter a pathname:")) {
               return false;
            }
         }
      }
      
      cacheMember = cacheManager.getArchive(vcrFile, needMRFApp);

      if (cacheMember == null || cacheMember.getArchiveFile() == null) {
         JOptionPane.showMessageDialog(
               frame, "Cannot find a cached Dormelio Live Version.", 
               "No Cached Version", JOptionPane.WARNING_MESSAGE);
         return false;
      } 
      ProgressDialog progressDialog = 
            new ProgressDialog(frame, "Copying Version Archive", null); 
      stageArchive(progressDialog, cacheMember, cacheManager);
      return true;
   }
   
   
   public static boolean setCachePath(JFrame frame, String msg) {
      CacheFolderDialog dialog = new CacheFolderDialog(frame, 
            CacheArchiveManager.getCacheFolderPath(), msg);
      dialog.setVisible(true);
      if (dialog.isCancelled()) {
         return false;
      }
      String path = dialog.getPath();
      if (path == null || path.length() == 0) {
         return false;
      }
      try {
         CacheArchiveManager.initializeCache(path);
      } catch (Exception ex) {
         JOptionPane.showMessageDialog(frame, 
               "Version Archive location error: " + ex.getMessage(),
               "Error Specifying Version Archive Folder", JOptionPane.ERROR_MESSAGE);
      }
      return true;
   }
   
   
   public void setCodebase(String codebase) {
      this.codebase = codebase;
   }
   

   /**
    * Add an appropriate jar element to the JNLP and recreate the
    * corresponding JNLP input stream.
    */
   public void setMRFAppJar(String mrfAppPath) {
      if (containsJar(MRF_APP_JAR_NAME)) {
         return;
      }
      jarList.add(MRF_APP_JAR_NAME);
      Element element = jdoc.getRootElement();
      Element rscElement = new Element("resources");
      Element jarElement = new Element("jar");
      jarElement.setAttribute(new Attribute("href", MRF_APP_JAR_NAME));
      element.addContent(rscElement);
      rscElement.addContent(jarElement);
      try {
         XMLOutputter fmt = new XMLOutputter(Format.getPrettyFormat());
         byteOut = new ByteArrayOutputStream();
         fmt.output(jdoc, byteOut);
         byteOut.close();
      } catch (IOException ex) {
         throw new RuntimeException("Cannot regenerate JNLP.", ex);
      }
   }
   
   
   /**
    * Stage the cached archive under the progress dialog and load the
    * JNLP it contains.
    */
   private void stageArchive(final ProgressDialog progressDialog,
         final ArchiveInfo cacheMember, final CacheArchiveManager cacheManager) throws Exception {
      final Exception[] failure = new Exception[1];
      Runnable runnable = new Runnable() {
         public void run() {
            try {
               File stagedFolder = cacheManager.stageArchive(cacheMember, 
                     progressDialog);
               initializeJDOM(new FileInputStream(
                     new File(stagedFolder, "jnlp/jnlp")), vcrPath, false, null);
               codebase = "file:///" + stagedFolder.getPath();
               archiveInfo = cacheMember;
            } catch (Exception ex) {
               failure[0] = ex;
            }
         }
      };
      progressDialog.setRunnable(runnable);
      progressDialog.setVisible(true);
      // A failed staging goes to needJNLP's caller, not a JNLP without jars.
      if (failure[0] != null) {
         throw failure[0];
      }
   }

   private void initializeJDOM(InputStream input, String vcrPath,
                               boolean codebaseAndLaunch, File vcrFile) 
             throws IOException, JDOMException {
      jarList.clear();
      byteOut = null;
      archiveInfo = new ArchiveInfo();
      PushbackInputStream stream = new PushbackInputStream(input, 512);
      byte[] magic = new byte[4];
      stream.read(magic);
      stream.unread(magic);
      String magicString = new String(magic);
      if (vcrPath != null && magicString.equals("VCR\u0000")) {
         processDirectVCR(vcrPath, stream);
      } else if (vcrPath != null
          && magic[0] == 0x50 && magic[1] == 0x4B
          && magic[2] == 0x03 && magic[3] == 0x04) {
         JarInputStream jarIstr = new JarInputStream(stream, true);
         boolean foundVCR = false;
         for (JarEntry entry = jarIstr.getNextJarEntry(); entry != null;
               entry = jarIstr.getNextJarEntry()) {
            if (entry.getName().endsWith(VCR_FILE_SUFFIX)) {
               foundVCR = true;
               processUnpluggedVCR(jarIstr, vcrPath, entry.getName());
               break;
            }
         }
         if (!foundVCR) {
            throw new RuntimeException("Could not resolve a vcr file in: " + vcrPath);
         } 
      } else if (magicString.equals(new String(MRFile.FOURCC))) {
         processMRF(vcrPath, stream, vcrFile);
      } else {
         int b;
         for (b = stream.read(); b >= 0; b = stream.read()) {
            if (b == '<') {
               break;
            }
         }
         stream.unread('<');
         int c = 0;
         BufferedInputStream bIn = new BufferedInputStream(stream);
         byteOut = new ByteArrayOutputStream();
         byte[] byteBuffer = new byte[32767];
         do {
            c = bIn.read(byteBuffer);
            if (c > 0) {
               byteOut.write(byteBuffer, 0, c);
            }
         } while (c > 0);
         String content = byteOut.toString().trim().toLowerCase();
         if (!content.startsWith("<?xml")) {
            if (frame != null && content.startsWith("<html")) {
               HTMLDialog dialog = new HTMLDialog(frame, 
                     "Trying to read JNLP", true);
               dialog.setHTML(content);
               dialog.setVisible(true);
            }
            throw new IOException("JNLP does not contain XML: " + content);
         } else {
            ByteArrayInputStream byteStream = 
                new ByteArrayInputStream(fixElmEntities(byteOut));
            builder = new SAXBuilder(false);
            builder.setEntityResolver(new EntityResolver() {
               public InputSource resolveEntity(String publicId, String systemId) {
                  return new InputSource(new StringReader(""));
               }
            });
            factory = new DefaultJDOMFactory();
            builder.setFactory(factory);
            jdoc = builder.build(byteStream);
            rootElement = jdoc.getRootElement();
            processJDOM(codebaseAndLaunch, codebaseAndLaunch);
         }
      }
      stream.close();
   }

   public boolean isMRF() {
      return mrfPath != null;
   }

   public boolean isVCRStaged() {
      return stagedVCR;
   }

   public int jarCount() {
      return jarList.size();
   }

   public Iterator<String> jarIterator() {
      return jarList.iterator();
   }

   private void processDirectVCR(String vcrPath, InputStream is) throws IOException {
      this.vcrPath = vcrPath;
      this.mrfPath = null;
      vcrFile = VCRFile.factory(new DataInputStream(is));
      stagedVCR = true;
   }

   private void processElement(Element element) {
      LinkedList<String> osNames = new LinkedList<String>();
      if (element.getName().equals("resources")) {
         String os = element.getAttributeValue("os");
         StringBuffer osName = new StringBuffer();
         boolean sawEscape = false;
         for (int i=0; os != null && i < os.length(); i++) {
            if (os.charAt(i) == '\\') {
               sawEscape = true;
            } else if (!sawEscape && os.charAt(i) == ' ') {
               osNames.add(osName.toString());
               osName = new StringBuffer();
            } else {
               osName.append(os.charAt(i));
            }
         }
         if (osName.length() > 0) {
            osNames.add(osName.toString());
         }
      } else if (element.getName().equals("jar") ||
                 element.getName().equals("nativelib")) {
         String jarName = element.getAttributeValue("href");
         jarList.add(jarName);
      }
      List elements = element.getChildren();
      if (elements.size() > 0) {
         processResource(elements);
      }
   }

   private void processHttpURLConnection(URL connectionURL, HttpURLConnection hc)
           throws JDOMException, MalformedURLException, Exception {
      int code = hc.getResponseCode();
      if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
         throw new IOException(code + ": " + hc.getResponseMessage());
      }
      if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
         String page = readWebPage(hc);
         hc.disconnect();
         int startIndex = page.indexOf(DOCUMENT_MOVED);
         if (startIndex < 0) {
            throw new RuntimeException("Invalid Redirect Page:" +
                                       hc.getURL().toString());
         }
         String redirection = page.substring(
                 startIndex + DOCUMENT_MOVED.length());
         int len = redirection.indexOf(VCR_FILE_SUFFIX) +
                   VCR_FILE_SUFFIX.length();
         processJNLPData(redirection.substring(0, len), true);
         return;
      }
      String type = hc.getContentType();
      // A response without a content type is read as a JNLP.
      if (type == null) {
         type = "";
      }
      if (type.startsWith("application/octet-stream")) {
         if (hc != null) {
            vcrLength = hc.getContentLength();
            validateVCRLength(vcrLength);
         }
         vcrPath = connectionURL.toString();
         hc.disconnect();
         return;
      } else if (type.startsWith("application/download")) {
         String page = readWebPage(hc);
         hc.disconnect();
         int start = page.indexOf("http://");
         if (start < 0) {
            start = page.indexOf("https://");
         }
         String linkURL = page.substring(start);
         int len = linkURL.indexOf("UID:");
         processJNLPData(linkURL.substring(0, len), true);
         return;
      } else if (type.startsWith("text/html")) {
         String page = readWebPage(hc);
         URL url = new URL(processWebPage(page, hc.getURL()));
         hc.disconnect();
         URLConnection connection = SecureUrl.resolveConnection(url, frame);
         type = connection.getContentType();
         if (type.indexOf("x-java-jnlp-file") < 0) {
            String text = readWebPage((HttpURLConnection) connection);
            if (DEBUG) {
               HTMLDialog dialog = new HTMLDialog(frame, 
                     "processHttpURLConnection.jnlp", false);
               dialog.setHTML(text);
               dialog.setVisible(true);
            }
            if (text.contains("Dormelio Recording Tracking")) {
               throw new RuntimeException("Recording Viewer Details option has been enabled for this recording.\n" +
                     "Either download the jnlp or vcr file to process manually,\n" +
                     "or disable this feature for this recording in the SAS.");
            } else if (text.contains("has been deleted")) {
               throw new RuntimeException("The recording has been deleted.");
            } else {
               throw new RuntimeException("Not a valid playback link.");
            }
         }
         if (connection instanceof HttpURLConnection) {
            hc = (HttpURLConnection) connection;
            code = hc.getResponseCode();
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
               throw new IOException(code + ": " + hc.getResponseMessage());
            }
         }
      } else {
         int semi = type.indexOf(';');
         if (semi > 0) {
            type = type.substring(0, semi);
         }
      }
      initializeJDOM(hc.getInputStream(), hc.getURL().toString(), true, null);
      hc.disconnect();
   }

   private void processJDOM(boolean processCodebase, boolean processLaunch) {
      if (processCodebase) {
         codebase = rootElement.getAttributeValue("codebase");
      }
      processResource(rootElement.getChildren());
      if (processLaunch) {
         processLaunch(rootElement.getChildren("application-desc"));
      }
   }

   private void processJNLPData(String urlString, boolean init)
           throws JDOMException, MalformedURLException, Exception {
      URL url = null;
      try {
         url = new URL(urlString);
      } catch (MalformedURLException ex) {
         if (new File(urlString).isFile()) {
            url = new URL("file://" + new File(urlString).getAbsolutePath());
         }
      }
      if (url == null) {
         throw new RuntimeException("Cannot find JNLP: " + urlString);
      }
      if (url.getProtocol().equalsIgnoreCase("file")) {
         initializeJDOM(new FileInputStream(URLDecoder.decode(url.getFile(), "UTF-8")), urlString, init, null);
      } else {
         URLConnection connection = SecureUrl.resolveConnection(url, frame);
         if (connection instanceof HttpURLConnection) {
            processHttpURLConnection(connection.getURL(), (HttpURLConnection) connection);
         } else {
            File file = new File(URLDecoder.decode(urlString, "UTF-8"));
            if (file.exists()) {
               initializeJDOM(new FileInputStream(file), urlString, init, null);
            } else {
               throw new RuntimeException("Unknown protocol: " + url.getProtocol());
            }
         }
      }
   }

   private void processLaunch(List appDescList) {
      Iterator iter = appDescList.iterator();
      while (iter.hasNext()) {
         Element appElement = (Element) iter.next();
         List argList = appElement.getChildren("argument");
         args = new String[argList.size()];
         Iterator iterArg = argList.iterator();
         for (int i=0; i<args.length; i++) {
            args[i] = ((Element) iterArg.next()).getTextTrim();
         }
      }
      playArg = null;
      vcrPath = null;
      for (int i=0; i<args.length; i++) {
         if (args[i].toLowerCase().endsWith(VCR_FILE_SUFFIX)) {
            vcrPath = args[i];
            break;
         } else if (args[i].toLowerCase().equals(PLAY_ARGUMENT)) {
            playArg = args[i + 1];
            vcrPath = playArg;
         }
      }
   }

   private void processMRF(String mrfPath, InputStream is, File mrfFile) throws IOException {
      this.mrfPath = mrfPath;
      this.vcrPath = null;
      if (mrfFile != null) {
         this.mrfFile = new MRFile(mrfFile);
      } else {
         this.mrfFile = new MRFile(is);
      }
   }

   private void processResource(List elementList) {
      Iterator iter = elementList.iterator();
      while (iter.hasNext()) {
         Element element = (Element) iter.next();
         processElement(element);
      }
   }

   private void processUnpluggedVCR(JarInputStream jarIstr, String vcrPath, String entryName)  
         throws IOException {
      String vcrEntryPath;
      if (new File(vcrPath).isFile()) {
         vcrEntryPath = "jar:file:///" + vcrPath + "!/" + entryName;
      } else {
         try {
            new URL(vcrPath);
            vcrEntryPath = "jar:" + vcrPath + "!/" + entryName;
         } catch (MalformedURLException ex) {
            throw new IOException("Cannot resolve VCR path: " + vcrPath);
         }
      }
      processDirectVCR(vcrEntryPath, jarIstr);
      jarIstr.close();
   }

   private String processWebPage(String webPageString, URL oldURL)
           throws Exception, MalformedURLException {
      String urlString = oldURL.toString();
      int prefixLength = urlString.indexOf(oldURL.getFile());
      String prefix = urlString.substring(0, prefixLength);
      int startArgs = urlString.indexOf("?");
      if (startArgs < 0) {
         throw new RuntimeException("No player arguments");
      }
      boolean psid = urlString.indexOf("?psid=") >= 0 ||
                     urlString.indexOf("&psid=") >= 0;
      boolean suid = urlString.indexOf("?suid=") >= 0 ||
                     urlString.indexOf("&suid=") >= 0;
      if (!suid && !psid) {
         throw new RuntimeException("no Player PSID or recordingId");
      }
      int startIndex = webPageString.indexOf(SAS_LAUNCH_KEY);
      if (startIndex < 0) {
         if (webPageString.indexOf(PRIVATE_KEY) >= 0) {
            throw new RuntimeException("Recording is Private.\n");
         } else {
            throw new RuntimeException("Cannot find LaunchURL from page");
         }
      }
      startIndex += SAS_LAUNCH_KEY.length() + 1;
      int endIndex = webPageString.indexOf(JNLP_FILE_SUFFIX, startIndex);
      String launchURL;
      if (suid) {  // the jnlp file that the sas returns needs to be processed
         endIndex = webPageString.indexOf(VCR_FILE_SUFFIX, endIndex);
         if (endIndex < 0) {
            throw new RuntimeException("Cannot parse JNLP file suffix");
         }
         endIndex += VCR_FILE_SUFFIX.length();
         launchURL = webPageString.substring(startIndex, endIndex);

         URLConnection connection = SecureUrl.resolveConnection(
             new URL(urlString), frame);
         if (connection instanceof HttpURLConnection) { 
             HttpURLConnection hc = (HttpURLConnection) connection;
             int code = hc.getResponseCode(); 
             if (code >= HttpURLConnection.HTTP_BAD_REQUEST) { 
                 throw new IOException(code + ": " + hc.getResponseMessage()); 
             }
             String page = readWebPage(hc); 
             try {
                 new URL(launchURL); 
             } catch (MalformedURLException ex) { 
                 launchURL = prefix + launchURL; 
             }
           return processWebPage(page, new URL(launchURL));
         }
      } else {  // psid
         if (endIndex < 0) {
            throw new RuntimeException("Cannot parse JNLP file suffix");
         }
         endIndex += JNLP_FILE_SUFFIX.length();
         launchURL = webPageString.substring(startIndex, endIndex) +
                  "?" + urlString.substring(startArgs + 1);
      }
      try {
         new URL(launchURL);
      } catch (MalformedURLException ex) {
         launchURL = prefix + launchURL;
      }
      return launchURL;
   }

   private String readWebPage(HttpURLConnection hc) {
      StringBuffer buf = new StringBuffer();
      try {
         if (hc != null) {
            InputStream inStream = hc.getInputStream();
            byte[] buffer = new byte[32768];
            int read;
            do {
               read = inStream.read(buffer);
               if (read > 0) {
                  buf.append(new String(buffer, 0, read));
               }
            } while (read > 0);
            inStream.close();
         }
      } catch (IOException ioe) {
         ioe.printStackTrace();
         throw new RuntimeException(ioe.getMessage());
      }
      String result = buf.toString();
      if (DEBUG) {
         HTMLDialog dialog = new HTMLDialog(frame, "readWebPage.", false);
         dialog.setHTML(result);
         dialog.setVisible(true);
      }
      return result;
   }

   
   public void setVCRFile(VCRFile vcrFile) {
      this.vcrFile = vcrFile;
   }
   
   
   
   public void stageVCRFile(ProgressDialog progressDialog) throws Exception {
      if (stagedVCR) {
         return;
      }
      File newVCR = File.createTempFile("staged.", ".vcr");
      FileOutputStream fos = new FileOutputStream(newVCR);
      byte buf[] = new byte[65536];
      int read = 0;
      InputStream is = getVCRStream();
      int offset = 0;
      do {
         read = is.read(buf);
         if (progressDialog != null) {
            progressDialog.showProgress((int) vcrLength, 0, offset, null);
         }
         if (read > 0) {
            fos.write(buf, 0, read);
            offset += read;
         }
      } while (read >= 0 && (progressDialog == null || !progressDialog.wasCancelled()));
      fos.close();
      is.close();
      newVCR.deleteOnExit();
      stagedVCR = progressDialog == null || !progressDialog.wasCancelled();
      if (stagedVCR) {
         vcrPath = "file:///" + newVCR.getPath();
      }
   }
   
   
   private void validateVCRLength(long vcrFileLength) throws Exception {
      // -1 is an unknown length, as from a server that streams the file.
      if (vcrFileLength < 20 && vcrFileLength != -1) {
         if (vcrFileLength <= 0) {
            throw new Exception("VCR file is empty.");
         } else {
            throw new Exception("VCR file is invalid.");
         }
      }
   }

   
   class HTMLDialog extends JDialog {

      JScrollPane pageScroller;
      JTextPane htmlPane = new JTextPane();
      HTMLEditorKit editorKit = new HTMLEditorKit();
      HTMLDocument document = new HTMLDocument();

      public HTMLDialog(JFrame frame, String title, boolean modal) {
         super(frame, title, modal);
         htmlPane.setEditorKit(editorKit);
         htmlPane.setDocument(document);
         pageScroller = new JScrollPane(htmlPane, 
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         Container contentPane = getContentPane();
         contentPane.setLayout(new BorderLayout());
         contentPane.add(pageScroller, BorderLayout.CENTER);
         setSize(400, 400);
      }

      public void setVisible(final boolean visible) {
         if (SwingUtilities.isEventDispatchThread()) {
            this.validate();
            super.setVisible(visible);
         } else {
            try {
               SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                     validate();
                     HTMLDialog.super.setVisible(visible);
                  }
                });
            } catch (InvocationTargetException ex) {
            } catch (InterruptedException ex) {
            }
         }
      }


      public void setHTML(final String html) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               StringBuffer buf = new StringBuffer(html);
               int htmlStart = buf.indexOf("<html>");
               buf.insert(htmlStart + 6, "<b></b>");
               htmlPane.setText(buf.toString());
               htmlPane.repaint();
            }
         });
      }
   }

   private ArchiveInfo archiveInfo = new ArchiveInfo();
   private String[] args = new String[0];
   private SAXBuilder builder;
   private ByteArrayOutputStream byteOut = null;
   private CacheArchiveManager cacheManager = null;
   private String codebase = null;
   private DefaultJDOMFactory factory;
   private JFrame frame = null;
   private LinkedList<String> jarList =  
                       new LinkedList<String>();
   private Document jdoc;
   private String jnlpPath = "";
   private MRFile mrfFile = null;
   private String mrfPath = null;
   private String playArg = null;
   private Element rootElement = null;
   private boolean stagedVCR = false;
   private VCRFile vcrFile = null;
   private long vcrLength = -1;
   private String vcrPath = null;
   private InputStream vcrStream = null;
}
