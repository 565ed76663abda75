/*
 * Defines the AVIF MIME type and recognises AVIF data by the ASCII bytes "avif", which the checker
 * compares starting at byte offset 8 of the header.
 */
package com.taobao.pexode.decoder;

import com.taobao.pexode.mimetype.MimeType;
import com.taobao.pexode.mimetype.MimeTypeCheckUtil;

public class AvifMimeType {
    public static final int AVIF_HEADER_LENGTH;

    public static final byte[] AVIF_HEADER = MimeTypeCheckUtil.asciiBytes("avif");
    public static final MimeType AVIF;

    static {
        AVIF_HEADER_LENGTH = AVIF_HEADER.length;

        AVIF = new MimeType("AVIF", "AVIF", new String[]{"avif"},
                new MimeType.MimeTypeChecker() {
                    @Override
                    public boolean isMyHeader(byte[] header) {
                        // A null header, or one shorter than the four pattern bytes, is rejected
                        // before any matching. requestMinHeaderSize reports that same length.
                        return header != null
                                && header.length >= AVIF_HEADER_LENGTH
                                && MimeTypeCheckUtil.matchBytePattern(header,
                                8,
                                AVIF_HEADER);
                    }

                    @Override
                    public int requestMinHeaderSize() {
                        return AVIF_HEADER_LENGTH;
                    }
                });
    }
}
