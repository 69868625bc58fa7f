package com.dormelio.common;

import com.dormelio.registrarui.RegistrarUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Miscellaneous utility functions.
 */
public class Utility {
  //............................................................................... Global Variables
  private static final String ILLEGAL_CHARACTERS = "/\\:*?\"<>|+";
  /**
   * Index-aligned with ILLEGAL_CHARACTERS, so both strings must stay the same length. '/', '|' and
   * '+' map to '_' and the rest map to '-'.
   */
  private static final String ILLEGAL_REPLACEMENT = "_-------__";
  /**
   * MediaTracker needs a component. This empty one is never shown and also serves as the lock for
   * sID.
   */
  private static final Component sComponent = new Component() { };
  private static final MediaTracker sTracker = new MediaTracker(sComponent);
  private static int sID = 0;

  private static SimpleDateFormat formatter = null;

  private static boolean SkipSaveImage = false;
  private static File TempFolder = null;

  private static boolean Verbose = false;
  private static boolean VerboseUnknown = true;

  //........................................................................................ Methods
  /**
   * This is a static class.
   */
  private Utility() {
  }

  public static String decodeTime(long time) {
    String timeString = "";

    // Milliseconds are padded to three digits, so 5 ms prints as ".005".
    String milliseconds = String.format(Locale.US, "%03d", time % 1000);
    Date date = new Date(time);

    if (formatter == null) {
      formatter = new SimpleDateFormat("yyyy MMM dd HH:mm:ss", Locale.US);
    }

    // SimpleDateFormat is not thread-safe, so each use holds its lock. The zone is reset on every
    // call to follow changes to the default.
    synchronized (formatter) {
      formatter.setTimeZone(TimeZone.getDefault());
      timeString = formatter.format(date);
    }

    return (timeString + "." + milliseconds);
  }

  public static String escapeRTF(String text) {

    if (text == null || text.length() == 0) {
      return (text);
    }

    // Capacity leaves 20% room for the longer escapes.
    StringBuffer msg = new StringBuffer(text.length() + (text.length() / 5));
    char c;

    for (int i = 0; i < text.length(); i++) {
      c = text.charAt(i);
      switch (c) {
        case '\n':
          // Newlines become RTF paragraph breaks. Carriage returns are dropped, so CRLF yields a
          // single break.
          msg.append(" \\par ");
          break;

        case '\r':
          break;

        case '\t':
          msg.append(" \\tab ");
          break;

        case '\\':
          msg.append("\\\\");
          break;

        case '{':
          msg.append("\\{");
          break;

        case '}':
          msg.append("\\}");
          break;

        // TODO: Add code for sections of code that have to stay unicode

        default:
          if (c > 143) { // hex 0x8F
            msg.append("\\u" + (int) c);
            msg.append(" ");
          }
          else {
            msg.append(c);
          }
          break;
      }
    }

    return (msg.toString());
  }

  /**
   * Scan string for backspace characters and perform removal of characters as needed.
   *
   * @param textString  The string to edit
   * @return            The edited text
   */
  public static String editCaptionText(String textString) {
    StringBuffer text = new StringBuffer(textString);

    // Each backspace removes itself and the character before it, and one at the start just
    // vanishes. Example: "ab\bc" gives "ac" and "\b\bx" gives "x".
    int i = text.indexOf("\b");

    while ((i < text.length()) && (i >= 0)) {
      if (i > 0) {
        text.delete(i - 1, i + 1);
      }
      else {
        if (i == 0) {
          text.deleteCharAt(0);
        }
      }

      i = text.indexOf("\b");
    }

    return (text.toString());
  }

  /**
   * Find the first parent frame of the input component.
   *
   * @param  comp  The component to start from
   * @return       The first parent frame found
   */
  public static Frame findFrame(JComponent comp) {
    // Throws on null input. Returns null when the walk reaches a parent that is neither a Frame
    // nor a JComponent.
    if (comp == null) {
      throw (new RuntimeException("FindFrame: supplied component has no parent."));
    }

    if (comp.getParent() instanceof Frame) {
      return ((Frame) comp.getParent());
    }
    else {
      if (comp.getParent() instanceof JComponent) {
        return (findFrame((JComponent) comp.getParent()));
      }
      else {
        return (null);
      }
    }
  }

