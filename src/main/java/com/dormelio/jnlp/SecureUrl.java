package com.dormelio.jnlp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JFrame;

/**
 * Opens the connections that JNLPData reads playback links and recordings
 * through.
 */
public class SecureUrl {
   private SecureUrl() {
   }

   /**
    * Open the connection of the given URL. An HTTP connection does not
    * follow redirects by itself: JNLPData reads the redirect page and
    * follows it on its own.
    */
   public static URLConnection resolveConnection(URL url, JFrame frame) throws IOException {
      URLConnection connection = url.openConnection();
      if (connection instanceof HttpURLConnection) {
         ((HttpURLConnection) connection).setInstanceFollowRedirects(false);
      }
      return connection;
   }
}
