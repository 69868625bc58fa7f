/*
 * Tests MRFile's recording format by writing a recording through MRFile and checking it three
 * ways: as raw frames, as packets passed to a listener, and packet by packet from a stream.
 * writeRecording builds the shared fixture and appends two frames by hand, so the reading tests
 * also meet a packet type MRFile did not write. The other checks cover a failing final flush, a
 * file without the identifier, and the text form of packet times.
 */
package com.dormelio.mediastream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MRFileTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /** The types a written recording holds: MRFile writes its header once, ahead of the first packet. */
  private static final List<Byte> WRITTEN_TYPES = Arrays.asList(new Byte[] {1, 3, 2, 9, 11, 8, 13, 5, 9, 9});

  /** Packet body in DataOutputStream form: Long, Short, Boolean or String fields. */
  static byte[] body(Object... fields) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Each field is written in order with no tag, so the reader must know the field order. Only
    // Long, Short and Boolean objects are matched, so int literals must be cast to short. Anything
    // else reaches the String cast.
    for (Object field : fields) {
      if (field instanceof Long) {
        out.writeLong((Long) field);
      } else if (field instanceof Short) {
        out.writeShort((Short) field);
      } else if (field instanceof Boolean) {
        out.writeBoolean((Boolean) field);
      } else {
        out.writeUTF((String) field);
      }
    }
    return bytes.toByteArray();
  }

  /** Writes a recording through MRFile, then appends a packet of unknown type 99 and a text packet. */
  private File writeRecording() throws IOException {
    File file = new File(temp.getRoot(), "session.mrf");
    // Until close, packets sit in MRFile's buffer, so the file length shows whether a flush has
    // happened.
    MRFile recording = new MRFile(file, "Session", 1234L, 640, 480);
    recording.writePacket(new MRFFeed("Audio", (short) 1, (short) 7, MRFPacket.AUDIO_FEED));
    recording.writePacket(new MRFModule(body((short) 7, "Conference")));
    recording.writePacket(new MRFClient(body(100L, (short) 3, true, "alice")));
    recording.writePacket(new MRFGroup(body(200L, (short) 5, (short) 4, "Room", "Lobby")));
    recording.writePacket(new MRFShow(body((short) 1, false)));
    recording.writePacket(new MRFSessionName(body(300L, "Renamed")));
    recording.writePacket(new MRFAudioData(new byte[] {1, 2, 3}));
    assertEquals("nothing flushed before a packet time past the flush interval", 0, file.length());
    recording.writePacket(new MRFClient(body(5000L, (short) 3, false, "alice-again")));
    assertTrue("a packet time past the flush interval flushes", file.length() > 4);
    // The tests below expect this negative time to read back as 0 for client 4, and as the last
    // packet time.
    recording.writePacket(new MRFClient(body(-5L, (short) 4, true, "bob")));
    recording.close();

    // Each appended frame is an unsigned-short body length, then the type byte, then the body. The
    // length does not count the type byte, so type 99 carries two body bytes and the text frame
    // carries one.
    DataOutputStream out = new DataOutputStream(new FileOutputStream(file, true));
    out.writeShort(2);
    out.writeByte(99);
    out.write(new byte[] {9, 9});
    out.writeShort(1);
    out.writeByte(MRFPacket.MRF_TEXT_DATA);
    out.writeByte('x');
    out.close();
    return file;
  }

  @Test
  public void writesIdentifierHeaderAndFramedPackets() throws IOException {
    File file = writeRecording();
    DataInputStream in = new DataInputStream(new FileInputStream(file));
    byte[] fourCC = new byte[4];
    // The 4-byte identifier comes before the first frame, which is why the flush check above needs
    // more than 4 bytes.
    in.readFully(fourCC);
    assertEquals("MRF ", new String(fourCC, "US-ASCII"));
    List<Byte> types = new ArrayList<Byte>();
    try {
      // The loop stops only when readUnsignedShort hits end of file. Ten written types plus the
      // two appended ones give twelve frames.
      while (true) {
        int len = in.readUnsignedShort();
        types.add(in.readByte());
        in.readFully(new byte[len]);
      }
    } catch (EOFException end) {
      in.close();
    }
    List<Byte> expected = new ArrayList<Byte>(WRITTEN_TYPES);
    // The raw text frame type is compared as 7, where the listener test uses MRF_TEXT_DATA.
    expected.addAll(Arrays.asList(new Byte[] {99, 7}));
    assertEquals(expected, types);

    // Writes to /dev/full fail for lack of space, so the buffered packet can only fail when close
    // flushes it.
    MRFile full = new MRFile(new File("/dev/full"));
    full.writePacket(new MRFAudioData(new byte[] {1}));
    try {
      full.close();
      fail("a final flush that fails is reported");
    } catch (IOException noSpaceLeft) {
      // the buffered packet could not be written
    }
  }

  @Test
  public void readsPacketsBackThroughListeners() throws IOException {
    MRFile recording = new MRFile(writeRecording());
    final List<MRFPacket> heard = new ArrayList<MRFPacket>();
    recording.addPacketListener(new PacketListener() {
      public void onMRFPacket(MRFPacket packet) {
        heard.add(packet);
      }
    });
    recording.processFile();

    List<Byte> types = new ArrayList<Byte>();
    for (MRFPacket packet : heard) {
      types.add(packet.getPacketType());
    }
    List<Byte> expected = new ArrayList<Byte>(WRITTEN_TYPES);
    expected.addAll(Arrays.asList(new Byte[] {MRFPacket.MRF_UNKNOWN, MRFPacket.MRF_TEXT_DATA}));
    assertEquals(expected, types);
    // Index 10 is the first frame after the ten written types, the one with type 99.
    assertTrue(heard.get(10) instanceof MRFUnknown);
    assertTrue(heard.get(10).toString().contains("99"));
    // Index 7 is the audio packet: the header takes index 0, so each written packet sits one place
    // later than its writePacket call.
    assertArrayEquals(new byte[] {1, 2, 3}, heard.get(7).toByteArray());

    MRFFeed feed = recording.getFeedByName("Audio");
    assertSame(feed, recording.getFeedByIndex((short) 1));
    assertEquals(7, feed.getModuleIdx());
    // The Show body, short 1 then false, names feed index 1.
    assertFalse("the Show packet hides the feed", feed.isVisible());
    assertSame(recording.getModuleByName("Conference"), recording.getModuleByIndex((short) 7));

    MRFClient alice = recording.getClientByAddress((short) 3);
    assertSame(alice, recording.getClientByAddress("alice"));
    assertEquals("alice", alice.getClientName());
    // The second alice packet, at time 5000 and offline, updates the same client object that the
    // name lookup returns.
    assertFalse(alice.isOnline());
    assertEquals(5000L, alice.getTime());

    MRFGroup group = recording.getGroupByAddress((short) 5);
    assertSame(group, recording.getGroupByAddress("Room"));
    assertEquals("Lobby", group.getPrevGroupName());

    assertTrue(recording.toString().contains("Renamed"));
    assertEquals(0L, recording.getClientByAddress((short) 4).getTime());
    assertEquals(0L, recording.getLastPacketTime());
  }

  @Test
  public void readsFromStreamAndRefusesNonMRF() throws IOException {
    File file = writeRecording();
    MRFile fromStream = new MRFile(new FileInputStream(file));
    int count = 0;
    // processPacket returns null once the stream is exhausted.
    while (fromStream.processPacket() != null) {
      count++;
    }
    assertEquals(WRITTEN_TYPES.size() + 2, count);

    File notMRF = temp.newFile("not.mrf");
    Files.write(notMRF.toPath(), "JUNK and more".getBytes("US-ASCII"));
    try {
      new MRFile(notMRF).processFile();
      fail("a file without the MRF identifier is refused");
    } catch (FileNotFoundException expected) {
      assertTrue(expected.getMessage().contains("not an MRF file"));
    }
  }

  @Test
  public void decodesTime() {
    // 3723456 ms is 1 h, 2 min, 3 s and 456 ms. 83005 ms is under an hour, so the hour part is
    // dropped and the minutes are padded to "01".
    assertEquals("1:02:03.456", MRFPacket.decodeTime(3723456L));
    assertEquals("01:23.005", MRFPacket.decodeTime(83005L));
  }
}
