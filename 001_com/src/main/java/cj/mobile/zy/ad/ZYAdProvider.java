/*
 * Empty FileProvider subclass; all file-sharing behaviour comes from the AndroidX base class.
 */
package cj.mobile.zy.ad;

import androidx.core.content.FileProvider;

public class ZYAdProvider extends FileProvider {
}
