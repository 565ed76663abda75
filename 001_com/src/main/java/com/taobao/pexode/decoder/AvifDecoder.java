/*
 * Decodes AVIF images through a native library that is fetched and loaded asynchronously at run
 * time. Each construction starts a load. The load callback records the result in static state and
 * reports it to the listener set through setRemoteSoLoadListener, or holds the report until a
 * listener is set. It also copies the result into RemoteSoFetchHelper and retries after a failure.
 * Until a load succeeds, isSupported and detectMimeType decline AVIF. decode works out image
 * bounds if they are not yet known, then has native code write pixels straight into a bitmap's
 * memory. If the ashmem or inBitmap attempt fails and degrading is allowed, it falls back to a
 * plain bitmap.
 */
package com.taobao.pexode.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.taobao.android.remoteso.RemoteSo;
import com.taobao.android.remoteso.api.loader.LoadCallback;
import com.taobao.android.remoteso.api.loader.LoadResult;
import com.taobao.pexode.DecodeHelper;
import com.taobao.pexode.PexodeOptions;
import com.taobao.pexode.PexodeResult;
import com.taobao.pexode.common.DegradeEventListener;
import com.taobao.pexode.common.NdkCore;
import com.taobao.pexode.entity.RewindableStream;
import com.taobao.pexode.exception.NotSupportedException;
import com.taobao.pexode.exception.PexodeException;
import com.taobao.pexode.mimetype.DefaultMimeTypes;
import com.taobao.pexode.mimetype.MimeType;
import com.taobao.tcommon.log.FLog;

import java.io.FileDescriptor;
import java.io.IOException;

public class AvifDecoder extends FilledBitmapDecoder {
    /**
     * With sRetryTime starting at 0, a chain of failures makes at most three load attempts:
     * failures at counts 0 and 1 each trigger a retry, and the failure at count 2 stops.
     */
    private static final int MAX_RETRY_TIME = 2;

    /**
     * All of these fields are static and shared by every AvifDecoder. sRetryTime is never reset,
     * so after earlier failures a later instance's load retries fewer times or not at all.
     */
    private static boolean sIsSoInstalled = false;
    private static int sRetryTime = 0;
    /**
     * Set when a load finishes with no listener registered; setRemoteSoLoadListener then replays
     * the stored result.
     */
    private static boolean sDelayReport = false;
    private static RemoteSoLoadListener mRemoteSoLoadListener;

    public interface RemoteSoLoadListener {
        void loadFinished(boolean isInstalled, int failTime);
    }

    static {
        // Adds AVIF to the shared extension-type list when the class is first initialized, before
        // any instance exists.
        DefaultMimeTypes.ALL_EXTENSION_TYPES.add(AvifMimeType.AVIF);
    }

    public AvifDecoder() {
        String libName = getLibraryName();
        try {
            // A Throwable raised while starting the load marks the library absent and is logged,
            // and construction still completes.
            loadRemoteSo(libName);
        } catch (Throwable throwable) {
            sIsSoInstalled = false;
            FLog.e("Pexode", "system load lib%s.so error=%s", libName, throwable);
        }
    }

    private static void loadRemoteSo(final String libName) {
        RemoteSo.loader().loadAsync(libName, new LoadCallback() {

            @Override
            public void onLoadFinished(@NonNull LoadResult result) {
                // A null result counts as a failed load.
                sIsSoInstalled = (result != null) ? result.isLoadSuccess() : false;
                FLog.e("Pexode", "load remote lib%s.so status=%b index=%d", libName, sIsSoInstalled, sRetryTime);

                if (mRemoteSoLoadListener != null) {
                    sDelayReport = false;
                    mRemoteSoLoadListener.loadFinished(sIsSoInstalled, sRetryTime);
                } else {
                    sDelayReport = true;
                }

                // Runs on every callback, success or failure, so the helper always holds the
                // latest outcome.
                RemoteSoFetchHelper.getInstance().setRemoteSoLoadSuccess(sIsSoInstalled);

                // The retry starts from inside the callback, so the attempts run one after another
                // rather than in parallel.
                if (!sIsSoInstalled && sRetryTime < MAX_RETRY_TIME) {
                    sRetryTime = sRetryTime + 1;
                    loadRemoteSo(libName);
                }
            }
        });
    }

