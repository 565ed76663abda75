/*
 * Collects sample bytes in memory and trains a zstd dictionary from them through a native call.
 * Samples are appended end to end into one buffer while each sample's length is recorded in a
 * list, so the native trainer can split the buffer again. trainDict fills a caller buffer, and
 * trainToFile writes the trained bytes to a file. addSample can trigger trainToFile once, when the
 * buffer grows past an auto-train threshold. reset clears both the buffer and the length list,
 * which must stay in step.
 */
package com.android.taobao.zstd.dict;

import android.util.Log;

import com.android.taobao.zstd.Zstd;
import com.android.taobao.zstd.ZstdException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZstdDictTrainer {
    public static final String TAG = "ZstdDictTrainer";
    /**
     * 100 << 10 is 102400 bytes, the largest dictionary size the constructor accepts.
     */
    public static final int MAX_DICT_SIZE = 100 << 10;
    public final int dictSize;
    public final List<Integer> sampleSizes;
    public final ByteArrayOutputStream sampleBuffer;
    /**
     * Buffer size in bytes that triggers one automatic training; 0 disables it.
     */
    public int autoTrainThreshold;
    public File dictFile;

    public ZstdDictTrainer(int maxDictSize) {
        if (maxDictSize > MAX_DICT_SIZE) {
            throw new IllegalArgumentException("Dict size should smaller than 100K");
        }
        this.dictSize = maxDictSize;
        sampleSizes = new ArrayList<>();
        sampleBuffer = new ByteArrayOutputStream();
        autoTrainThreshold = 0;
    }

    public void setAutoTrain(int threshold, File outDictFile) {
        autoTrainThreshold = threshold;
        dictFile = outDictFile;
    }

    public int trainDict(byte[] dictBuf) throws ZstdException, IllegalArgumentException {
        int bufSize = sampleBuffer.size();
        if (bufSize == 0) {
            throw new IllegalArgumentException("sample data is empty");
        }
        if (dictBuf == null || dictBuf.length < dictSize) {
            throw new IllegalArgumentException("dict is too small");
        }
        // Only a warning: with dictSize 1024, fewer than 102400 sample bytes still proceed to
        // training.
        if (bufSize < 100 * dictSize) {
            Log.w(TAG, "Sample size recommend large than " + (100 * dictSize));
        }
        long[] sizes = new long[sampleSizes.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = sampleSizes.get(i);
        }
        // The local shadows the field; the native result is passed to Zstd.checkError before being
        // cast to the dictionary length.
        long dictSize = trainFromBuffer(dictBuf, this.dictSize, sampleBuffer.toByteArray(), sizes, sizes.length);
        Zstd.checkError(dictSize);
        return (int) dictSize;
    }

    public synchronized void addSample(byte[] sample) {
        try {
            // The length is recorded only after the write succeeds, so a failed write adds no size
            // entry.
            sampleBuffer.write(sample);
            sampleSizes.add(sample.length);
            if (autoTrainThreshold > 0 && sampleBuffer.size() > autoTrainThreshold) {
                // Cleared before training so auto-training runs at most once, even when it fails;
                // any exception, including one from a null dictFile, is only printed.
                autoTrainThreshold = 0;
                trainToFile(dictFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSample(String sample) {
        // Uses the platform default charset; each line read from a file arrives here without its
        // line terminator.
        addSample(sample.getBytes());
    }

    public void addSamplesFromFile(File file) {
        if (file != null && file.exists() && file.canRead()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    addSample(line);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean trainToFile(File outDictFile) throws ZstdException, IllegalArgumentException, IOException {
        byte[] dict = new byte[dictSize];
        int trainSize = trainDict(dict);
        // A zero-length result writes no file and returns false.
        if (trainSize == 0) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(outDictFile)) {
            out.write(dict, 0, trainSize);
            return true;
        }
    }

    /**
     * The auto-train threshold and target file are left unchanged.
     */
    public void reset() {
        sampleSizes.clear();
        sampleBuffer.reset();
    }

    public static native long trainFromBuffer(byte[] dictBuffer, int dictBufferCapacity, byte[] samplesBuffer, long[] samplesSizes, int nbSamples);
}
