/*
 * Immutable value describing one patch: the library it targets, the path of its patch file, its
 * MD5 digest and its patch version.
 */
package com.taobao.android.sopatch.model;

public class SoPatch {

    private final String libName;
    private final String patchFilePath;
    private final String md5;
    /**
     * Marked transient, so Java serialization leaves the version out.
     */
    private transient final int patchVersion;

    public SoPatch(String libName, String patchFilePath, String md5, int patchVersion) {
        this.libName = libName;
        this.patchFilePath = patchFilePath;
        this.md5 = md5;
        this.patchVersion = patchVersion;
    }

    public String libName() {
        return libName;
    }

    public String patchFilePath() {
        return patchFilePath;
    }

    public String md5() {
        return md5;
    }

    public int patchVersion() {
        return patchVersion;
    }

    @Override
    public String toString() {
        // Example: path "/a/b.so" with version 4 gives "/a/b.so(4)".
        return patchFilePath + "(" + patchVersion + ")";
    }
}
