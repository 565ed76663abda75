// Stand-in for the Phenix image library: the default disk cache supplier.
package com.taobao.phenix.compat;

public class SimpleDiskCacheSupplier {
}
