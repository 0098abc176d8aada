package org.interlaken.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the interlaken library's xor stream: each byte written is xor'ed with the key.
 */
public class XorOutputStream extends FilterOutputStream {
    private final byte key;

    public XorOutputStream(OutputStream out, byte key) {
        super(out);
        this.key = key;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b ^ key);
    }
}
