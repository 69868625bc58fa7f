/*
 * Tests JNLPData's ways of getting a launch description and a recording. JNLP text can come from a
 * file, a stream, a path or an HTTP URL. A VCR recording can be given directly, inside a jar,
 * behind a redirect page or a launch page. The tests also cover MRF files, version archives staged
 * through CacheArchiveManager, copying a recording locally, adding the MRF app jar and cloning.
 * Helpers build JNLP text and VCR bytes in memory, and files go into a TemporaryFolder so each
 * test starts clean.
 */
package com.dormelio.jnlp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormelio.common.ProgressDialog;
import com.dormelio.mediastream.MRFile;
import com.dormelio.vcrfile.VCRFile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JNLPDataTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /** A JNLP with a jar, a native library, entities, a stray '&' and the given arguments. */
  static String jnlp(String... args) {
    // The title holds a bare "&", which is not well-formed XML, yet the JNLP must still load. The
    // jar and nativelib hrefs use entities, which the tests expect to come back decoded, and the
    // nativelib is listed among the jars as well.
    StringBuilder text = new StringBuilder("<?xml version=\"1.0\"?>\n<jnlp codebase=\"http://codebase.invalid/app\">\n"
        + "<information><title>Tom & Jerry</title></information>\n"
        + "<resources><jar href=\"player.jar?a=1&amp;b=2\"/><nativelib href=\"native&lt;x&gt;.jar\"/></resources>\n"
        + "<application-desc main-class=\"Player\">");
    for (String arg : args) {
      // Arguments are appended without escaping, so an argument that contains "&" adds another
      // bare ampersand to the text.
      text.append("<argument>").append(arg).append("</argument>");
    }
    return text.append("</application-desc></jnlp>\n").toString();
  }

  /** A VCR recording: the identifier, the version and enough data to pass the length check. */
  static byte[] vcr(String version) throws IOException {
    // Writes the identifier, then the version with writeUTF (a two-byte length followed by the
    // characters), then some data bytes, so VCRFile.factory can read the header and length checks
    // find data after it.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.write(new byte[] {'V', 'C', 'R', 0});
    out.writeUTF(version);
    out.write("recording data bytes".getBytes("US-ASCII"));
    return bytes.toByteArray();
  }

  private File write(String name, byte[] content) throws IOException {
    File file = new File(temp.getRoot(), name);
    Files.write(file.toPath(), content);
    return file;
  }

  private static List<String> jars(JNLPData data) {
    // Collects jarIterator into a list, so the contents and order can be compared through toString
    // or equals.
    List<String> jars = new ArrayList<String>();
    for (Iterator<String> iter = data.jarIterator(); iter.hasNext(); ) {
      jars.add(iter.next());
    }
    return jars;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    // Reads to the end of the stream and closes it, so the tests compare complete contents.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int b = in.read(); b >= 0; b = in.read()) {
      bytes.write(b);
    }
    in.close();
    return bytes.toByteArray();
  }

  @Test
  public void loadsJNLPFromFileStreamAndPath() throws Exception {
    // The first argument contains "&", and the VCR path is the argument after "-play", here
    // "recording-42".
    File file = write("app.jnlp", jnlp("Tom & Jerry", "-play", "recording-42").getBytes("UTF-8"));

    JNLPData fromFile = new JNLPData(file);
    assertEquals("[player.jar?a=1&b=2, native<x>.jar]", jars(fromFile).toString());
    assertEquals("Tom & Jerry", fromFile.getArgs()[0]);
    assertEquals("recording-42", fromFile.getVCRPath());

    // Here the first argument ends in ".vcr". The assertion below shows that this argument, and
    // not the one after "-play", becomes the VCR path.
    JNLPData fromStream = new JNLPData(new ByteArrayInputStream(jnlp("show.vcr", "-play", "x").getBytes("UTF-8")), "in", null);
    assertEquals(2, fromStream.jarCount());
    assertEquals("http://codebase.invalid/app", fromStream.getCodebase());
    assertEquals("an argument ending .vcr is the VCR path", "show.vcr", fromStream.getVCRPath());

    // Loading from a path string gives the same jars and codebase as loading from the File.
    JNLPData fromPath = new JNLPData(file.getPath(), null);
    assertEquals(jars(fromFile), jars(fromPath));
    assertEquals("http://codebase.invalid/app", fromPath.getCodebase());
    assertEquals("recording-42", fromPath.getVCRPath());
    // new File("target") is relative to the working directory, so the copy gets a relative path,
    // which must load the same jars.
    File relative = File.createTempFile("relative", ".jnlp", new File("target"));
    relative.deleteOnExit();
    Files.write(relative.toPath(), Files.readAllBytes(file.toPath()));
    assertEquals(jars(fromFile), jars(new JNLPData(relative.getPath(), null)));

    try {
      // Text with no markup is refused with an IOException whose message starts with "JNLP does
      // not contain XML".
      new JNLPData(new ByteArrayInputStream("plain text, no markup".getBytes("UTF-8")), null, null);
      fail("input that is not XML is refused");
    } catch (IOException expected) {
      assertTrue(expected.getMessage().startsWith("JNLP does not contain XML"));
    }
  }

  @Test
  public void opensRecordingsGivenInPlaceOfJNLP() throws Exception {
    File vcrFile = write("talk.vcr", vcr("7.2.1"));
    // A recording given in place of a JNLP, either as a path or as a File, is read as a VCR file
    // with the version from its header.
    assertEquals("7.2.1", new JNLPData(vcrFile.getPath(), null).getVCRFile().getVersion());
    assertEquals("7.2.1", new JNLPData(vcrFile).getVCRFile().getVersion());

    // A jar holding jnlp/jnlp and vcr.vcr gives a jar:file: URL ending in "!/vcr.vcr" as its VCR
    // path, and its stream returns the recording's exact bytes.
    File jar = new File(temp.getRoot(), "unplugged.jar");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
    zip.putNextEntry(new ZipEntry("jnlp/jnlp"));
    zip.write(jnlp().getBytes("UTF-8"));
    zip.putNextEntry(new ZipEntry("vcr.vcr"));
    zip.write(vcr("8.0"));
    zip.close();
    JNLPData unplugged = new JNLPData(jar.getPath(), null);
    assertEquals("8.0", unplugged.getVCRFile().getVersion());
    assertTrue(unplugged.getVCRPath().startsWith("jar:file:") && unplugged.getVCRPath().endsWith("!/vcr.vcr"));
    assertArrayEquals(vcr("8.0"), readAll(unplugged.getVCRStream()));

    File mrf = new File(temp.getRoot(), "talk.mrf");
    // A file holding just MRFile.FOURCC is enough to be recognised as MRF and to open an input
    // stream.
    Files.write(mrf.toPath(), MRFile.FOURCC);
    JNLPData mrfData = new JNLPData(mrf.getPath(), null);
    assertTrue(mrfData.isMRF());
    assertNotNull(mrfData.getMRFile().getInputStream());
  }

  @Test
  public void followsPlaybackLinksOverHttp() throws Exception {
    final byte[] recording = vcr("5.5");
    final List<String> queries = new ArrayList<String>();
    // Port 0 lets the system pick a free port, and base is built from the port actually bound. The
    // handler records every query string, which is null when there is none, and answers by path.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    final String base = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        queries.add(exchange.getRequestURI().getQuery());
        int code = 200;
        String type = "text/html";
        byte[] body;
        if (path.equals("/app.jnlp")) {
          type = "application/x-java-jnlp-file";
          body = jnlp("-play", "served").getBytes("UTF-8");
        } else if (path.equals("/rec.vcr")) {
          type = "application/octet-stream";
          body = recording;
        } else if (path.equals("/moved")) {
          // The 302 reply sets no Location header, only an HTML link, and the moved assertions
          // below expect JNLPData to reach rec.vcr through it.
          code = 302;
          body = ("<html>The document has moved <a href=\"" + base + "/rec.vcr\">here</a></html>").getBytes("UTF-8");
        } else if (path.equals("/launch")) {
          // The launch page names the JNLP only through a LaunchURL script variable.
          body = "<html><script>var LaunchURL = \"/app.jnlp\";</script></html>".getBytes("UTF-8");
        } else {
          code = 404;
          body = "gone".getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // Passing body.length sends a fixed Content-Length for each reply.
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
    try {
      assertEquals(2, new JNLPData(base + "/app.jnlp", null).jarCount());

      JNLPData direct = new JNLPData(base + "/rec.vcr", null);
      assertEquals(base + "/rec.vcr", direct.getVCRPath());
      assertArrayEquals(recording, readAll(direct.getVCRStream()));

      JNLPData moved = new JNLPData(base + "/moved", null);
      assertEquals(base + "/rec.vcr", moved.getVCRPath());
      assertArrayEquals(recording, readAll(moved.getVCRStream()));

      queries.clear();
      // The list is cleared just before, so the last recorded query belongs to the JNLP request
      // made from the launch page, and it must carry the psid from the launch URL.
      JNLPData launched = new JNLPData(base + "/launch?psid=42", null);
      assertEquals(2, launched.jarCount());
      assertEquals("served", launched.getVCRPath());
      assertEquals("the launch URL carries the psid argument", "psid=42", queries.get(queries.size() - 1));

      try {
        // A 404 reply is reported as an IOException whose message starts with the status code.
        new JNLPData(base + "/missing.jnlp", null);
        fail("an HTTP error is reported");
      } catch (IOException expected) {
        assertTrue(expected.getMessage().startsWith("404: "));
      }
    } finally {
      // Stopping the server in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }

  @Test
  public void opensVCRStreamFromFileOrUrlWithLengthChecked() throws Exception {
    File file = write("play.vcr", vcr("6.0"));
    // The argument after "-play" can be a plain path or a file URI, and both give the same bytes.
    JNLPData byPath = new JNLPData(new ByteArrayInputStream(jnlp("-play", file.getPath()).getBytes("UTF-8")), null, null);
    assertArrayEquals(vcr("6.0"), readAll(byPath.getVCRStream()));
    JNLPData byUrl = new JNLPData(new ByteArrayInputStream(jnlp("-play", file.toURI().toString()).getBytes("UTF-8")), null, null);
    assertArrayEquals(vcr("6.0"), readAll(byUrl.getVCRStream()));

    // Each refusal lists a file name, its content and the exact message that getVCRStream must
    // throw. An empty file and a short file without a full header are refused with different
    // messages.
    String[][] refusals = {{"empty.vcr", "", "VCR file is empty."}, {"short.vcr", "VCR short", "VCR file is invalid."}};
    for (String[] refusal : refusals) {
      File bad = write(refusal[0], refusal[1].getBytes("US-ASCII"));
      JNLPData data = new JNLPData(new ByteArrayInputStream(jnlp("-play", bad.getPath()).getBytes("UTF-8")), null, null);
      try {
        data.getVCRStream();
        fail(refusal[2]);
      } catch (Exception expected) {
        assertEquals(refusal[2], expected.getMessage());
      }
    }
  }

  private File archive(File folder, String version, boolean withMRFApp) throws IOException {
    // Builds the archive named <version>.zip that the cache looks up. It holds jnlp/jnlp and
    // player.jar, plus the MRF app jar only when withMRFApp is true.
    File file = new File(folder, version + ".zip");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
    zip.putNextEntry(new ZipEntry("jnlp/jnlp"));
    zip.write(jnlp("-play", "x").getBytes("UTF-8"));
    zip.putNextEntry(new ZipEntry("player.jar"));
    zip.write(new byte[] {1, 2});
    if (withMRFApp) {
      zip.putNextEntry(new ZipEntry(JNLPData.MRF_APP_JAR_NAME));
      zip.write(new byte[] {3});
    }
    zip.close();
    return file;
  }

  @Test
  public void needJNLPStagesTheVersionArchive() throws Exception {
    File cache = temp.newFolder("cache");
    File archive = archive(cache, "3.1", true);
    archive(cache, "3.2", false);
    // A path to a file rather than a folder is refused, with the path in the message.
    try {
      CacheArchiveManager.initializeCache(archive.getPath());
      fail("a path that is not a folder is refused");
    } catch (Exception expected) {
      assertTrue(expected.getMessage().contains(archive.getPath()));
    }
    CacheArchiveManager.initializeCache(cache.getPath());

    // The recording's version 3.1 matches 3.1.zip. The data has no jars until needJNLP(true)
    // stages that archive and loads the JNLP inside it.
    JNLPData data = new JNLPData(write("talk.vcr", vcr("3.1")).getPath(), null);
    assertEquals(0, data.jarCount());
    assertTrue(data.needJNLP(true));
    assertEquals("[player.jar?a=1&b=2, native<x>.jar]", jars(data).toString());
    File staged = new File(data.getCodebase().substring("file:///".length()));
    assertTrue(new File(staged, "player.jar").isFile());
    assertEquals(archive, data.getArchiveInfo().getArchiveFile());
    assertTrue(data.getArchiveInfo().includesMRFApp());

    // 3.3.zip has no jnlp/jnlp entry, so staging it fails with an IOException that mentions
    // "jnlp".
    ZipOutputStream noJNLP = new ZipOutputStream(new FileOutputStream(new File(cache, "3.3.zip")));
    noJNLP.putNextEntry(new ZipEntry("player.jar"));
    noJNLP.close();
    try {
      new JNLPData(write("broken.vcr", vcr("3.3")).getPath(), null).needJNLP(false);
      fail("an archive that cannot be staged is reported");
    } catch (IOException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("jnlp"));
    }

    CacheArchiveManager manager = new CacheArchiveManager();
    // No archive exists for 9.9, so getArchive returns null. 3.2.zip is found when the second
    // argument is false and refused when it is true, because that archive lacks the MRF app jar.
    assertNull(manager.getArchive(VCRFile.factory(new DataInputStream(new ByteArrayInputStream(vcr("9.9")))), false));
    VCRFile noMRFApp = VCRFile.factory(new DataInputStream(new ByteArrayInputStream(vcr("3.2"))));
    assertNotNull(manager.getArchive(noMRFApp, false));
    assertNull(manager.getArchive(noMRFApp, true));
  }

  @Test
  public void stagesVCRFileLocally() throws Exception {
    File file = write("remote.vcr", vcr("4.0"));
    JNLPData data = new JNLPData(new ByteArrayInputStream(jnlp("-play", file.toURI().toString()).getBytes("UTF-8")), null, null);
    data.stageVCRFile(new ProgressDialog(null, "Staging", null));
    assertTrue(data.isVCRStaged());
    assertTrue(data.getVCRPath().startsWith("file:///"));
    File staged = new File(data.getVCRPath().substring("file:///".length()));
    assertTrue(!staged.equals(file));
    assertArrayEquals(vcr("4.0"), Files.readAllBytes(staged.toPath()));
  }

  @Test
  public void setMRFAppJarRegeneratesJNLPAndCloneKeepsJars() throws Exception {
    JNLPData data = new JNLPData(new ByteArrayInputStream(jnlp("-play", "x").getBytes("UTF-8")), null, null);
    // After the call, the jars include MRF_APP_JAR_NAME, which raises the count from 2 to 3, and
    // the regenerated JNLP text names MRFApp.jar.
    data.setMRFAppJar("ignored");
    assertTrue(data.containsJar(JNLPData.MRF_APP_JAR_NAME));
    assertTrue(new String(readAll(data.getByteStream()), "UTF-8").contains("href=\"MRFApp.jar\""));
    // The clone keeps the same jar list, and a clone of data loaded from a recording keeps its VCR
    // file and version.
    JNLPData copy = (JNLPData) data.clone();
    assertEquals(jars(data), jars(copy));
    assertEquals(3, copy.jarCount());
    JNLPData recording = new JNLPData(write("copied.vcr", vcr("2.0")).getPath(), null);
    assertEquals("2.0", ((JNLPData) recording.clone()).getVCRFile().getVersion());
  }
}
