package org.interlaken.io;

import java.io.InputStream;

/**
 * Stand-in for the interlaken library's counting stream: hands on to commons-io.
 */
public class CountingInputStream extends org.apache.commons.io.input.CountingInputStream {
    public CountingInputStream(InputStream in) {
        super(in);
    }
}
