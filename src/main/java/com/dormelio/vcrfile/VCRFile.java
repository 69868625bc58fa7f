package com.dormelio.vcrfile;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The header of a VCR recording: the identifier "VCR" and a zero byte,
 * then the version of the player that made the recording. The rest of the
 * stream is recording data and is not read here.
 */
public class VCRFile {
   private static final byte[] MAGIC = {'V', 'C', 'R', 0};

   private String version;

   private VCRFile(String version) {
      this.version = version;
   }

   /**
    * Read the header of a VCR recording from the given stream.
    */
   public static VCRFile factory(DataInputStream istr) throws IOException {
      byte[] magic = new byte[MAGIC.length];
      istr.readFully(magic);
      for (int i=0; i<MAGIC.length; i++) {
         if (magic[i] != MAGIC[i]) {
            throw new IOException("Not a VCR file: it does not start with the VCR identifier.");
         }
      }
      return new VCRFile(istr.readUTF());
   }

   /**
    * The version of the player that made the recording.
    */
   public String getVersion() {
      return version;
   }
}
