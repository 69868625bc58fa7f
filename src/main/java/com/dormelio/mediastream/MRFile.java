package com.dormelio.mediastream;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Represents a generic Media Recording Framework file. A
 * <code>MRFile</code> consists of a four byte MRF identifier followed by a
 * binary stream of packets such as the header, modules, feeds, audio,
 * image and text data, session participants, etc.
 *
 * @see     MRFPacket
 * @see     MRFAudioControl
 * @see     MRFAudioData
 * @see     MRFClient
 * @see     MRFFeed
 * @see     MRFGroup
 * @see     MRFHeader
 * @see     MRFModule
 * @see     MRFShow
 * @see     MRFTextData
 * @see     MRFUnknown
 * @see     PacketListener
 */
public class MRFile
{
    /**
     * The four ASCII bytes "MRF " open every file. getOutputStream writes them first, and
     * getInputStream rejects a file that does not start with them.
     */
    public static final byte[] FOURCC = new byte[]{'M', 'R', 'F', ' '};

    // class variables -------------------------------------------------------

    public static final boolean DEBUG = false;

    /** MRF file suffix. */
    public static final String SUFFIX = ".mrf";

    /**
     * Session name of the header a new MRFile starts with, until a header or session-name packet
     * replaces it.
     */
    public static final String DEFAULT_SESSION_NAME = "Disconnected Session";

    /** Minimum packet time interval between output stream flushes. */
    private static final long FLUSH_TIME = 1000L;

    // instance variables ----------------------------------------------------

    /** Client hash map. */
    private HashMap clientByAddress = new HashMap();

    /** Client hash map. */
    private HashMap clientByName = new HashMap();

    /** Feed hash map. */
    private HashMap feedByIndex = new HashMap();

    /** Feed hash map. */
    private HashMap feedByName = new HashMap();

    /** Current position (offset) in the underlying file. */
    private long fileOffset = 0L;

    /** Is this first write to file? */
    private boolean firstWrite = true;

    /** Forced output dimension - used when encoding a file. */
    private Dimension forcedOutputSize = new Dimension(0, 0);

    /** Group hash map. */
    private HashMap groupById = new HashMap();

    /** Group hash map. */
    private HashMap groupByName = new HashMap();

    /** Header for this media file. */
    private MRFHeader header =
            new MRFHeader(DEFAULT_SESSION_NAME, System.currentTimeMillis(),
                          0, 0);

    /** Time of the last packet read from the file. */
    private long lastPacketTime = 0;

    /** Last time the Output Stream was flushed. */
    private long lastFlushTime = 0L;

    /** Media file we're reading or writing. */
    private File mediaFile;

    /** Stream from the underlying file. */
    private DataInputStream mediaInputStream = null;

    /** The length of the <code>MRFile</code> in bytes. */
    private long mediaFileLength = 0;

    /** Stream to the underlying file. */
    private DataOutputStream mediaOutputStream = null;

    /** Module hash map. */
    private HashMap moduleByIndex = new HashMap();

    /** Module hash map. */
    private HashMap moduleByName = new HashMap();

    /** Collection of registered Packet listeners. */
    private LinkedList packetListeners = new LinkedList();

    /** Media Width (image feeds only). */
    private int width = 0;

    // constructors ----------------------------------------------------------

    /**
     * Create a new <code>MRFile</code> from a specified <code>File</code>
     * instance.
     *
     * @param   mediaFile   <code>File</code> that identifies the file that
     *                      is accessed by this <code>MRFile</code>.
     */
    public MRFile(File mediaFile)
    {
        // initialize instance
        setMediaFile(mediaFile);
    }

    /**
     * Creates a new <code>MRFile</code> from a specified
     * <code>InputStream</code>. The <code>MRFile</code> contents are copied
     * into a temporary file.
     *
     * @param   is          Contains a serialized MRF file.
     *
     * @throws  IOException If the Inputstream cannot be read.
     */
    public MRFile(InputStream is)
            throws IOException
    {
        // The whole stream is copied to a temporary file that is removed when the JVM exits, so it
        // can then be read like any other recording.
        byte[] buf = new byte[32768];
        mediaFile = File.createTempFile("Buffered.", ".mrf");
        mediaFile.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(mediaFile);
        int read = 0;
        try {
            while (read >= 0) {
                // A read may return 0. Only positive counts are written, and -1 ends the loop.
                read = is.read(buf);
                if (read > 0) {
                    fos.write(buf, 0, read);
                }
            }
        } finally {
            // Closing before setMediaFile makes the recorded length include every copied byte.
            fos.close();
        }
        setMediaFile(mediaFile);
    }

