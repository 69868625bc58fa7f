package com.dormelio.builders.recordingbuilder;

import com.dormelio.builders.Splash;
import com.dormelio.common.Utility;
import com.dormelio.jnlp.JNLPData;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdom.Element;

public class UnpluggedBootstrap {
  private static final int UNRESOLVED_DISPLAY_TIME = 15;
  /** Java for command line on Windows */
  private static final String JAVA_EXE = "javaw";
  /** Java for command line non-Windows */
  private static final String JAVA_EXE_NON_WINDOWS = "java";
  /** JNLP of this builder */
  public static final String JNLP_PATH = "jnlp/jnlp";
  /** Use the VCR on web or local file */
  private static final boolean USE_VCR_URL = true;
  public static final String VCR_PATH = "vcr.vcr";
  private static final int SPLASH_DELAY = 6000;

  /** Saved application arguments */
  private String[] appArgs = null;

  /** Class path for JRE */
  private String classPath = null;

  /** Initial heap size of JRE session */
  private String initialHeapSize = "-Xms32M";

  /** List of embedded Jars */
  private HashSet<String> jarSet = new HashSet<String>();

  /** Reference to JNLP */
  private JNLPData jnlp = null;

  /** Path of JRE */
  private String jre;

  /** Main Class */
  private String mainEntry = "";

  /** Major version of JRE */
  private int majorVersion = 0;

  /** The highest maximum heap size default */
  private long maxHeapSizeDefault = 1024L * 1024L * 96L;

  /** Maximum heap size of JRE session */
  private String maximumHeapSize = "-Xmx96M";

  /** Minor version of JRE */
  private int minorVersion = 0;

  /** List of embedded native libraries */
  private HashSet<String> nativeLibSet = new HashSet<String>();

  /** OS version */
  private String osVersion;

  /** OS architecture */
  private String osArch;

  /** Property names */
  private ArrayList<String> propertyName = new ArrayList<String>();

  /** Property values */
  private ArrayList<String> propertyValue = new ArrayList<String>();

  /** Splash widget */
  private Splash splash;

  /** Temporary folder, will be created */
  private File tempFolder;

  /** List of unresolved resources */
  private ArrayList<UnresolvedJar> unresolvedResourcesList = new ArrayList<UnresolvedJar>();

  /** List of unresolved native libraries */
  private ArrayList<UnresolvedJar> unresolvedNativeResourcesList = new ArrayList<UnresolvedJar>();

  /** Optional VCR url */
  private URL vcrUrl = null;

  /** Java version loaded */
  private String version;

  /** VM Arguments */
  private String vmArgs = "";

