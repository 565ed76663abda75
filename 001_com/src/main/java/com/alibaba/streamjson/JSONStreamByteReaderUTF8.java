/*
 * Feeds a fastjson2 UTF-8 reader from byte chunks pushed by another thread, not from a stream.
 * Producers call append with flipped ByteBuffers, and the parsing thread pulls them through
 * readStreamBytes into the growing streamBytes array. It stops when the BYTE_EOI sentinel arrives.
 */
package com.alibaba.streamjson;

import com.alibaba.fastjson2.BaseJSONStreamReaderUTF8;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONReader;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class JSONStreamByteReaderUTF8 extends BaseJSONStreamReaderUTF8 {
    /**
     * Matched by identity, so only this exact instance ends input; another empty buffer would be
     * copied as zero bytes.
     */
    public final ByteBuffer BYTE_EOI = ByteBuffer.allocate(0);
    /**
     * Unbounded, so offer() always takes the chunk however far the parsing worker lags behind.
     */
    public final BlockingQueue<ByteBuffer> queue = new LinkedBlockingQueue<ByteBuffer>();

    public JSONStreamByteReaderUTF8(JSONReader.Context ctx) {
        super(ctx, false);
        this.presetSize = ctx.getBufferSize();
    }

    /**
     * Queues the chunk for the parsing worker; the unbounded queue never refuses it.
     */
    public boolean append(ByteBuffer byteBuffer) {
        return queue.offer(byteBuffer);
    }


    @Override
    public void readStreamBytes() {
        if (readDone) {
            return;
        }
        try {
            // Blocks the parsing thread until a producer appends a chunk or the sentinel, so
            // parsing can run ahead of the data.
            ByteBuffer byteBuffer = queue.take();
            if (byteBuffer == BYTE_EOI) {
                readDone = true;
                this.end = this.length = readOffset;
                return;
            }
            // rm is how far the chunk overflows the free tail; for length 8192, readOffset 8000
            // and a 500-byte chunk, rm is 308, and the array grows by the larger of rm and the
            // buffer size, here to 16384.
            int rm = byteBuffer.capacity() - (streamBytes.length - readOffset);
            if (rm > 0) {
                int newSize;
                if (rm > context.getBufferSize())
                    newSize = streamBytes.length + rm;
                else
                    newSize = streamBytes.length + context.getBufferSize();
                streamBytes = Arrays.copyOf(streamBytes, newSize);
            }
            // Copies the full capacity from position 0, so the chunk must be flipped with limit
            // equal to capacity.
            byteBuffer.get(streamBytes, readOffset, byteBuffer.capacity());
            readOffset += byteBuffer.capacity();
        } catch (Exception ioe) {
            throw new JSONException("read error", ioe);
        }
    }


    @Override
    public byte[] getStreamBytes() {
        return super.getStreamBytes();
    }

}
