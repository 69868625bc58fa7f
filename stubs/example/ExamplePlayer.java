// Stand-in for the recording player, the host program that the bootstrap starts and that is not
// here. It prints what it was started with and reads the recording it was handed after -play.

import java.io.InputStream;
import java.net.URL;

public class ExamplePlayer {
  public static void main(String[] args) throws Exception {
    System.out.println("ExamplePlayer: example.greeting=" + System.getProperty("example.greeting"));
    for (int i = 0; i < args.length; i++) {
      System.out.println("ExamplePlayer: argument " + i + ": " + args[i]);
      if (args[i].equals("-play") && i + 1 < args.length) {
        InputStream in = new URL(args[i + 1]).openStream();
        long count = 0;
        for (int read = in.read(); read >= 0; read = in.read()) {
          count++;
        }
        in.close();
        System.out.println("ExamplePlayer: read " + count + " bytes of " + args[i + 1]);
      }
    }
  }
}