    /**
     * Create a new <code>MRFile</code> from a specified file name (path).
     * If <code>mediaFile</code> doesn't end with the MRF suffix then the
     * suffix is appended. The <code>mediaFile</code> file may not
     * exist.
     *
     * @param   mediaFile   Name (path) of the file accessed by this
     *                      MRFile.
     */
    public MRFile(String mediaFile)
    {
        // initialize instance
        if (!mediaFile.toLowerCase().endsWith(SUFFIX)) {
            // The suffix test ignores case: "talk.MRF" is kept as is, and "talk" becomes
            // "talk.mrf".
            setMediaFile(new File(mediaFile + SUFFIX));
        } else {
            setMediaFile(new File(mediaFile));
        }
    }

    /**
     * Create a new <code>MRFile</code> from a specified <code>File</code>
     * instance with an explicit Forced Output Size for image output.
     *
     * @param   mediaFile       <code>File</code> that identifies the file
     *                          that is accessed by this
     *                          <code>MRFile</code>.
     * @param   sessionName     session name for the header.
     * @param   date            session date for the header.
     * @param   width           image width.
     * @param   height          image height.
     */
    public MRFile(File mediaFile,
                  String sessionName,
                  long date,
                  int width,
                  int height)
    {
        // initialize instance
        this(mediaFile);
        // The forced size is also used to build a header when a session-name packet arrives and no
        // header is set.
        forcedOutputSize.setSize(width, height);
        header = new MRFHeader(sessionName, date, width, height);
    }

    // accessor methods ------------------------------------------------------

    /**
     * Adds a <code>PacketListener</code> that will receive MRFPacket's as
     * they are processed by the <code>MRFile.processPacket()</code> method.
     */
    public void addPacketListener(PacketListener l)
    {
        // A listener already present is not added twice. The list's own lock is shared with
        // firePacketListeners and removePacketListener.
        synchronized (packetListeners) {
            if (!packetListeners.contains(l)) {
                packetListeners.add(l);
            }
        }
    }

    /**
     * Return an <code>Iterator</code> that will loop through the collection
     * of distinct MRF Clients.
     *
     * @return  The <code>Iterator</code> through the Client collection.
     */
    public Iterator clientIterator()
    {
        // normal return once we get the Iterator
        return (clientByName.values().iterator());
    }

    /**
     * Close this MRF File. Streams used by this recording file are
     * <b>closed</b> and are thus not available for further operations.
     *
     * @throws  IOException If the buffered output cannot be written.
     *
     * @see java.io.InputStream#close()
     * @see java.io.OutputStream#close()
     */
    public void close()
            throws IOException
    {
        // release the input stream - the stream is now unusable
        IOException failure = null;
        if (mediaInputStream != null) {
            // An input close failure is ignored and an output one is thrown at the end, so the
            // output stream is still closed and both fields are cleared. With the fields null, the
            // next getInputStream or getOutputStream opens the file again.
            try {
                mediaInputStream.close();
            } catch (IOException ex) {
            }
            mediaInputStream = null;
        }

        // release the output stream - the stream is now unusable
        if (mediaOutputStream != null) {
            try {
                mediaOutputStream.close();
            } catch (IOException ex) {
                failure = ex;
            }
            mediaOutputStream = null;
        }

        // release the Feed and Module hash maps
        feedByIndex.clear();
        feedByName.clear();
        moduleByIndex.clear();
        moduleByName.clear();

        // reset first write flag
        firstWrite = true;

        // the final flush failed, so the recording is not saved
        if (failure != null) {
            throw (failure);
        }
    }

