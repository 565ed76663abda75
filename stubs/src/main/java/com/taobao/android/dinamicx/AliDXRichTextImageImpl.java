// Stand-in for the DinamicX card renderer: a default engine service (rich-text images, hardware level, monitor,
// remote log, template download, umbrella monitor); they hold nothing here.
package com.taobao.android.dinamicx;

public class AliDXRichTextImageImpl {
    public AliDXRichTextImageImpl() {
    }
}
