package com.dormelio.common;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class to hold a URL string in parsed form.
 * Similar to the java.net.URL class.
 */

//===========================================================Class
public class URLString {

  //=======================================================Fields
  String   proto = "http";
  /**
   * The no-arg constructor keeps these defaults. A port of -1 means none.
   */
  String   host  = "localhost";
  int      port  = -1;
  String   path  = null;

  //=====================================================Constructor
  public URLString() {
    super();
  }

  /**
   * Parse an input string and break it down into protocol, host, port
   * and path components.
   *
   * @param    urlString  Input URL string in format: protocol://host:port/path
   */
  public URLString(String urlString) throws MalformedURLException {
    try {
      String   tmpProto = null;
      String   tmpHost  = null;
      String   tmpPort  = null;
      String   tmpPath  = null;

      int      separator;
      int      colon;
      int      slash;

      // A protocol is required. Searching for "://" first means a colon inside the protocol is
      // never taken as the port separator.
      if ((separator = urlString.indexOf("://")) < 0) {
        throw new MalformedURLException("No protocol specified in URL '" +
                                         urlString + "'");
      }

      tmpProto = urlString.substring(0, separator).toLowerCase();
      separator += 3;             // Skip past the "://" token.
      colon = urlString.indexOf(':',separator);
      slash = urlString.indexOf('/',separator);

      if (colon < 0 && slash < 0) {
        // Just host
        tmpHost  = urlString.substring(separator).trim();
      } else if (colon < 0) {

        // Host and path
        tmpHost  = urlString.substring(separator,slash).trim();
        // Paths parsed here keep their leading slash and are stored without passing through
        // setPath.
        tmpPath  = urlString.substring(slash).trim();

      } else if (slash < 0) {

        // Host colon and port
        tmpHost  = urlString.substring(separator,colon).trim();
        tmpPort  = urlString.substring(colon + 1).trim(); // no path

      } else if (slash < colon) {

        // Host and path
        tmpHost  = urlString.substring(separator,slash).trim();
        tmpPath  = urlString.substring(slash).trim();

      } else {

        // Host Colon Port and Path
        tmpHost  = urlString.substring(separator,colon).trim();
        tmpPort  = urlString.substring(colon + 1,slash).trim();
        tmpPath  = urlString.substring(slash).trim();

      }

      // Integrity checks
      if (tmpHost.equals("") && !tmpProto.equals("file")) {
        throw new MalformedURLException("Empty host name not allowed '" +
                                        urlString + "'");
      }

      if ((tmpPort != null) && tmpPort.equals("") && !tmpProto.equals("file")) {
        throw new MalformedURLException("Empty port specification not allowed '" +
                                        urlString + "'");
      }

      // Parse and range-check the port
      if (tmpPort != null) {
        // A non-numeric port throws NumberFormatException, which the generic catch below reports
        // as MalformedURLException.
        port = Integer.parseInt(tmpPort);
        if ((port < 1) || (port > 65535)) {
          throw new MalformedURLException("Port '" + port + "' out of range 1-65535");
        }
      }

      host  = tmpHost;
      proto = tmpProto;
      path  = tmpPath;

    } catch (MalformedURLException ex) {
      // Rethrown unchanged so the specific messages above are not wrapped a second time.
      throw ex;

    } catch (Exception ex) {
      // Any other failure, including a null input string, surfaces as MalformedURLException
      // carrying the original exception text.
      throw new MalformedURLException("Exception while parsing URL '" +
                                      urlString + "'\n" +
                                      "  " + ex.toString());
    }

  }

  /**
   * Simply copy a URL object into its components.
   *
   * @param    url  Input URL
   */
  public URLString(URL url) {
    setProtocol(url.getProtocol());
    setHost(url.getHost());
    setPort(url.getPort());
    // URL.getPath returns "" when there is no path, and setPath turns that into "/".
    setPath(url.getPath());
  }

  /**
   * Initialize the URLString with the input values.
   *
   * @param    proto      Protocol string
   * @param    host       Host name
   * @param    port       Port number or -1 for none
   * @param    path       Path name or null for none
   */
  public URLString(String proto, String host, int port, String path) {
    setProtocol(proto);
    setHost(host);
    setPort(port);
    setPath(path);
  }

  //================================================Property Access
  /** Set the URL protocol type */
  public void setProtocol(String proto) {
    this.proto = proto.toLowerCase();
  }

  /** Get the URL protocol type */
  public String getProtocol() {
    return(proto);
  }

  /** Set the URL host name */
  public void setHost(String host) {
    this.host = host;
  }

  /** Get the URL host name */
  public String getHost() {
    return (host);
  }

  /** Set the URL port number */
  public void setPort(int port) {
    this.port = port;
  }

  /** Get the URL port number */
  public int getPort() {
    return (port);
  }

  /** Set the URL path */
  public void setPath(String path) {
    // Stored paths always start with '/': "" becomes "/" and "a/b" becomes "/a/b". null stays
    // null, meaning no path.
    if (path != null) {
      if (path.length() == 0) {
        this.path = "/";
      } else if (path.charAt(0) == '/') {
        this.path = path;
      } else {
        this.path = "/" + path;
      }
    } else {
      this.path = null;
    }
  }

  /** Get the URL path */
  public String getPath() {
    return (path);
  }

  /** Return the file name portion of the path */
  public String getName() {
    if (path == null) {
      return (null);
    }
    // "/" alone has no name. The result is the whole path minus its leading slash, so "/a/b.txt"
    // gives "a/b.txt".
    if (path.length() < 2) {
      return (null);
    }

    return (path.substring(1));
  }

  //====================================================Utilities
  /**
   * Generate a string representation of this object.
   *
   * @return    String representation in the form:
   *            '<protocol>://<host>:<port>/<path>'
   */
  @Override
  public String toString() {
    StringBuffer   buf = new StringBuffer(proto);

    buf.append("://");
    buf.append(host);
    // Ports of 0 or below, including -1, are left out.
    if (port > 0) {
      buf.append(":");
      buf.append(port);
    }
    if (path != null) {
      buf.append(path);
    }

    return (buf.toString());
  }

}
