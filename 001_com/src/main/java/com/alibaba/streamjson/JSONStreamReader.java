/*
 * Parses UTF-8 JSON into fastjson JSONObject values or typed objects, returning each result with
 * the raw bytes consumed. The InputStream overloads parse on the caller's thread. The chain
 * classes instead start a worker on ThreadExecutor at creation, take byte ranges through append,
 * and finish when end queues the sentinel. All paths share one static read context.
 */
package com.alibaba.streamjson;

import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONFactory;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.reader.ObjectReader;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class JSONStreamReader {
    /**
     * Shared by every parse; the suppliers make nested objects and arrays come out as fastjson
     * JSONObject and JSONArray.
     */
    public static JSONReader.Context context = JSONFactory.createReadContext();
    public static AtomicBoolean isPreload = new AtomicBoolean(false);

    static {
        context.setObjectSupplier(JSONObject::new);
        context.setArraySupplier(JSONArray::new);
    }

    public static void preload() {
        // Only flips the flag once; repeated calls leave it true.
        isPreload.compareAndSet(false, true);
    }

    public static Pair<JSONObject, byte[]> parse(InputStream inputStream) {
        return parse(inputStream, 0);
    }

    /**
     * Returns null for a null stream or a top-level JSON null; a splitBufferSize of zero or less
     * falls back to the context's buffer size.
     */
    public static Pair<JSONObject, byte[]> parse(InputStream inputStream, int splitBufferSize) {
        if (inputStream == null) {
            return null;
        }
        JSONStreamReaderUTF8 reader;
        if (splitBufferSize <= 0) {
            reader = new JSONStreamReaderUTF8(context, inputStream);
        } else {
            reader = new JSONStreamReaderUTF8(context, inputStream, splitBufferSize);
        }
        reader.initStatus();
        if (reader.nextIfNull()) {
            return null;
        }
        JSONObject object = new JSONObject();
        reader.read(object, 0L);
        // The second element holds the bytes read from the stream while parsing.
        return Pair.create(object, reader.getStreamBytes());
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Pair<T, byte[]> parseObject(InputStream inputStream, Class<T> clazz) {
        if (inputStream == null) {
            return null;
        }
        JSONStreamReaderUTF8 reader = new JSONStreamReaderUTF8(context, inputStream);
        long featuresOfContext = context.getFeatures();
        // The FieldBased feature chooses whether the object reader binds by fields rather than
        // accessors.
        boolean fieldBased = (featuresOfContext & JSONReader.Feature.FieldBased.mask) != 0;
        ObjectReader objectReader = context.provider.getObjectReader(clazz, fieldBased);
        reader.initStatus();
        T object = (T) objectReader.readObject(reader, clazz, null, 0L);
        // Runs the reader's queued resolve tasks on the finished object before the end check.
        reader.handleResolveTasks(object);
        // Trailing content after the object throws unless IgnoreCheckClose is set.
        if (!reader.isEnd() && (featuresOfContext & JSONReader.Feature.IgnoreCheckClose.mask) == 0) {
            throw new JSONException(reader.info("input not end"));
        }
        return Pair.create(object, reader.getStreamBytes());
    }


    /**
     * Call createParseChain, then append chunks in order, then end, then get; without end, the
     * worker waits in take and get never returns.
     */
    public static class StreamChain {
        public JSONStreamByteReaderUTF8 reader = null;

        public final StreamChain start() {
            // The worker starts parsing at once and blocks until data arrives, holding one of the
            // executor's four threads meanwhile.
            future = ThreadExecutor.submit(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    reader.initStatus();
                    if (reader.nextIfNull()) {
                        return null;
                    }
                    JSONObject object = new JSONObject();
                    reader.read(object, 0L);
                    return object;
                }
            });
            return this;
        }

        public Future<JSONObject> future;

        private StreamChain() {
            reader = new JSONStreamByteReaderUTF8(context);
        }

        /**
         * Copies the range into a fresh buffer, so the caller may reuse its array right after the
         * call.
         */
        public StreamChain append(byte[] bytes, int offset, int count) {
            // Bad ranges are ignored without error.
            if (bytes == null || count <= 0 || bytes.length < offset + count) {
                return this;
            }
            ByteBuffer byteBuffer = ByteBuffer.allocate(count);
            byteBuffer.put(bytes, offset, count);
            ((Buffer) byteBuffer).flip();
            // Chunks reach the worker in append order because the queue is FIFO.
            reader.append(byteBuffer);
            return this;
        }

        public StreamChain end() {
            reader.append(reader.BYTE_EOI);
            return this;
        }

        /**
         * Blocks until the worker finishes; parse errors surface wrapped in ExecutionException.
         */
        public JSONObject get() throws ExecutionException, InterruptedException {
            return future.get();
        }
    }

    public static StreamChain createParseChain() {
        return new StreamChain().start();
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class StreamObjectChain<T> {
        public JSONStreamByteReaderUTF8 reader = null;
        public Class<T> clazz;

        private StreamObjectChain(Class<T> clazz) {
            this.clazz = clazz;
            reader = new JSONStreamByteReaderUTF8(context);
        }

        public final StreamObjectChain start() {
            future = ThreadExecutor.submit(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    long featuresOfContext = context.getFeatures();
                    boolean fieldBased = (featuresOfContext & JSONReader.Feature.FieldBased.mask) != 0;
                    ObjectReader objectReader = context.provider.getObjectReader(clazz, fieldBased);
                    reader.initStatus();
                    T object = (T) objectReader.readObject(reader, clazz, null, 0L);
                    reader.handleResolveTasks(object);
                    if (!reader.isEnd() && (featuresOfContext & JSONReader.Feature.IgnoreCheckClose.mask) == 0) {
                        throw new JSONException(reader.info("input not end"));
                    }
                    return object;
                }
            });
            return this;
        }


        public Future<T> future;

        public StreamObjectChain append(byte[] bytes, int offset, int count) {
            if (bytes == null || count <= 0 || bytes.length < offset + count) {
                return this;
            }
            ByteBuffer byteBuffer = ByteBuffer.allocate(count);
            byteBuffer.put(bytes, offset, count);
            ((Buffer) byteBuffer).flip();
            reader.append(byteBuffer);
            return this;
        }

        public StreamObjectChain end() {
            // The worker only stops waiting and checks for the end of input after this sentinel.
            reader.append(reader.BYTE_EOI);
            return this;
        }

        public T get() throws ExecutionException, InterruptedException {
            return future.get();
        }
    }


    public static <T> StreamObjectChain<T> createParseObjectChain(Class<T> clazz) {
        // Built raw, hence the unchecked suppression on the class.
        return new StreamObjectChain(clazz).start();
    }
}