  /**
   * Constructs an Bootstrap.
   */
  public UnpluggedBootstrap() {

    // The splash is created first because it serves as the parent for later error and
    // unresolved-resource dialogs.
    this.splash = new Splash("Dormelio Unplugged Recording", "<html><c>Dormelio<br>Unplugged Playback<br>Version 1.1</c></html>",
            "Initializing Player", null);

    try {
      // The JNLP is read from the classpath at "/jnlp/jnlp". Any failure shows a message and exits
      // with status 1.
      jnlp = new JNLPData(UnpluggedBootstrap.class.getResourceAsStream("/" + JNLP_PATH), null, null);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(null, "Cannot get embedded JNLP file: " + JNLP_PATH + "\n" + ex.getMessage(),
              "Cannot Play Recording", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
    long heapMax = Runtime.getRuntime().maxMemory();
    // maxMemory() returns Long.MAX_VALUE when there is no limit. The child heap is only raised
    // above the 96 MB default, never lowered. For example, a 256 MB limit gives "-Xmx256M".
    if (heapMax < Long.MAX_VALUE && heapMax > maxHeapSizeDefault) {
      this.maximumHeapSize = "-Xmx" + (heapMax / (1024L * 1024L)) + "M";
    }

    osVersion = System.getProperty("os.name", "unknown");
    osArch = System.getProperty("os.arch", "unknown");
    jre = System.getProperty("java.home", "unknown");
    version = System.getProperty("java.version", "unknown");

    String tempPath = System.getProperty("java.io.tmpdir");
    if (tempPath == null || tempPath.length() == 0)
      throw new RuntimeException("Cannot determine the temporary folder.");
    // The folder name is the current time in hex milliseconds, so each run gets its own folder.
    tempFolder = new File(tempPath, Long.toHexString(System.currentTimeMillis()));
    tempFolder.mkdir();
    // The hook also removes the temporary folder when the VM exits through System.exit or a
    // signal, not only on the normal path at the end.
    Runtime.getRuntime().addShutdownHook(new Thread("Cleanup-Shutdown-Hook") {
      @Override
      public void run() {
        try {
          recursiveDelete(tempFolder);
        } catch (IllegalStateException ise) {
          // just exit quietly
        }
      }
    });
    // The first two numeric dot-separated parts of java.version are used, and a missing minor part
    // counts as 0. For example "1.6.0_20" gives major 1 and minor 6, "17" major 17 and minor 0.
    String[] versionParts = version.split("\\.");
    majorVersion = Integer.parseInt(versionParts[0]);
    minorVersion = versionParts.length > 1 ? Integer.parseInt(versionParts[1]) : 0;

    if (Utility.isVerbose())
      System.err.println("UnpluggedBootStrap: osVersion: " + osVersion + ", arch: " + osArch + ", jre: " + jre + ", version: " + version
              + ", tempFolder: " + tempFolder.getPath() + ", majorVersion: " + majorVersion + ", minorVersion: " + minorVersion);

    splash.setProgress(1, 0, 0, "Processing JNLP Data");
    processElement(jnlp.getRoot());
    try {
      createFileset();
      execute();
    } catch (IOException ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(splash, "Error in Startup:\n" + ex.getMessage(), "Cannot Start Player", JOptionPane.ERROR_MESSAGE);
      System.exit(-1);
    }
    // This is reached only after execute has joined the child's output threads.
    recursiveDelete(tempFolder);
  }

  /**
   * Recursively delete the file path.
   * 
   * @param folder Recursive delete this folder
   */
  private void recursiveDelete(File folder) {
    if (folder == null || !folder.exists())
      return;
    if (folder.isDirectory()) {
      File[] children = folder.listFiles();
      // Children are deleted before their folder because File.delete fails on a non-empty
      // directory.
      for (int i = children.length - 1; i >= 0; i--)
        try {
          if (children[i].isDirectory())
            recursiveDelete(children[i]);
          else
            children[i].delete();
        } catch (Exception e) {
          // ignore failures on individual entries
        }
    }
    folder.delete();
  }

  /**
   * Process this element and its children if appropriate.
   * 
   * @param element Process this element
   */
  private void processElement(Element element) {
    if (Utility.isVerbose())
      System.err.println("processElement: " + element.getName());

    if (element.getName().equals("j2se") || element.getName().equals("java")) {
      processJ2se(element);
    } else if (element.getName().equals("property"))
      processProperty(element);
    // One chain: processJ2se alone decides whether a j2se or java element's children are
    // processed.
    else if (element.getName().equals("resources"))
      processResources(element);
    else if (element.getName().equals("jnlp"))
      processJNLPElement(element);
    else if (element.getName().equals("information"))
      processInformation(element);
    else if (element.getName().equals("application-desc"))
      processAppDesc(element);
    else if (element.getName().equals("jar"))
      processJar(element);
    else if (element.getName().equals("nativelib"))
      processNativeLib(element);
    else
      processChildren(element);
  }

  /**
   * Process children if this processing path is appropriate.
   * 
   * @param element Parent Element to process children
   */
  private void processChildren(Element element) {
    if (Utility.isVerbose())
      System.err.println("processChildren, Element: " + element.getName());

    Iterator iter = element.getChildren().iterator();
    while (iter.hasNext())
      processElement((Element) iter.next());
  }

  /**
   * Process this j2se element.
   * 
   * @param element j2se element
   */
  private void processJ2se(Element element) {
    String ver = element.getAttributeValue("version");
    vmArgs = element.getAttributeValue("java-vm-args");

    // The version attribute must be present and have at least two dot-separated parts. "1.5+"
    // splits to ["1","5+"], the "+" is cut off and minor becomes 5.
    String[] split = ver.split("\\.");
    int major = Integer.parseInt(split[0]);
    int plus = split[1].indexOf('+');
    if (plus >= 0)
      split[1] = split[1].substring(0, plus);
    int minor = Integer.parseInt(split[1]);

    if (Utility.isVerbose())
      System.err.println("processJ2se, version: " + ver + ", vmArgs: " + vmArgs + ", major: " + major + ", minor: " + minor + ", plus: " + plus
              + ", split: " + split.length);

    if (Utility.isVerbose())
      System.err.println("processJ2se, initial-heap-size: " + element.getAttributeValue("initial-heap-size") + ", max-heap-size: "
              + element.getAttributeValue("max-heap-size") + ", maximum-heap-size: " + element.getAttributeValue("maximum-heap-size"));

    String attVal = element.getAttributeValue("initial-heap-size");
    if (attVal != null && attVal.length() > 0) {
      this.initialHeapSize = "-Xms" + attVal;
    }
    // maximum-heap-size is consulted only when max-heap-size is absent, not when it is empty.
    attVal = element.getAttributeValue("max-heap-size");
    if (attVal == null)
      attVal = element.getAttributeValue("maximum-heap-size");
    if (attVal != null && attVal.length() > 0) {
      maximumHeapSize = "-Xmx" + attVal;
    }

    // A "+" version accepts this JRE at or above it, so a running 1.6 satisfies "1.5+". A "*" in
    // the third part requires the same major and minor, so "1.6.0*" needs 1.6.
    if (plus >= 0) {
      if ((majorVersion == major && minorVersion >= minor) || majorVersion > major) {
        processChildren(element);
      }
    } else if (split.length > 2 && split[2].indexOf("*") >= 0) {
      if (majorVersion == major && minorVersion == minor)
        processChildren(element);
    }
  }

  /**
   * Process this property element.
   * 
   * @param element property element
   */
  private void processProperty(Element element) {

    // Names and values are parallel lists that must stay index-aligned. They are emitted together
    // as -Dname=value in execute.
    propertyName.add(element.getAttributeValue("name"));
    propertyValue.add(element.getAttributeValue("value"));
  }

  /**
   * Process this resources element.
   * 
   * @param element Parent Element to process children
   */
  private void processResources(Element element) {
    String os = element.getAttributeValue("os");
    HashSet<String> osNames = parseSpaceDelimitedString(os);
    if (Utility.isVerbose())
      System.err.println("processResources, os: " + os + ", osNames: " + osNames.size());

    String arch = element.getAttributeValue("arch");
    HashSet<String> archNames = parseSpaceDelimitedString(arch);
    if (Utility.isVerbose())
      System.err.println("processResources, arch: " + arch + ", archNames: " + archNames.size());

    // When neither os nor arch lists a name, all children are processed. An os name matches as a
    // prefix of os.name, while arch must equal os.arch exactly. A missing attribute counts as a
    // match, but a present one that matches nothing skips the children.
    if (osNames.size() != 0 || archNames.size() != 0) {
      boolean osgood = os == null;
      boolean archgood = arch == null;
      Iterator<String> iter = osNames.iterator();
      while (iter.hasNext()) {
        String name = iter.next();
        if (Utility.isVerbose())
          System.err.println("processResources, osVersion: " + osVersion + ", name: " + name);
        if (osVersion.startsWith(name)) {
          osgood = true;
          break;
        }
      }
      iter = archNames.iterator();
      while (iter.hasNext()) {
        String name = iter.next();
        if (Utility.isVerbose())
          System.err.println("processResources, osVersion: " + osVersion + ", arch: " + name);

        if (osArch.equals(name)) {
          archgood = true;
          break;
        }
      }
      if (osgood && archgood)
        processChildren(element);
    } else {
      processChildren(element);
    }
  }

  /**
   * Process the jnlp element looking for spec and other information.
   * 
   * @param element jnlp element
   */
  private void processJNLPElement(Element element) {
    String spec = element.getAttributeValue("spec");
    String codebase = element.getAttributeValue("codebase");

    if (Utility.isVerbose())
      System.err.println("processJNLPElement, spec: " + spec + ", codebase: " + codebase);

    processChildren(element);
  }

  /**
   * Process this information element.
   * 
   * @param element information element
   */
  private void processInformation(Element element) {

  }

  /**
   * Process this application-description element.
   * 
   * @param element Parent Element to process children
   */
  private void processAppDesc(Element element) {
    // An empty main-class is normalised to "", which is still passed as the class argument.
    this.mainEntry = element.getAttributeValue("main-class");
    if (mainEntry == null || mainEntry.length() == 0)
      mainEntry = "";

    List argsList = element.getChildren("argument");
    if (argsList != null) {
      appArgs = new String[argsList.size()];
      Iterator iter = argsList.iterator();
      for (int i = 0; iter.hasNext(); i++) {
        Element ele = (Element) iter.next();
        appArgs[i] = ele.getTextTrim();
      }
    } else {
      appArgs = new String[0];
    }

    if (Utility.isVerbose()) {
      System.err.println("processAppDesc, mainEntry: " + mainEntry);
      for (int i = 0; i < appArgs.length; i++)
        System.err.println("     " + appArgs[i]);

    }
  }

  /**
   * Process the jar element.
   * 
   * @param element jar element
   */
  private void processJar(Element element) {
    String jar = element.getAttributeValue("href");
    if (Utility.isVerbose())
      System.err.println("processJar: " + jar);

    // jarSet is a HashSet, so a repeated href is kept once, and the classpath order follows set
    // iteration rather than the JNLP order.
    jarSet.add(jar);
  }

  /**
   * Process the native library element.
   * 
   * @param element nativelib element
   */
  private void processNativeLib(Element element) {
    String nativeLib = element.getAttributeValue("href");
    if (Utility.isVerbose())
      System.err.println("processNativeLib: " + nativeLib);

    nativeLibSet.add(nativeLib);
  }

  /**
   * Splits on single spaces. A backslash is dropped and makes the next character literal, so "Mac\
   * OS\ X Windows" yields {"Mac OS X", "Windows"}. A set is returned, so duplicates collapse.
   */
  private static HashSet<String> parseSpaceDelimitedString(String string) {
    HashSet<String> tokens = new HashSet<String>();
    StringBuffer tok = new StringBuffer();

    boolean sawEscape = false;
    for (int i = 0; string != null && i < string.length(); i++) {
      char ch = string.charAt(i);
      if (ch == '\\')
        sawEscape = true;
      else if (!sawEscape && ch == ' ') {
        tokens.add(tok.toString());
        tok = new StringBuffer();
      } else {
        tok.append(ch);
        sawEscape = false;
      }
    }
    // Save last one
    if (tok.length() > 0)
      tokens.add(tok.toString());

    return (tokens);
  }

  /**
   * Give the user a list of unresolved files (if any).
   */
  private void postUnresolvedResourcesDialog() {
    // The dialog appears only when something failed to copy. It is modal, so startup waits until
    // it closes, either by the button or after UNRESOLVED_DISPLAY_TIME seconds.
    if (unresolvedNativeResourcesList.isEmpty() && unresolvedResourcesList.isEmpty())
      return;

    new UnresolvedDialog(splash).setVisible(true);
  }

  /**
   * Execute the code in the temporary area.
   */
  private void execute() throws IOException {
    ArrayList<String> argList = new ArrayList<String>();

    // Prefers javaw and falls back to java when no javaw file exists under the JRE's bin folder.
    File java = new File(jre + File.separator + "bin" + File.separator + JAVA_EXE);
    if (!java.exists()) {
      java = new File(jre + File.separator + "bin" + File.separator + JAVA_EXE_NON_WINDOWS);
    }
    argList.add(java.getPath()); // 0
    argList.add(initialHeapSize); // 1
    argList.add(maximumHeapSize); // 2
    argList.add("-classpath"); // 3
    // JVM options must come before mainEntry. Everything added after the main class is passed to
    // the application.
    argList.add(classPath); // 4
    if (System.getProperty("os.name").equals("Mac OS X"))
      argList.add("-Xdock:name=Dormelio Live!");
    for (int i = 0; i < propertyName.size(); i++)
      argList.add("-D" + propertyName.get(i) + "=" + propertyValue.get(i));

    if (vmArgs != null && vmArgs.length() > 0) {
      // vmArgs is split on single spaces, so one value containing spaces becomes several
      // arguments.
      String[] vmSplit = vmArgs.split(" ");
      for (int i = 0; i < vmSplit.length; i++)
        argList.add(vmSplit[i]);
    }

    argList.add(mainEntry);
    for (int i = 0; i < appArgs.length; i++) {
      // The match ignores case. The i++ inside the add consumes the argument after -play, and the
      // recording location is put in its place. For example "-play old.vcr" becomes "-play"
      // followed by the VCR URL or the local file URL.
      if (appArgs[i].toLowerCase().equals("-play")) {
        // replace the argument following -play with the recording location
        argList.add(appArgs[i++]);
        if (vcrUrl != null) {
          argList.add(vcrUrl.toExternalForm());
        } else
          argList.add("file:///" + new File(tempFolder, VCR_PATH).getPath());
      } else {
        argList.add(appArgs[i]);
      }
    }

    String[] commandArgs = new String[argList.size()];
    for (int i = 0; i < argList.size(); i++)
      commandArgs[i] = argList.get(i);

    if (Utility.isVerbose()) {
      System.err.print("execute:");
      for (int i = 0; i < commandArgs.length; i++)
        System.err.print(" " + commandArgs[i]);
      System.err.println();
    }

    Utility.healEnvironmentBugs();

    // The child runs with the temporary folder as its working directory. If exec fails, the
    // exception goes to the constructor, which reports it and exits.
    Process app = Runtime.getRuntime().exec(commandArgs, null, tempFolder);
    // Hide the splash after a delay
    Timer timer = new Timer(true);
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            splash.setVisible(false);
            splash.dispose();
          }
        });
      }
    }, SPLASH_DELAY);
    // Both child streams are drained on their own threads so the child cannot block on a full
    // pipe. The joins return once the child closes its streams, which keeps the constructor from
    // deleting the temporary folder while the player still runs.
    // Join the streams to the controlling stderr's and stdout's
    MoveOutputStreams err = new MoveOutputStreams(app.getErrorStream(), System.err);
    MoveOutputStreams in = new MoveOutputStreams(app.getInputStream(), System.out);
    err.start();
    in.start();
    // Wait until both threads are done
    try {
      err.join();
    } catch (InterruptedException interrupted) {

    }
    try {
      in.join();
    } catch (InterruptedException interrupted) {

    }
  }

  /**
   * Create a fileset from the embedded JNLP.
   * 
   * @throws IOException
   */
  private void createFileset() throws IOException {
    Iterator<String> iter;
    StringBuffer classes = new StringBuffer();
    // Progress allows one step per jar and native library plus one extra. With 3 jars and 1 native
    // library, max is 5: the copies report 0 to 3, the VCR copy 4, and "Starting Player" 5.
    // Without a VCR copy it stops at 4.
    int max = (jarSet.size() + nativeLibSet.size() + 1);
    int count = 0;

    iter = jarSet.iterator();
    while (iter.hasNext()) {
      String jarName = iter.next();
      splash.setProgress(max, 0, count++, "Copying Resource to local system - " + jarName);
      moveResource(jarName, classes);
    }
    iter = nativeLibSet.iterator();
    while (iter.hasNext()) {
      String nativeName = iter.next();
      splash.setProgress(max, 0, count++, "Copying Native Library to local system - " + nativeName);
      // Native library jars are unpacked but never added to the classpath.
      moveNativeResource(nativeName, null);
    }
    classPath = classes.toString();

    vcrUrl = UnpluggedBootstrap.class.getResource("/" + VCR_PATH);

    // Copy the recording locally when no URL is found
    if (vcrUrl == null) {
      splash.setProgress(max, 0, count++, "Copying VCR File to local system");
      moveResource(VCR_PATH, null);
    }
    // Posted after the VCR copy, so a recording that cannot be copied is listed too.
    postUnresolvedResourcesDialog();
    splash.setProgress(max, 0, count++, "Starting Player");
  }

  /**
   * Move from the embedded JNLP to the equivalent local path. The classPath is optionally appended by this method.
   * 
   * @param name File that will be moved,
   * @param classPath Optional classPath to append
   */
  private void moveResource(String name, StringBuffer classPath) {
    try {
      URL resourceURL = UnpluggedBootstrap.class.getResource("/" + name);

      // A missing resource makes getResource return null. The resulting exception is caught below
      // and reported as unresolved rather than stopping startup.
      InputStream istr = new BufferedInputStream(resourceURL.openStream());
      File outputFile = new File(tempFolder, name);
      // Names with directories, such as "lib/a.jar", get their subfolders created under the
      // temporary folder.
      outputFile.getParentFile().mkdirs();
      if (Utility.isVerbose())
        System.err.println("moveResource: " + resourceURL);
      OutputStream ostr = new BufferedOutputStream(new FileOutputStream(outputFile));
      int read = 0;
      byte[] buffer = new byte[100000];

      while (read >= 0) {
        read = istr.read(buffer);
        if (read > 0)
          ostr.write(buffer, 0, read);
      }
      istr.close();
      ostr.close();

      // Paths are joined with File.pathSeparator, which is ";" on Windows and ":" elsewhere.
      if (classPath != null) {
        if (classPath.length() > 0)
          classPath.append(File.pathSeparator);
        classPath.append(outputFile.getPath());
      }

    } catch (Exception ex) {
      // Report missing file
      unresolvedResourcesList.add(new UnresolvedJar(name, "", ex.getMessage()));
    }
  }

  /**
   * Extract the top-level entries of an embedded native library jar into the temporary folder. The classPath is optionally appended by this
   * method.
   * 
   * @param name File that will be moved,
   * @param classPath Optional classPath to append
   */
  private void moveNativeResource(String name, StringBuffer classPath) {
    JarEntry entry = null;
    try {
      URL resourceURL = UnpluggedBootstrap.class.getResource("/" + name);

      InputStream istr = new BufferedInputStream(resourceURL.openStream());
      JarInputStream jIstr = new JarInputStream(istr);

      if (Utility.isVerbose())
        System.err.println("moveNativeResource: " + resourceURL);

      do {
        entry = jIstr.getNextJarEntry();

        // Only entries without sub-directories are extracted.
        if (entry != null && entry.getName().indexOf("/") < 0) {
          try {
            File outputFile = new File(tempFolder, entry.getName());
            if (Utility.isVerbose())
              System.err.println("     output: " + outputFile.getPath());

            OutputStream ostr = new BufferedOutputStream(new FileOutputStream(outputFile));
            int read = 0;
            byte[] buffer = new byte[100000];

            while (read >= 0) {
              // On a JarInputStream, read returns -1 at the end of the current entry, not at the
              // end of the jar.
              read = jIstr.read(buffer);
              if (read > 0)
                ostr.write(buffer, 0, read);
            }
            ostr.close();
            if (classPath != null) {
              if (classPath.length() > 0)
                classPath.append(File.pathSeparator);
              classPath.append(outputFile.getPath());
            }
          } catch (Exception ex) {
            // report this entry and continue with the rest of the jar
            unresolvedNativeResourcesList.add(new UnresolvedJar(name, entry.getName(), ex.getMessage()));
          }
        }
      } while (entry != null);

      jIstr.close();

    } catch (Exception ex) {
      // Report missing file
      if (entry == null)
        unresolvedNativeResourcesList.add(new UnresolvedJar(name, "", ex.getMessage()));
      else
        unresolvedNativeResourcesList.add(new UnresolvedJar(name, entry.getName(), ex.getMessage()));
    }
  }

  /**
   * Bootstrap main
   * 
   * @param args Arguments to the application
   */
  public static void main(String[] args) {
    new UnpluggedBootstrap();
  }

  static {
    // Both settings run in the static initializer, before main creates the splash, because they
    // only affect components created afterwards.
    System.setProperty("apple.laf.useScreenMenuBar", "true");

    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      // don't care
    }
  }

  /**
   * Thread for service a VM Process that protects a caller from running Deadlocks because the called program can fill up a stream buffer and deadlock.
   * This class copies the streams as they become available.
   */
  class MoveOutputStreams extends Thread {

    /** Original Input stream */
    private InputStream istr;

    /** Output stream */
    private PrintStream pipe;

    /**
     * Constructs a class for copying Streams from one to the other. The new thread is started with the start method. It terminates when istr reaches
     * its end or fails.
     * 
     * @param istr InputStream to Get data
     * @param pipe Receive Data to this PrintStream
     */
    public MoveOutputStreams(InputStream istr, PrintStream pipe) {
      this.istr = istr;
      this.pipe = pipe;
      // As a daemon thread, this copier never keeps the VM running on its own.
      setDaemon(true);
      setPriority(Thread.NORM_PRIORITY);
    }

    /**
     * Copy from a InputStream to a PrintStream.
     */
    @Override
    public void run() {
      int read = 0;

      byte[] buffer = new byte[1000];

      // A read error ends the copy the same way end of stream does.
      while (read >= 0) { /* Negative indicates End Of File */
        try {
          read = istr.read(buffer);
          if (read > 0)
            pipe.print(new String(buffer, 0, read));
        } catch (IOException ex) {
          ex.printStackTrace();
          read = -1;
        }
      }
    }
  }

  /**
   * Dialog holder for the Unresolved Dialog
   */
  class UnresolvedDialog extends JDialog {

    /** Close button */
    private JButton closeButton = new JButton("<html><i>Close Now</i>");

    /** Close label */
    private JLabel closeLabel = new JLabel();

    /** Close button panel */
    private JPanel closePanel = new JPanel(new BorderLayout());

    /** Text being displayed */
    private JTextPane display = new JTextPane();

    /** Header text */
    private JLabel header = new JLabel();

    /** Scrolling Text Panel */
    private JScrollPane scroller;

    /**
     * Constructs a dialog.
     * 
     * @param parent Parent to attach dialog
     */
    public UnresolvedDialog(JFrame parent) {
      super(parent, "Unresolved Resources", true);
      display.setContentType("text/html");
      display.setEditable(false);
      scroller = new JScrollPane(display, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(header, BorderLayout.NORTH);
      getContentPane().add(scroller, BorderLayout.CENTER);
      getContentPane().add(closePanel, BorderLayout.SOUTH);
      closePanel.add(closeButton, BorderLayout.EAST);
      closePanel.add(closeLabel, BorderLayout.WEST);
      header.setHorizontalAlignment(SwingConstants.CENTER);
      closeButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          setVisible(false);
        }
      });
      setSize(600, 550);
      Rectangle splashRect = parent.getBounds();
      Point location = splashRect.getLocation();
      // Centres the dialog over the splash. A 400x300 splash at (100,100) places the 600x550
      // dialog at (0,-25).
      location.x = location.x + (splashRect.width - this.getWidth()) / 2;
      location.y = location.y + (splashRect.height - this.getHeight()) / 2;
      this.setLocation(location);
    }

    /**
     * Override presentation method to setup scrolling text and timer.
     * 
     * @param visible True, make visible
     */
    @Override
    public void setVisible(boolean visible) {
      if (visible) {

        header.setText("<html><center><h3>The following resources cannot be found.<br>The recording may not be playable.</h3>");

        StringBuffer b = new StringBuffer();
        b.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\n");
        b.append("<html>\n");
        b.append("<head>Cannot Find Resources</head>\n");
        b.append("<body>\n");
        if (!unresolvedResourcesList.isEmpty()) {
          b.append("<h3>Stated Resources</h3>");
          for (int i = 0; i < unresolvedResourcesList.size(); i++)
            b.append(unresolvedResourcesList.get(i).getHtml());
        }
        if (!unresolvedNativeResourcesList.isEmpty()) {
          b.append("<h3>Native Libraries</h3>");
          for (int i = 0; i < unresolvedNativeResourcesList.size(); i++)
            b.append(unresolvedNativeResourcesList.get(i).getHtml());
        }
        b.append("</body>\n</html>\n");
        display.setText(b.toString());

        // Ticks every second starting immediately. It shows 15 down to 1 seconds, then hides the
        // dialog on the tick when secs reaches 0.
        Timer timer = new Timer("Unresolved Dialog Timer", true);
        timer.schedule(new TimerTask() {

          private int secs = UNRESOLVED_DISPLAY_TIME;

          @Override
          public void run() {
            if (secs > 0)
              closeLabel.setText("<html><center><i>This dialog will automatically close in " + secs + " seconds.</i></center><br>");
            else
              UnresolvedDialog.this.setVisible(false);
            secs--;
          }
        }, 0, 1000);
      }
      // The timer is scheduled before this call because showing a modal dialog blocks until it is
      // closed, so nothing placed after it would run while the dialog is up.
      super.setVisible(visible);
    }
  }

  /**
   * Record holder for an unresolved Jar and the offending entry.
   */
  class UnresolvedJar {

    /** Jar carrying the entry */
    String name;

    /** Jar's entry causing problems */
    String entry;

    /** Exception associated */
    String error;

    /**
     * Constructs a record.
     * 
     * @param name Jar name that cannot be resolved
     * @param entry Entry that could not be extracted
     * @param error Message of the associated exception
     */
    public UnresolvedJar(String name, String entry, String error) {
      this.name = name;
      this.entry = entry;
      this.error = error;
    }

    /**
     * Returns the entries to be placed in HTML.
     * 
     * @return HTML entry for display
     */
    public String getHtml() {
      StringBuffer str = new StringBuffer();
      str.append("<li>");
      str.append(name);
      str.append("<br>");

      // The entry line is shown only for native jars whose failing entry is known.
      if (entry != null && entry.length() > 0) {
        str.append(entry);
        str.append("<br>");
      }
      if (error != null && error.length() > 0) {
        str.append(error);
        str.append("</li>");
      }
      return (str.toString());
    }
  }
}