  /**
   * Find the first parent JFrame of the input component.
   *
   * @param  comp  The component to search
   * @return       null or the first matching JFrame
   */
  public static JFrame findJFrame(JComponent comp) {
    if (comp == null) {
      throw (new RuntimeException("FindFrame: supplied component has no parent."));
    }

    if (comp.getParent() instanceof JFrame) {
      return ((JFrame) comp.getParent());
    }
    else {
      if (comp.getParent() instanceof JComponent) {
        return (findJFrame((JComponent) comp.getParent()));
      }
      else {
        return (null);
      }
    }
  }

  /**
   * Find the first parent JDialog of the input component.
   *
   * @param  comp  The component to search
   * @return       null or the first matching JDialog
   */
  public static JDialog findJDialog(JComponent comp) {
    if (comp == null) {
      throw (new RuntimeException("FindFrame: supplied component has no parent."));
    }

    if (comp.getParent() instanceof JDialog) {
      return ((JDialog) comp.getParent());
    }
    else {
      if (comp.getParent() instanceof JComponent) {
        return (findJDialog((JComponent) comp.getParent()));
      }
      else {
        return (null);
      }
    }
  }

  public static void healEnvironmentBugs() {
  }

  /**
   * Determine if verbose logging was turned on by the "verbose" system property.
   *
   * @return    true or false
   */
  public static boolean isVerbose() {
    if (VerboseUnknown) {
      VerboseUnknown = false;

      // Only the property's presence matters, so "-Dverbose=false" still enables it. The result is
      // cached after the first call.
      String verb = System.getProperty("verbose", null);
      Verbose = (verb != null);
    }

    return (Verbose);
  }

  /**
   * Normalize a series of components to all be the same size (the largest preferred width of all of them).
   *
   * @param components The components to normalize
   */
  public static void normalizeWidths(JComponent[] components) {
    int i;
    int width = 0;

    // When a component's preferred width beats the running maximum, its explicit preferred size is
    // cleared and recomputed. The maximum then takes that recomputed width.
    for (i = 0; i < components.length; i++) {
      if (components[i].getPreferredSize().width > width) {
        components[i].setPreferredSize(null);
        width = components[i].getPreferredSize().width;
      }
    }

    for (i = 0; i < components.length; i++) {
      // Every component gets that width, keeps its own preferred height, and is resized to match.
      components[i].setPreferredSize(new Dimension(width, components[i].getPreferredSize().height));
      components[i].setSize(components[i].getPreferredSize());
    }
  }

  /** Print the system properties in alphabetical order. */
  public static void printSystemProperties() {
    printSystemProperties("");
  }

  /** Print the system properties in alphabetical order. */
  public static void printSystemProperties(String title) {
    System.out.println(title);

    String where = "getting properties";

    try {
      // Get the system properties.

      Properties sys = System.getProperties();

      where = "printing properties";
      printProperties("System", sys);
    }
    catch (Throwable t) {
      System.out.println("Exception while: " + where);
      t.printStackTrace();
    }
  }

  /** Print the supplied properties ordered by key. */
  public static void printProperties(String title, Properties properties) {
    System.out.println("Properties - " + title);

    Enumeration<Object> namesEnumeration = properties.keys();
    // TreeMap orders the keys so the output is alphabetical.
    Map<String, String> propertyMap = new TreeMap<String, String>();
    String key;
    String value;

    while (namesEnumeration.hasMoreElements()) {
      key = (String) namesEnumeration.nextElement();
      value = properties.getProperty(key);
      propertyMap.put(key, value);
    }

    // Print the properties sorted by name.

    Iterator<String> it = propertyMap.keySet().iterator();

    while (it.hasNext()) {
      key = it.next();
      System.out.println(" " + key + "=\"" + propertyMap.get(key) + "\"");
    }

    System.out.println();
  }

