/*
 * Wraps the stream that BaseImageDownloader decodes. skip loops over the inner stream's skip and,
 * when that returns 0, reads one byte to tell a pause from the end.
 */
package org.drarivel.xnews_es.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream whose skip goes on until it has skipped what was asked or the stream ends, as
 * BitmapFactory needs on a slow connection
 */
public class FlushedInputStream extends FilterInputStream {

    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            // For example, asked for 100 when the inner skip gives 60 and then 0: the byte read
            // brings the count to 61, and skipping goes on for the last 39.
            long step = in.skip(n - skipped);
            if (step == 0L) {
                // skip may stop early without the end: reading a byte tells which
                if (read() < 0) {
                    break;
                }
                step = 1L;
            }
            skipped += step;
        }
        return skipped;
    }
}
