/*
 * Plain holder for a long key, a short type and three value slots.
 */
package com.taobao.android.dinamicx_smooth_butter;

public class DXConstAttribute {
    public long key;
    public short type;
    public int intValue;
    public long longValue;
    public String stringValue;
}