    private static String getLibraryName() {
        return "pexavif";
    }

    @Override
    public boolean canDecodeIncrementally(MimeType mimeType) {
        return false;
    }

    @Override
    public void prepare(Context appContext) {
        if (!sIsSoInstalled) {
            FLog.i("Pexode", "retry load lib%s.so result=%b", getLibraryName(), sIsSoInstalled);
        }
    }

    @Override
    public boolean isSupported(MimeType mimeType) {
        // AVIF is rejected until a load has succeeded, so the decoder stays out of use while the
        // library is missing.
        return sIsSoInstalled && AvifMimeType.AVIF.isSame(mimeType);
    }

    @Override
    public boolean acceptInputType(int inputType, MimeType oriMime, boolean isProgressive) {
        // input type 3 is a plain stream, which the native decoder can't read
        return inputType != 3;
    }

    @Override
    public MimeType detectMimeType(byte[] data) {
        // The header is only checked once the library is loaded. Before that the result is null,
        // so the data is not identified as AVIF here.
        return sIsSoInstalled && AvifMimeType.AVIF.isMyHeader(data) ? AvifMimeType.AVIF : null;
    }

    @Override
    public PexodeResult decode(RewindableStream plainStream, PexodeOptions options, DegradeEventListener listener) throws PexodeException, IOException {
        // When bounds are unknown, native code is called with buffer input (type 1) or
        // file-descriptor input (type 2). Its boolean result is ignored; the isSizeAvailable check
        // below decides whether decoding goes on. Any other input type does nothing here.
        if (!options.isSizeAvailable()) {
            if (plainStream.getInputType() == 1) {
                nativeDecodeBytesWithOutBuffer(plainStream.getBuffer(), plainStream.getBufferOffset(), plainStream.getBufferLength(), options, plainStream.getBuffer());
            } else if (plainStream.getInputType() == 2) {
                nativeDecodeFdWithOutBuffer(plainStream.getFD(), options, null);
            } else if (plainStream.getInputType() == 3) {
                throw new NotSupportedException("Not support stream type when AvifImage decoding!");
            }
        } else {
            // Rescales the known size only when the sample size differs from the one last
            // recorded. Example: 1000x600 with sampleSize 2 gives width 1000/2 = 500 and height
            // 600*500/1000 = 300, so the height follows the width's integer-divided ratio.
            if (options.sampleSize != DecodeHelper.getLastSampleSizeInOptions(options)) {
                int outWidth = options.outWidth;
                options.outWidth = outWidth / options.sampleSize;
                options.outHeight = options.outHeight * options.outWidth / outWidth;
            }
        }

        // Recording the sample size means a later call with the same options and the same
        // sampleSize skips the rescaling.
        DecodeHelper.setLastSampleSizeInOptions(options, options.sampleSize);

        // Bounds-only requests and cancelled requests return null once the sizes are set.
        if (options.justDecodeBounds || DecodeHelper.cancelledInOptions(options)) {
            return null;
        }

        final Bitmap returnBitmap;
        if (!options.isSizeAvailable()) {
            FLog.e("Pexode", "AvifDecoder size unavailable before bitmap decoding");
            return null;
        }
        // Tries ashmem first unless it has been forced off globally, then reuse of the caller's
        // bitmap, then a plain allocation.
        if (options.enableAshmem && !DecodeHelper.instance().forcedDegrade2NoAshmem) {
            returnBitmap = decodeAshmem(plainStream, options, listener);
        } else if (options.inBitmap != null && !DecodeHelper.instance().forcedDegrade2NoInBitmap) {
            returnBitmap = decodeInBitmap(plainStream, options, listener);
        } else {
            returnBitmap = decodeNormal(plainStream, options);
        }
        FLog.e("Pexode", "AvifDecoder returnBitmap=%s", returnBitmap);
        return PexodeResult.wrap(returnBitmap);
    }

    @Override
    public Bitmap decodeNormal(RewindableStream stream, PexodeOptions options) throws PexodeException {
        // Unlike the other two paths, this one has no fallback; a failed native decode returns
        // null.
        Bitmap bitmap = newBitmap(options, false);

        if (doNativeDecode(stream, options, bitmap, false)) {
            return bitmap;
        } else {
            return null;
        }
    }

