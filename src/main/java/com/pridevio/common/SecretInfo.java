/*
 * A pupil's blog secret: the cover shown now, the time its content opens, and whether it can be
 * read yet.
 */
package com.pridevio.common;

/**
 * A secret of the pupil's blog: its cover shows now, its content from showTime on.
 */
public class SecretInfo {
    /** Cache key of the cover. */
    public String cover;
    public String coverUrl;
    public long showTime;
    /** The server's time when the secret was fetched; counts on while it is shown. */
    public long currentTime;
    public boolean readable;
}