    /**
     * Return an <code>Iterator</code> that will loop through the collection
     * of distinct MRF Feeds.
     *
     * @return  The <code>Iterator</code> through the Feed collection.
     */
    public Iterator feedIterator()
    {
        // normal return once we get the Iterator
        return (feedByName.values().iterator());
    }

    /**
     * Fire all <code>PacketListener</code>'s onMRFPacket() methods
     * notifying them that the specified <code>MRFPacket</code> has been
     * consumed from the MRF File.
     *
     * @param   packet  The MRF packet that was just consumed.
     */
    public void firePacketListeners(MRFPacket packet)
    {
        // Listeners run while the list lock is held, so add and remove calls from other threads
        // wait until every listener has run.
        synchronized (packetListeners) {
            Iterator iter = packetListeners.iterator();
            while (iter.hasNext()) {
                // An exception from one listener is printed, and the remaining listeners are still
                // called.
                try {
                    ((PacketListener) iter.next()).onMRFPacket(packet);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Return the MRFClient instance identified by clientAddress.
     *
     * @param   clientAddress   Address of the desired Client.
     *
     * @return  The Client instance or null if not found.
     */
    public MRFClient getClientByAddress(short clientAddress)
    {
        // normal return once the Client is located
        return ((MRFClient) clientByAddress.get(new Short(clientAddress)));
    }

    /**
     * Return the MRFClient instance identified by clientName.
     *
     * @param   clientName  Name of the desired Client.
     *
     * @return  The Client instance or null if not found.
     */
    public MRFClient getClientByAddress(String clientName)
    {
        // normal return once the Client is located
        return ((MRFClient) clientByName.get(clientName));
    }

    /**
     * Return the <code>MRFFeed</code> identified by a
     * <code>feedIndex</code> value.
     *
     * @param   feedIndex   Index of the desired Feed.
     *
     * @return  The Feed instance or null if not found.
     */
    public MRFFeed getFeedByIndex(short feedIndex)
    {
        // normal return once the Feed is located
        return ((MRFFeed) feedByIndex.get(new Short(feedIndex)));
    }

    /**
     * Return the <code>MRFFeed</code> identified by a
     * <code>feedName</code> value.
     *
     * @param   feedName    Name of the desired Feed.
     *
     * @return  The Feed instance or null if not found.
     */
    public MRFFeed getFeedByName(String feedName)
    {
        // normal return once the Feed is located
        return ((MRFFeed) feedByName.get(feedName));
    }

    /**
     * Get the file offset being read from the underlying file.
     *
     * @return  The file offset (in bytes).
     */
    public long getFileOffset()
    {
        return (fileOffset);
    }

    /**
     * Return the MRFGroup instance identified by id.
     *
     * @param   id  Id of the desired Group.
     *
     * @return  The Group instance or null if not found.
     */
    public MRFGroup getGroupByAddress(short id)
    {
        // normal return once the Group is located
        return ((MRFGroup) groupById.get(new Short(id)));
    }

    /**
     * Return the MRFGroup instance identified by name.
     *
     * @param   name    Name of the desired Group.
     *
     * @return  The Group instance or null if not found.
     */
    public MRFGroup getGroupByAddress(String name)
    {
        // normal return once the Group is located
        return ((MRFGroup) groupByName.get(name));
    }

    /**
     * Get the <code>MRFHeader</code> for this <code>MRFile</code>.
     *
     * @return  The <code>MRFHeader</code> for this <code>MRFile</code>.
     */
    public MRFHeader getHeader()
    {
        return (header);
    }

    /**
     * Get the forced output dimensions.
     *
     * @return  the forcedOutputSize
     */
    public Dimension getForcedSize()
    {
        return forcedOutputSize;
    }

    /**
     * Get the Input Stream for this MRFile. The Input Steam will be created
     * if necessary.
     *
     * @return  The <code>InputSteam</code> for this MRFile.
     *
     * @throws  FileNotFoundException   If the MRF file cannot be identified
     *                                  or open.
     */
    public DataInputStream getInputStream()
            throws FileNotFoundException
    {
        // create the input stream only if necessary and
        // verify that the media file is recognizable as an MRF file
        synchronized (this) {
            // The stream is opened once and reused. Later calls return it without checking the
            // identifier again.
            if (mediaInputStream == null && mediaFile != null) {
                // create the Stream and test the Stream validity by
                // reading the US-ASCII 4 byte MRF identifier
                mediaInputStream =
                        new DataInputStream(new BufferedInputStream(new FileInputStream(
                                mediaFile)));
                try {
                    byte[] fourCC = new byte[FOURCC.length];
                    // A file shorter than four bytes leaves zeros in the buffer, which fail the
                    // comparison below.
                    mediaInputStream.read(fourCC);
                    // The offset starts at 4 to count the identifier, so offsets reported by
                    // readPacket are positions in the file.
                    fileOffset = fourCC.length;
                    if ((fourCC[0] == FOURCC[0]) &&
                        (fourCC[1] == FOURCC[1]) &&
                        (fourCC[2] == FOURCC[2]) &&
                        (fourCC[3] == FOURCC[3])) {
                        // the file header is correct - return the InputStream
                        return (mediaInputStream);
                    }
                } catch (IOException ex) {
                    // the identified media File could not be read -
                    // fall thru to the exception
                }

                // if this point is reached then the input stream is
                // not the correct MRF file - it is closed and not kept
                try {
                    mediaInputStream.close();
                } catch (IOException ex) {
                }
                mediaInputStream = null;
                throw (new FileNotFoundException(mediaFile.getPath() + " is not an MRF file."));
            } else if (mediaOutputStream != null) {
                // One MRFile either reads or writes a file, never both.
                throw (new RuntimeException("Read on write-only MRF file."));
            }
        }

        // return the input stream
        return (mediaInputStream);
    }

    /**
     * Get the last packet time value - the time of the last packet read
     * from the underlying stream.
     *
     * @return  The time value.
     */
    public long getLastPacketTime()
    {
        return (lastPacketTime);
    }

    /**
     * Gets the length of the underlying stream of this <code>MRFile</code>.
     * @return length of the <code>MRFile</code> in bytes.
     */
    public long getMediaFileLength()
    {
        return this.mediaFileLength;
    }

    /**
     * Return the MRFModule instance identified by a
     * <code>moduleIndex</code> value.
     *
     * @param   moduleIndex Index of the desired Module.
     *
     * @return  The Module instance or null if not found.
     */
    public MRFModule getModuleByIndex(short moduleIndex)
    {
        // normal return once the Module is located
        return ((MRFModule) moduleByIndex.get(new Short(moduleIndex)));
    }

    /**
     * Return the <code>MRFModule</code> identified by a
     * <code>moduleName</code> value.
     *
     * @param   moduleName  Name of the desired Module.
     *
     * @return  The Module instance or null if not found.
     */
    public MRFModule getModuleByName(String moduleName)
    {
        // normal return once the Module is located
        return ((MRFModule) moduleByName.get(moduleName));
    }

    /**
     * Get the Output Stream for this MRFile. The Output Steam will be
     * created if necessary.
     *
     * @return  The <code>OutputSteam</code> for this MRFile.
     *
     * @throws  FileNotFoundException   If the MRF file cannot be identified
     *                                  or open.
     */
    public DataOutputStream getOutputStream()
            throws FileNotFoundException
    {
        // create the output stream only if necessary
        synchronized (this) {
            if (mediaOutputStream == null && mediaFile != null) {
                // if the file is a directory then delete it
                if (mediaFile.isDirectory()) {
                    // File.delete removes only an empty directory.
                    mediaFile.delete();
                }

                // create any missing directories
                File parentDir = mediaFile.getParentFile();
                if (parentDir != null) {
                    // If creating the parent directories fails, the FileOutputStream below throws
                    // FileNotFoundException.
                    parentDir.mkdirs();
                }

                // output the MRF identifier
                mediaOutputStream =
                        new DataOutputStream(new BufferedOutputStream(new FileOutputStream(
                                mediaFile)));
                try {
                    // The FileOutputStream above truncates an existing file, so the identifier is
                    // always the first thing in it.
                    mediaOutputStream.write(FOURCC);
                } catch (IOException ex) {
                    throw (new FileNotFoundException(mediaFile.getPath() + ex.getMessage()));
                }
            } else if (mediaInputStream != null) {
                // Mirror of the mode check in getInputStream.
                throw (new RuntimeException("Write to read-only MRF file."));
            }
        }

        // normal return the output stream
        return (mediaOutputStream);
    }

    /**
     * Get the next <code>MRFPacket</code> within this <code>MRFile</code>.
     *
     * @return  The next <code>MRFPacket</code> <b>consumed</b>
     *          from this <code>MRFile</code>. Returns <code>null</code>
     *          when the end-of-file has been reached.
     *
     * @throws  IOException If the packet could not be consumed.
     */
    public MRFPacket getPacket()
            throws IOException
    {
        // Holding this lock across the read and the map updates keeps lookups consistent with the
        // packets already returned.
        synchronized (this) {
            // read the next packet
            MRFPacket packet = MRFPacket.readPacket(this);

            // remember the media time
            if (packet instanceof TimedPacket) {
                long time = ((TimedPacket) packet).getTime();
                // A negative time is replaced by 0 in the packet itself, so listeners see 0 as
                // well. A packet at -5 ms is reported at 0.
                if (time < 0) {
                    lastPacketTime = 0;
                    ((TimedPacket) packet).setTime(lastPacketTime);
                } else {
                    lastPacketTime = time;
                }
            }

            // remember certain packet information broken out by packet type
            if (packet instanceof MRFHeader) {
                // A header read from the file replaces the default or constructor-supplied header.
                header = (MRFHeader) packet;
            } else if (packet instanceof MRFModule) {
                receiveModule((MRFModule) packet);
            } else if (packet instanceof MRFFeed) {
                receiveFeed((MRFFeed) packet);
            } else if (packet instanceof MRFShow) {
                receiveShow((MRFShow) packet);
            } else if (packet instanceof MRFClient) {
                receiveClient((MRFClient) packet);
            } else if (packet instanceof MRFGroup) {
                receiveGroup((MRFGroup) packet);
            } else if (packet instanceof MRFSessionName) {
                MRFSessionName pkt = (MRFSessionName) packet;
                // The field starts non-null, so this branch runs only after setHeader(null).
                if (header == null) {
                    header = new MRFHeader(pkt.getSessionName(),
                                           pkt.getTime(),
                                           forcedOutputSize.width,
                                           forcedOutputSize.height);
                } else {
                    // An existing header is renamed and retimed in place and keeps its size.
                    header.setRecordingName(pkt.getSessionName());
                    header.setTime(pkt.getTime());
                }
            }

            // return the packet
            return (packet);
        }
    }

    /**
     * Get the path for this <code>MRFile</code>.
     *
     * @return  the path.
     */
    public String getPath()
    {
        return mediaFile.getPath();
    }

    /**
     * Return an <code>Iterator</code> that will loop through the collection
     * of distinct MRF Groups.
     *
     * @return  The <code>Iterator</code> through the Group collection.
     */
    public Iterator groupIterator()
    {
        // normal return once we get the Iterator
        return (groupByName.values().iterator());
    }

    /**
     * Increment the number of bytes read from the underlying file.
     *
     * @param   incr    Number of bytes read.
     */
    public void incrementFileOffset(int incr)
    {
        // readPacket calls this with the full packet size, prefix included.
        fileOffset += incr;
    }

    /**
     * Test for closed.
     *
     * @return  true if completely closed, otherwise false.
     */
    public boolean isClosed()
    {
        return (mediaFile == null);
    }

    /**
     * Test for recording readable - not opened for writing.
     *
     * @return  true if readable; otherwise, false.
     */
    public boolean isReadable()
    {
        // Before any stream is opened, isReadable and isWriteable both return true.
        return (mediaOutputStream == null);
    }

    /**
     * Test for recording writeable - not opened for reading.
     *
     * @return  true if writeable, otherwise, false.
     */
    public boolean isWriteable()
    {
        return (mediaInputStream == null);
    }

    /**
     * Return an <code>Iterator</code> that will loop through the collection
     * of distinct MRF Module refrerences.
     *
     * @return  The <code>Iterator</code> through the Module collection.
     */
    public Iterator moduleIterator()
    {
        // normal return once we get the Iterator
        return (moduleByName.values().iterator());
    }

    /**
     * Records a client packet, or updates the already known client with
     * the same address.
     *
     * @param   client  Client data packet.
     */
    public void receiveClient(MRFClient client)
    {
        // maintain clients by name and address for speed
        Short clientAddress = new Short(client.getClientAddress());

        // get the known client and update with client data
        if (!clientByAddress.containsKey(clientAddress)) {
            // The first packet for an address is stored under its address and its name. Later
            // packets for that address only copy online state and time into the stored client, so
            // clientByName keeps the first name.
            clientByAddress.put(clientAddress, client);
            clientByName.put(client.getClientName(), client);
        } else {
            MRFClient c = (MRFClient) clientByAddress.get(clientAddress);
            c.setOnline(client.isOnline());
            c.setTime(client.getTime());
        }
    }

    /**
     * Records a group packet, or updates the already known group with
     * the same id.
     *
     * @param   group   Group packet.
     */
    public void receiveGroup(MRFGroup group)
    {
        // maintain groups by name and id for speed
        Short id = new Short(group.getGroupId());

        // get the known group and update with group data
        if (!groupById.containsKey(id)) {
            // Later packets for a known id copy all fields into the stored group. groupByName
            // still holds it under the name it was first stored with.
            groupById.put(id, group);
            groupByName.put(group.getGroupName(), group);
        } else {
            MRFGroup g = (MRFGroup) groupById.get(id);
            g.setGroupId(group.getGroupId());
            g.setGroupName(group.getGroupName());
            g.setPrevGroupId(group.getPrevGroupId());
            g.setPrevGroupName(group.getPrevGroupName());
            g.setTime(group.getTime());
        }
    }

    /**
     * Process all packets contained within the <code>MRFile</code>
     * notifying all <code>PacketListener</code>s.
     *
     * @throws  IOException If a packet could not be consumed.
     */
    public void processFile()
            throws IOException
    {
        MRFPacket packet = null;
        do {
            // The loop ends at end of file, when processPacket returns null. An IOException stops
            // it and propagates.
            packet = processPacket();
        } while (packet != null);
    }

    /**
     * Get the next <code>MRFPacket</code> within this <code>MRFile</code>
     * consuming the packet data.
     *
     * @return  The next <code>MRFPacket</code>. Returns <code>null</code>
     *          when the end-of-file has been reached.
     *
     * @throws  IOException If the packet could not be consumed.
     */
    public MRFPacket processPacket()
            throws IOException
    {
        // getPacket updates the maps before listeners fire. A listener therefore sees a Feed or
        // Module already registered and a Show already applied.
        MRFPacket packet = getPacket();
        if (packet != null) {
            firePacketListeners(packet);
        }
        return (packet);
    }

    /**
     * Receive and process the supplied Feed packet.
     *
     * @param   packet  The Feed packet.
     */
    private void receiveFeed(MRFFeed packet)
    {
        // make sure this Feed hasn't already been seen
        String feedName = packet.getFeedName();
        // The first Feed with a given name wins, and later ones with that name are ignored. A new
        // name reusing an index replaces that index's entry, while both names stay in feedByName.
        if (!feedByName.containsKey(feedName)) {
            // add the Feed to the Feed maps
            feedByName.put(feedName, packet);
            feedByIndex.put(new Short(packet.getFeedIdx()), packet);
        }
    }

    /**
     * Receive and process the supplied Module packet.
     *
     * @param   packet  The Module packet.
     */
    private void receiveModule(MRFModule packet)
    {
        // make sure this Module hasn't already been seen
        String moduleName = packet.getModuleName();
        // Same first-wins rule as receiveFeed, keyed by module name.
        if (!moduleByName.containsKey(moduleName)) {
            // add the Module to the Module maps
            moduleByName.put(moduleName, packet);
            moduleByIndex.put(new Short(packet.getModuleIdx()), packet);
        }
    }

    /**
     * Receive and process the supplied Show packet.
     *
     * @param   packet  The Show packet.
     */
    private void receiveShow(MRFShow packet)
    {
        Short feedIdx = new Short(packet.getFeedIdx());
        // A Show for an index not yet seen is ignored, so a Feed must come before its Show packets
        // in the file.
        MRFFeed feed = (MRFFeed) feedByIndex.get(feedIdx);
        if (feed != null) {
            // The stored MRFFeed itself is changed, so the object already returned by
            // getFeedByIndex or getFeedByName shows the new visibility.
            feed.setVisible(packet.isVisible());
        }
    }

    /**
     * Remove a PacketListener. The <code>MRFile</code> will stop sending
     * notifications of MRFPackets to this listener.
     *
     * @param   l   The <code>PacketListener</code> to remove.
     */
    public void removePacketListener(PacketListener l)
    {
        synchronized (packetListeners) {
            packetListeners.remove(l);
        }
    }

    /**
     * Reset the file offset to zero.
     */
    public void resetOffset()
    {
        // Only the counter changes; the stream position does not.
        fileOffset = 0L;
    }

    /**
     * Set the <code>MRFHeader</code> associated with this <code>MRFile</code>.
     *
     * @param   header  The <code>MRFHeader</code> for this <code>MRFile</code>.
     */
    public void setHeader(MRFHeader header)
    {
        // just assign the header
        this.header = header;
    }

    /**
     * Set the file to use for this <code>MRFile</code>.
     *
     * @param   mediaFile   <code>File</code> that identifies the file that
     *                      is accessed by this <code>MRFile</code>.
     */
    private void setMediaFile(File mediaFile)
    {
        this.mediaFile = mediaFile;
        // The length is taken once, here. It is 0 for a file that does not exist yet, and later
        // writes do not update it.
        this.mediaFileLength = mediaFile.length();
    }

    /**
     * Return as <code>String</code> representation of this MRFile.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("MRFile: ");
        if (mediaFile != null) {
            buf.append(mediaFile.getPath());
        }
        buf.append("\n  ").append(header.toString());
        buf.append("\n  in: " + (mediaInputStream != null) + ", out: " + (mediaOutputStream != null) + "\n");

        // list all of the known Modules
        buf.append("\n  Modules (" + moduleByName.size() + "):\n");
        // HashMap keys come out in no fixed order.
        Iterator iter = moduleByName.keySet().iterator();
        while (iter.hasNext()) {
            buf.append("  " + iter.next() + "\n");
        }

        // list all of the known Feeds
        buf.append("\n  Feeds (" + feedByName.size() + "):\n");
        iter = feedByName.keySet().iterator();
        while (iter.hasNext()) {
            buf.append("  " + iter.next() + "\n");
        }

        return buf.toString();
    }

    /**
     * Writes a packet to the underlying stream of this <code>MRFile</code>.
     * @param packet packet to write.
     * @throws java.io.IOException if something goes wrong.
     */
    public void writePacket(MRFPacket packet)
            throws IOException
    {
        // remember certain packet information broken out by packet type
        if (packet instanceof MRFFeed) {
            // Feeds and Modules are registered before writing, so lookups by name or index work
            // while the file is being recorded.
            receiveFeed((MRFFeed) packet);
        } else if (packet instanceof MRFModule) {
            receiveModule((MRFModule) packet);
        }

        // if this is the first packet to be written then output a header
        // packet in front of this packet
        if (firstWrite) {
            // now set this flag so that the above code is not executed
            firstWrite = false;
            // The stored header is written ahead of the first packet.
            writePacket(header);
        }

        // if the packet is a Header then remember it for subsequent
        // reading
        if (packet instanceof MRFHeader) {
            header = (MRFHeader) packet;
        }

        // write the packet - nothing is written if there is no output stream
        packet.writePacket(this);

        // flush the output stream periodically based on packet time
        if (packet instanceof TimedPacket) {
            // Flushing is paced by packet time, not the wall clock. With lastFlushTime 0, a packet
            // at 1001 ms flushes, and the next flush needs a time above 2001 ms.
            long time = ((TimedPacket) packet).getTime();
            if (time > lastFlushTime + FLUSH_TIME) {
                mediaOutputStream.flush();
                lastFlushTime = time;
            }
        }
    }
}