  /**
   * Test if the application is fully revalidated: checks the license and then the registration.
   *
   * @param  frame              The frame to parent any dialogs to
   * @param  signature          signature built in to the application
   * @param  applicationName    The application name
   * @param  applicationVersion The application version
   * @return                    true or false
   */
  public static boolean revalidate(JFrame frame, String signature, String applicationName, String applicationVersion) {
    // The license is checked first with the expiring-soon notice on. The registration result is
    // ignored, so true means only that the license passed.
    boolean isRevalidated = RegistrarUI.checkLicense(frame, signature, applicationName, applicationVersion, true);

    if (!isRevalidated) {
      return (false);
    }

    RegistrarUI.checkRegistration(frame, signature, applicationName, applicationVersion, false);

    return (true);
  }

  /**
   * Debug helper that writes the pixel data out as a PNG image in a temporary folder.
   *
   * @param width  The width
   * @param height The height
   * @param pixels The pixel data
   * @param tag    The debug tag text string
   */
  public static void saveImage(int width, int height, int pixels[], String tag) {
    if (SkipSaveImage) {
      return;
    }

    try {
      if (TempFolder == null) {
        // A temp file is created to obtain a unique name, then replaced by a directory of that
        // name. This happens once per run.
        TempFolder = File.createTempFile("PV2ImageTemp", ".folder");
        TempFolder.delete();
        TempFolder.mkdir();
      }

      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      // pixels is row-major with stride width and needs at least width*height entries. The RGB
      // image type drops alpha, and a repeated tag overwrites the earlier file.
      image.setRGB(0, 0, width, height, pixels, 0, width);

      File file = new File(TempFolder, tag + ".png");
      ImageIO.write(image, "png", file);
    }
    catch (IOException ex) {
      ex.printStackTrace();
      // After the first I/O failure, all later saves are skipped.
      SkipSaveImage = true;
    }
  }

  /**
   * Return a path name canonicalized. Rather than changing the case to upper or lower case this just maps offending characters
   * to a safe representation. The folder delimiter is also replaced.
   *
   * @param  nameTry The name to canoncialize
   * @return         The canonicalized name
   */
  public static String canoncializePathName(String nameTry) {
    StringBuffer pathName = new StringBuffer();

    for (int i = 0; i < nameTry.length(); i++) {
      char c = nameTry.charAt(i);
      int indexReplace = ILLEGAL_CHARACTERS.indexOf(c);

      if (indexReplace >= 0) {
        // Output length always equals input length. Example: "a/b:c" becomes "a_b-c".
        c = ILLEGAL_REPLACEMENT.charAt(indexReplace);
      }

      pathName.append(c);
    }

    return (pathName.toString());
  }

  /**
   * Tests for the 8-bit-per-character convention common to ASCII and ANSI character sets.
   *
   * @param  nameTry The char sequence to test for 8-bitness.
   * @return         <tt>true</tt> iff each character in the sequence is within the range 0-255.
   */
  public static boolean is8Bit(String nameTry) {
    // null is not 8-bit. An empty string is.
    if (nameTry == null) {
      return (false);
    }

    for (int i = 0; i < nameTry.length(); i++) {
      if (nameTry.charAt(i) > 255) {
        return (false);
      }
    }

    return (true);
  }

  /**
   * Test if the application has a valid license.
   *
   * @param  frame              The frame to parent any dialogs to
   * @param  signature          signature built in to the application
   * @param  applicationName    The application name
   * @param  applicationVersion The application version
   * @param  expiringSoon       If <CODE>true</CODE> show an informational message to the user if the check expires soon.
   * @return                    true or false
   */
  public static boolean checkLicense(Frame frame, String signature, String applicationName, String applicationVersion, boolean expiringSoon) {
    return (RegistrarUI.checkLicense(frame, signature, applicationName, applicationVersion, expiringSoon));
  }

