// Stand-in for the Weex ability bundle: the CDN image provider for pages (no images decoded here).
package com.taobao.android.weex_ability;

public class AlicdnImageProvider {
}
