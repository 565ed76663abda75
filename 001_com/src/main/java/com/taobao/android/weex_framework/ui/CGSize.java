/*
 * Holds an immutable integer width and height with value equality: two sizes are equal exactly
 * when both dimensions match, and toString prints them as "100x200".
 */
package com.taobao.android.weex_framework.ui;

public final class CGSize {

    private final int mWidth;
    private final int mHeight;

    public CGSize(final int width, final int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns height
     */
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        if (obj instanceof CGSize) {
            CGSize rect = (CGSize) obj;
            return mWidth == rect.mWidth && mHeight == rect.mHeight;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal sizes hash alike; for example 1x2 hashes to 31 * 1 + 2 = 33.
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(mWidth);
        sb.append('x');
        sb.append(mHeight);
        return sb.toString();
    }
}