  /**
   * Test if the application has a valid registration.
   *
   * @param  frame              The frame to parent the dialog to
   * @param  signature          signature built in to the application
   * @param  applicationName    The application name
   * @param  applicationVersion The application version
   * @param  mandatory          True to require a valid registration, otherwise false
   * @param  spawnButton        Optional button passed on to the registration check, may be null.
   * @return                    true or false
   */
  public static boolean checkRegistration(Frame frame, String signature, String applicationName, String applicationVersion, boolean mandatory, JButton spawnButton) {
    Component[] comps = null;

    if (spawnButton != null) {
      // The registration check takes a component array, which stays null when no button is given.
      comps = new Component[] { spawnButton };
    }

    return (RegistrarUI.checkRegistration(frame, signature, applicationName, applicationVersion, mandatory, comps));
  }

  /**
   * Display the license edit dialog.
   *
   * @param  frame              The frame to parent the dialog to
   * @param  signature          signature built in to the application
   * @param  applicationName    The application name
   * @param  applicationVersion The application version
   * @return                    true or false
   */
  public static boolean showLicenseDialog(JFrame frame, String signature, String applicationName, String applicationVersion) {
    return (RegistrarUI.editLicense(frame, signature, applicationName, applicationVersion));
  }

  /**
   * Display the registration edit dialog.
   *
   * @param  frame              The frame to parent the dialog to
   * @param  signature          signature built in to the application
   * @param  applicationName    The application name
   * @param  applicationVersion The application version
   * @return                    true or false
   */
  public static boolean showRegisterDialog(JFrame frame, String signature, String applicationName, String applicationVersion) {
    return (RegistrarUI.editRegistration(frame, signature, applicationName, applicationVersion));
  }

  /**
   * Return if the input product key is a trial key.
   *
   * @param signature The product key to test
   * @return          true if it is a trial key
   */
  public static boolean isTrialLicense(String signature) {
    return (RegistrarUI.isTrialLicense(signature));
  }

  public static String stringToXML(StringBuffer inString) {
    return (stringToXML(inString.toString()));
  }

  public static String stringToXML(String inString) {
    // 10% headroom for entity expansion.
    StringBuffer outString = new StringBuffer((int) (inString.length() * 1.1)); // A bit of fudge for doing substitution

    for (int i = 0; i < inString.length(); i++) {
      char c = inString.charAt(i);

      switch (c) {
        case '"':
          outString.append("&quot;");
          break;

        case '&':
          outString.append("&amp;");
          break;

        case '\'':
          outString.append("&apos;");
          break;

        case '<':
          outString.append("&lt;");
          break;

        case '>':
          outString.append("&gt;");
          break;

        default:
          // Example: 'é' (233) becomes "&#233;".
          if (c >= 128) { // Non-ASCII becomes a numeric character reference
            outString.append("&#");
            outString.append(Integer.toString(c) + ";");
            break;
          }

          outString.append(c);
          break;
      }
    }

    return (outString.substring(0));
  }

  public static String timeFormat(long milliseconds) {
    return (timeFormat((int) milliseconds));
  }

  public static String timeFormat(int milliseconds) {
    String milli = (milliseconds % 1000) + "";
    // Example: 3723004 ms gives "1:02:03" and 65000 ms gives "01:05". Hours are dropped when zero
    // and are never padded.
    String hours = (milliseconds / (60 * 60 * 1000)) + "";
    String minutes = ((milliseconds / (60 * 1000)) % 60) + "";

    if (minutes.length() == 1) {
      minutes = "0" + minutes;
    }

    String seconds = ((milliseconds / 1000) % 60) + "";

    if (seconds.length() == 1) {
      seconds = "0" + seconds;
    }

    if (hours.equals("0")) {
      return (minutes + ":" + seconds);
    }

    return (hours + ":" + minutes + ":" + seconds);
  }

