// Stand-in for the host's markable stream: a buffered stream that can go back to a saved position.
package com.autonavi.common.imageloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkableInputStream extends BufferedInputStream {
    public MarkableInputStream(InputStream in) {
        super(in);
    }

    public void allowMarksToExpire(boolean allow) {
    }

    public long savePosition(int readLimit) {
        mark(readLimit);
        return pos;
    }

    public void reset(long position) throws IOException {
        reset();
    }
}