    @Override
    public Bitmap decodeAshmem(RewindableStream stream, PexodeOptions options, DegradeEventListener listener) throws PexodeException, IOException {
        Bitmap bitmap = newBitmap(options, true);

        if (doNativeDecode(stream, options, bitmap, true)) {
            return bitmap;
        }

        // try again without Ashmem
        Bitmap returnBitmap = null;
        if (!DecodeHelper.cancelledInOptions(options) && options.allowDegrade2NoAshmem) {
            // Rewinds so the retry reads the data from the start. The listener is told only when
            // the request is not cancelled, along with whether the fallback produced a bitmap.
            stream.rewind();

            returnBitmap = decodeNormal(stream, options);
            if (!DecodeHelper.cancelledInOptions(options)) {
                listener.onDegraded2NoAshmem(returnBitmap != null);
            }
        }
        return returnBitmap;
    }

    private boolean doNativeDecode(RewindableStream plainStream, PexodeOptions options, Bitmap bitmap, boolean xmPin) {
        // If invalidBitmap rejects the target, the decode fails without calling native code.
        if (invalidBitmap(bitmap, options, "AvifDecoder decodeIntoBitmap")) {
            return false;
        }

        final long pixels;
        // Both branches take the pixel address. Only when xmPin is false is the bitmap then
        // unpinned through NdkCore; that is the path decodeNormal and decodeInBitmap take.
        if (xmPin) {
            pixels = getPixelAddressFromBitmap(bitmap);
        } else {
            pixels = getPixelAddressFromBitmap(bitmap);
            NdkCore.nativeUnpinBitmap(bitmap);
        }
        // A zero address, or an input type other than 1 or 2, returns false, which the callers
        // treat as a failed decode.
        if (plainStream.getInputType() == 1) {
            if (pixels != 0) {
                return nativeDecodeBytesWithOutAddress(plainStream.getBuffer(), plainStream.getBufferOffset(), plainStream.getBufferLength(), options, pixels);
            }
        } else if (plainStream.getInputType() == 2) {
            if (pixels != 0) {
                return nativeDecodeFdWithOutAddress(plainStream.getFD(), options, pixels);
            }
        }
        return false;
    }

    @Override
    public Bitmap decodeInBitmap(RewindableStream plainStream, PexodeOptions options, DegradeEventListener listener) throws PexodeException, IOException {
        // Decodes straight into the caller's options.inBitmap and returns that same object on
        // success.
        if (doNativeDecode(plainStream, options, options.inBitmap, false)) {
            return options.inBitmap;
        }

        // try again without inBitmap
        Bitmap returnBitmap = null;
        if (!DecodeHelper.cancelledInOptions(options) && options.allowDegrade2NoInBitmap) {
            plainStream.rewind();

            returnBitmap = decodeNormal(plainStream, options);
            if (!DecodeHelper.cancelledInOptions(options)) {
                listener.onDegraded2NoInBitmap(returnBitmap != null);
            }
        }
        return returnBitmap;
    }

    @Override
    public String toString() {
        return "AvifDecoder@" + Integer.toHexString(hashCode());
    }

    /**
     * The WithOutBuffer variants are used only for the bounds pass in decode. The WithOutAddress
     * variants write pixels at a raw address taken from a bitmap.
     */
    private static native boolean nativeDecodeBytesWithOutBuffer(byte[] source, int offset, int length, PexodeOptions options, byte[] ret);

    private static native boolean nativeDecodeBytesWithOutAddress(byte[] source, int offset, int length, PexodeOptions options, long bitmap);

    private static native boolean nativeDecodeFdWithOutBuffer(FileDescriptor fileDescriptor, PexodeOptions options, byte[] ret);

    private static native boolean nativeDecodeFdWithOutAddress(FileDescriptor fileDescriptor, PexodeOptions options, long bitmap);


    public static void setRemoteSoLoadListener(RemoteSoLoadListener listener) {
        mRemoteSoLoadListener = listener;
        // Replays a result that arrived before any listener was set. sDelayReport stays set until
        // the next load callback, so a listener set later in the meantime also receives the stored
        // result.
        if (sDelayReport) {
            listener.loadFinished(sIsSoInstalled, sRetryTime);
        }
    }
}