  public static Component wrapMessage(String message) {
    JTextArea ta = new JTextArea() {
      // Size to the unwrapped text first, then turn on word wrapping
      @Override
      public void setText(String string) {
        // Sizing to the unwrapped preferred width first and then enabling word wrap makes the
        // preferred height follow that width.
        super.setText(string);
        setLineWrap(false);
        setWrapStyleWord(false);
        setSize(getPreferredSize().width, Integer.MAX_VALUE);
        setLineWrap(true);
        setWrapStyleWord(true);
      }
    };

    ta.setEditable(false);
    ta.setOpaque(false);
    ta.setBackground(UIManager.getColor("Label.background"));
    ta.setFont(UIManager.getFont("Label.font"));
    ta.setText(message);

    // On Mac OS X, or for messages of 60 characters or more, the width is fixed at 375 so the text
    // wraps.
    if (System.getProperty("os.name").equals("Mac OS X") || (message.length() >= 60)) {
      ta.setSize(375, Integer.MAX_VALUE);
    }

    return (ta);
  }

  /**
   * Open up a native file manager showing the given file.
   *
   * @param file        The file to reveal.
   * @return            true if the file was opened. False if this platform doesn't support this operation or if some error
   *         occurred.
   */
  public static boolean revealInFileManager(File file) {
    File fo = file;

    // A plain file is revealed by opening its parent directory.
    if (!file.isDirectory()) {
      fo = file.getAbsoluteFile().getParentFile();
    }

    String[] cmd = null;
    String osname = System.getProperty("os.name");
    if (osname.startsWith("Windows")) {
      cmd = new String[5];
      cmd[0] = "cmd.exe";
      cmd[1] = "/c";
      cmd[2] = "start";
      // The empty quoted argument fills start's window-title slot, so the path is not taken as the
      // title.
      cmd[3] = "\"\"";
      cmd[4] = fo.getAbsolutePath();
    } else if (osname.equals("Mac OS X")) {
      cmd = new String[2];
      cmd[0] = "open";
      cmd[1] = fo.getAbsolutePath();
    } else if (System.getenv("GNOME_DESKTOP_SESSION_ID") != null) {
      cmd = new String[2];
      cmd[0] = "gnome-open";
      cmd[1] = fo.getAbsolutePath();
    } else if ("true".equalsIgnoreCase(System.getenv("KDE_FULL_SESSION"))) {
      cmd = new String[3];
      cmd[0] = "kfmclient";
      cmd[1] = "exec";
      cmd[2] = fo.getAbsolutePath();
    } else {
      return false;
    }

    try {
      // true only means the command was launched, not that a window opened.
      Runtime.getRuntime().exec(cmd);
      return true;
    } catch (IOException ex) {
      return false;
    }
  }

  /**
   * Return the set of invalid characters, if any, in the given string.
   *
   * @param fileName    The string to check.
   * @return            The array of invalid characters, or null if the string is clean.
   */
  public static Character[] getIllegalFileNameCharacters(String fileName) {
    ArrayList<Character> list = new ArrayList<Character>();

    for (int i = 0; i < fileName.length(); ++i) {
      char ch = fileName.charAt(i);

      if (ILLEGAL_CHARACTERS.indexOf(ch) != -1) {
        list.add(ch);
      }
    }

    // Duplicates are kept in input order. Input with no illegal characters gives null, not an
    // empty array.
    return list.size() != 0 ? list.toArray(new Character[0]) : null;
  }

  /**
   * Wait up to two seconds for an image to load.
   *
   * @param image The image to wait for.
   * @return      true if image successfully loaded else false (timeout or image could not be loaded).
   */
  public static boolean waitForImage(Image image) {
    int id;
    synchronized (sComponent) {
      // The shared tracker needs a distinct ID per call so concurrent waits don't wait on each
      // other's images.
      id = sID++;
    }
    sTracker.addImage(image, id);
    try {
      // Waits at most 2000 ms. An interrupt returns false.
      sTracker.waitForID(id, 2 * 1000);
    } catch (InterruptedException ie) {
      sTracker.removeImage(image, id);
      return false;
    }
    // Only a complete load counts: a timeout leaves the image loading, not in error.
    boolean loaded = (sTracker.statusID(id, false) & MediaTracker.COMPLETE) != 0;
    // The shared tracker lets go of the image, so it does not keep every image waited for.
    sTracker.removeImage(image, id);
    return loaded;
  }
}
