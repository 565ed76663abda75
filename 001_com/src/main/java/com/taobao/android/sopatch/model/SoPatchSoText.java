/*
 * Immutable description of one library entry: its name, patch version, MD5 digest and size in
 * bytes. The constructor takes the version before the digest and size, which differs from the
 * field order.
 */
package com.taobao.android.sopatch.model;

public class SoPatchSoText {
    private final String name;
    private final String md5;
    private final long size;
    private final int patchVersion;

    public SoPatchSoText(String name, int patchVersion, String md5, long size) {
        this.name = name;
        this.md5 = md5;
        this.size = size;
        this.patchVersion = patchVersion;
    }

    public String name() {
        return name;
    }

    public String md5() {
        return md5;
    }

    public long size() {
        return size;
    }

    public int patchVersion() {
        return patchVersion;
    }
}
