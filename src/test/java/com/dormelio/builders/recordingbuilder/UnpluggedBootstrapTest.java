/*
 * Starts UnpluggedBootstrap in a child JVM against a recording folder built in a temporary
 * directory and checks what TestPlayer prints once the bootstrap has launched it. The folder holds
 * an embedded JNLP, a VCR file and a player jar, and it is put on the child's class path. The
 * child's standard output and error both go to one file, which is read only after the process has
 * ended. The tests cover choosing between j2se entries, a java.version with no dot in it, and a
 * JNLP that names a jar that cannot be found.
 */
package com.dormelio.builders.recordingbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnpluggedBootstrapTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /** Builds a recording folder whose JNLP names the extra resources too. */
  private File recording(String extraResources) throws Exception {
    File folder = temp.newFolder();
    new File(folder, "jnlp").mkdir();
    // The 1.3.0* j2se entry carries vm args and a nested property that must not reach the player,
    // while the 1.5+ entry's vm arg must. The tests tell them apart through the test.vmarg and
    // test.unmatched lines.
    String jnlp = "<?xml version=\"1.0\"?>\n<jnlp spec=\"1.0+\">\n<information><title>Test</title></information>\n<resources>\n"
        + "<j2se version=\"1.3.0*\" java-vm-args=\"-Dtest.vmarg=unmatched\">"
        + "<resources><property name=\"test.unmatched\" value=\"leaked\"/></resources></j2se>\n"
        + "<j2se version=\"1.5+\" java-vm-args=\"-Dtest.vmarg=matched\"/>\n"
        + "<property name=\"test.greeting\" value=\"hello\"/>\n<jar href=\"player.jar\"/>" + extraResources + "\n</resources>\n"
        + "<application-desc main-class=\"" + TestPlayer.class.getName() + "\">"
        + "<argument>-play</argument><argument>placeholder.vcr</argument></application-desc>\n</jnlp>\n";
    // The JNLP is stored under jnlp/jnlp inside the folder, and the folder itself is on the
    // child's class path.
    Files.write(new File(folder, "jnlp/jnlp").toPath(), jnlp.getBytes("UTF-8"));
    // A small VCR recording sits beside the JNLP, and the test expects the player's second
    // argument to be this file's URL in place of placeholder.vcr.
    Files.write(new File(folder, "vcr.vcr").toPath(), "VCR\0\0\0031.0 recording data".getBytes("US-ASCII"));

    // Copies TestPlayer's class file byte by byte from the test class path into player.jar, so the
    // jar that the JNLP names really holds the main class it declares.
    String classFile = TestPlayer.class.getName().replace('.', '/') + ".class";
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, "player.jar")));
    jar.putNextEntry(new ZipEntry(classFile));
    InputStream in = TestPlayer.class.getResourceAsStream("/" + classFile);
    for (int b = in.read(); b >= 0; b = in.read()) {
      jar.write(b);
    }
    in.close();
    jar.close();
    return folder;
  }

  private static String location(Class<?> type) throws Exception {
    // Gives the jar or folder that the class was loaded from. Going through toURI turns escaped
    // characters, such as %20, back into a plain file path.
    return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  /** Starts the bootstrap as a JRE whose java.version is a bare feature release does. */
  public static class FeatureReleaseJRE {
    public static void main(String[] args) {
      // Overrides java.version in the child before the bootstrap reads it, so the bootstrap sees a
      // bare feature release number such as 17.
      System.setProperty("java.version", "17");
      UnpluggedBootstrap.main(args);
    }
  }

  /** Runs main in a child JVM with the recording folder on its class path; returns its output. */
  private static String bootstrap(File folder, Class<?> main) throws Exception {
    // The class path holds the bootstrap classes, the JDOM library, the test classes (which
    // include TestPlayer and FeatureReleaseJRE) and the recording folder.
    String classPath = location(UnpluggedBootstrap.class) + File.pathSeparator + location(org.jdom.Element.class) + File.pathSeparator
        + location(UnpluggedBootstrapTest.class) + File.pathSeparator + folder.getPath();
    ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dverbose", "-cp", classPath,
        main.getName());
    File output = new File(folder, "output.txt");
    // Merging standard error into the output file means any exception trace lands in the text that
    // the tests search.
    Process process = builder.redirectErrorStream(true).redirectOutput(output).start();
    // The child gets at most 60 seconds. destroyForcibly runs in every case, so a hung child
    // cannot outlive the test, and it has no effect on a process that has already ended.
    boolean ended = process.waitFor(60, TimeUnit.SECONDS);
    process.destroyForcibly();
    String text = new String(Files.readAllBytes(output.toPath()), "UTF-8");
    // This assertion comes after the output is read, so a timeout failure still shows what the
    // child printed.
    assertTrue("the bootstrap ends: " + text, ended);
    return text;
  }

  @Test
  public void startsThePlayerFromTheEmbeddedJNLP() throws Exception {
    File folder = recording("");
    String output = bootstrap(folder, UnpluggedBootstrap.class);
    assertTrue(output, output.contains("TestPlayer: test.greeting=hello"));
    assertTrue(output, output.contains("TestPlayer: test.vmarg=matched"));
    // test.unmatched is printed as null because the property nested in the unmatched j2se entry is
    // never set.
    assertTrue("a j2se this JRE does not satisfy keeps its children out", output.contains("TestPlayer: test.unmatched=null"));
    assertTrue(output, output.contains("TestPlayer: arg 0: -play\n"));
    // Each expected argument line ends with "\n", so the argument must match exactly and not just
    // begin with this URL.
    String vcrUrl = new File(folder, "vcr.vcr").toURI().toURL().toExternalForm();
    assertTrue(output, output.contains("TestPlayer: arg 1: " + vcrUrl + "\n"));

    // The lazy group captures the path between "tempFolder: " and ", majorVersion" in the
    // bootstrap's diagnostic line. The next assertion requires that folder to be gone once the
    // child has ended.
    Matcher tempFolder = Pattern.compile("tempFolder: (.+?), majorVersion").matcher(output);
    assertTrue(output, tempFolder.find());
    assertFalse("the temp folder is deleted", new File(tempFolder.group(1)).exists());
  }

  @Test
  public void startsOnAJREVersionWithoutADot() throws Exception {
    // The "version: 17" text shows that the child saw the overridden value. The matched vm arg
    // shows that the 1.5+ entry was still chosen for it.
    String output = bootstrap(recording(""), FeatureReleaseJRE.class);
    assertTrue(output, output.contains("version: 17, tempFolder"));
    assertTrue(output, output.contains("TestPlayer: test.vmarg=matched"));
  }

  @Test
  public void listsUnresolvedResourcesThenStartsThePlayer() throws Exception {
    long start = System.currentTimeMillis();
    String output = bootstrap(recording("<jar href=\"missing.jar\"/>"), UnpluggedBootstrap.class);
    assertTrue(output, output.contains("TestPlayer: test.greeting=hello"));
    // The missing jar brings up a dialog. The test measures the child's full run and expects at
    // least 15000 ms, meaning the dialog stayed open until it closed itself.
    assertTrue("the Unresolved Resources dialog stays up until it closes itself",
        System.currentTimeMillis() - start >= 15000);
    // An indexOf of -1 means the merged output contains no exception text at all.
    assertEquals(-1, output.indexOf("Exception"));
  }
}
