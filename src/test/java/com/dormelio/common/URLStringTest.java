/*
 * Checks that URLString splits a URL into protocol, host, port and path, that it refuses malformed
 * input with specific messages, and that it can be built from parts and formatted back into a
 * string.
 */
package com.dormelio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.MalformedURLException;

import org.junit.Test;

public class URLStringTest {
  private static String parts(String url) throws MalformedURLException {
    // Joins the four parsed parts with "|" so that one string comparison covers all of them. A
    // missing port shows as -1 and a missing path as null.
    URLString parsed = new URLString(url);
    return parsed.getProtocol() + "|" + parsed.getHost() + "|" + parsed.getPort() + "|" + parsed.getPath();
  }

  @Test
  public void parsesTheFourForms() throws MalformedURLException {
    // The protocol comes back in lower case even when the input is written in upper case.
    assertEquals("http|host|-1|null", parts("HTTP://host"));
    assertEquals("http|host|-1|/a/b", parts("http://host/a/b"));
    assertEquals("http|host|8080|null", parts("http://host:8080"));
    assertEquals("ftp|host|21|/dir/f", parts("ftp://host:21/dir/f"));
    assertEquals("a colon after the first slash is part of the path", "http|host|-1|/a:b", parts("http://host/a:b"));
  }

  @Test
  public void refusesMalformedInput() {
    // Each case pairs an input that must be refused with a fragment its MalformedURLException
    // message has to contain. For example, port 70000 is reported as out of range and a
    // non-numeric port as a parse exception.
    String[][] cases = {
        {"host/path", "No protocol"},
        {"http://:80/p", "Empty host"},
        {"http://host:/p", "Empty port"},
        {"http://host:70000", "out of range"},
        {"http://host:abc", "Exception while parsing"},
    };
    for (String[] c : cases) {
      try {
        new URLString(c[0]);
        fail(c[0]);
      } catch (MalformedURLException expected) {
        assertTrue(expected.getMessage(), expected.getMessage().contains(c[1]));
      }
    }
  }

  @Test
  public void setsPathAndFormatsBack() throws MalformedURLException {
    // A path given without a leading slash gains one in getPath, while getName returns it without
    // that slash. toString leaves out the port when it is -1.
    URLString url = new URLString("ftp", "h", -1, "dir/file.txt");
    assertEquals("/dir/file.txt", url.getPath());
    assertEquals("dir/file.txt", url.getName());
    assertEquals("ftp://h/dir/file.txt", url.toString());
    // An empty path leaves no name, so getName returns null.
    url.setPath("");
    assertNull(url.getName());
    // A URL that has both a port and a path is formatted back exactly as it was given.
    assertEquals("http://host:8080/p", new URLString("http://host:8080/p").toString());
  }
}
