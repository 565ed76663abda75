// Stand-in for the MMKV key-value library: what to do with a damaged file.
package com.tencent.mmkv;

public enum MMKVRecoverStrategic { OnErrorDiscard, OnErrorRecover }
