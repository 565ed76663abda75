/*
 * Reads UTF-8 JSON for the fastjson2 base reader by pulling bytes from an InputStream into a
 * growing streamBytes array. Each readStreamBytes call fetches one block, and end of stream marks
 * reading done.
 */
package com.alibaba.streamjson;

import com.alibaba.fastjson2.BaseJSONStreamReaderUTF8;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class JSONStreamReaderUTF8 extends BaseJSONStreamReaderUTF8 {
    public final InputStream in;

    /**
     * @param presetSize 小于等于0时使用context的默认BufferSize
     */
    public JSONStreamReaderUTF8(JSONReader.Context context, InputStream in, int presetSize) {
        super(context, false);
        start = offset = 0;
        this.in = in;
        // A preset size of zero or less falls back to the context buffer size.
        this.presetSize = presetSize > 0 ? presetSize : context.getBufferSize();
    }

    public JSONStreamReaderUTF8(JSONReader.Context context, InputStream in) {
        this(context, in, context.getBufferSize());
    }


    @Override
    public void readStreamBytes() {
        if (readDone) {
            return;
        }
        try {
            // Reads at most 4096 bytes per call; with length 8192 and readOffset 6000, req is
            // 2192.
            int req = streamBytes.length - readOffset < 4096 ? streamBytes.length - readOffset : 4096;
            int rb = in.read(streamBytes, readOffset, req);
            if (rb == -1) {
                readDone = true;
                // The received byte count becomes both end and length.
                this.end = this.length = readOffset;
                return;
            }
            readOffset += rb;
            //提前检查 是否需要进行扩容操作 以减少 判断逻辑
            if (readOffset == streamBytes.length) {
                // Growing when full keeps req above zero next time; a zero-length read returns 0
                // rather than -1 and would never reach end of stream.
                streamBytes = Arrays.copyOf(streamBytes, streamBytes.length + context.getBufferSize());
            }
        } catch (IOException ioe) {
            throw new JSONException("read error", ioe);
        }
    }

    @Override
    public byte[] getStreamBytes() {
        return super.getStreamBytes();
    }

    @Override
    public void close() {
        // Also closes the stream and swallows any IOException from it.
        super.close();
        if (this.in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
