/*
 * Reads a text file from the app's assets and returns its content as one string; read errors yield
 * whatever was read so far.
 */
package com.alibaba.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsUtil {
    public static final String TAG = "AssetsUtil";

    // No instances.
    public AssetsUtil() {
        // Every constructor call throws, so the class is usable only through its static method.
        throw new AssertionError("No instances.");
    }
    
    public static String getTemplate(Context context, String fileName) {
        StringBuilder str = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager assetManager = context.getAssets();
            // The reader is closed in the finally block.
            reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            // readLine strips line endings, so lines are joined with no separator: "a\nb" becomes
            // "ab".
            while ((line = reader.readLine()) != null) {
                str.append(line);
            }
        } catch (FileNotFoundException e) {
            // A missing asset is logged and the method returns an empty string.
            Log.d(TAG, "getTemplate: "+e.getMessage());
        } catch (IOException e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.d(TAG, "getTemplate: " + e.getMessage());
                }
            }
        }
        return str.toString();
    }

}
