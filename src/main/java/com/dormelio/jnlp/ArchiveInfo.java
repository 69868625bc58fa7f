/*
 * Holds an archive's file plus two independent flags, whether it supports multimedia and whether
 * it includes an MRF application, all readable and replaceable through getters and setters.
 */
package com.dormelio.jnlp;

import java.io.File;

public class ArchiveInfo
{
    private File archiveFile = null;
    private boolean supportsMultimedia = false;
    private boolean includesMRFApp = false;

    /**
     * Leaves the defaults in place: no file (null) and both flags false.
     */
    public ArchiveInfo()
    {
    }

    /**
     * Sets only the file and multimedia flag; the MRF flag stays false until setIncludesMRFApp is
     * called.
     */
    public ArchiveInfo(File archiveFile, boolean supportsMultimedia)
    {
        this();

        this.archiveFile = archiveFile;
        this.supportsMultimedia = supportsMultimedia;
    }

    /**
     * Returns null when no file has been given.
     */
    public File getArchiveFile()
    {
        return (archiveFile);
    }

    public boolean supportsMultimedia()
    {
        return (supportsMultimedia);
    }

    public void setArchiveFile(File archiveFile)
    {
        this.archiveFile = archiveFile;
    }

    public void setSupportsMultimedia(boolean supportsMultimedia)
    {
        this.supportsMultimedia = supportsMultimedia;
    }

    /**
     * @return true if this archive includes an MRF application, else false.
     */
    public boolean includesMRFApp()
    {
        return (includesMRFApp);
    }

    public void setIncludesMRFApp(boolean includesMRFApp)
    {
        this.includesMRFApp = includesMRFApp;
    }
}
