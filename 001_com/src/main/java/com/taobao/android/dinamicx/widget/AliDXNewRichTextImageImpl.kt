/*
 * Loads rich-text images through Phenix for the image-span widget. It copies each entry of the
 * option's extendParams onto the request as a loader extra. It attaches a DownloadImageListener
 * that hands the decoded bitmap to the caller's callback.
 */
package com.taobao.android.dinamicx.widget

import android.content.Context
import com.taobao.android.dinamicx.AliDXRichTextImageImpl
import com.taobao.android.dinamicx.widget.richtext.DXImageSpanWidgetNode
import com.taobao.phenix.intf.Phenix

class AliDXNewRichTextImageImpl : AliDXRichTextImageImpl(), IDXNewRichTextImageInterface {
    
    override fun downloadImage(context: Context?, url: String?, option: IDXNewRichTextImageInterface.RichTextImageOption?, callback: DXImageSpanWidgetNode.ImageLoadCallback?) {
        // Skips the load entirely when the URL is null or empty or no callback is given, so
        // nothing is fetched without a receiver.
        if (!url.isNullOrEmpty() && callback !== null) {
            Phenix.instance().load(url)
                    .also {
                        option?.extendParams?.forEach { entry ->
                            it.addLoaderExtra(entry.key, entry.value)
                        }
                    }
                    .succListener(DownloadImageListener(callback))
                    .fetch()
        }
    }
    
}
