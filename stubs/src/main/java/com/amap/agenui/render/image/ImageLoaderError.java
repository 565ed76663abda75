// Stand-in for the AGenUI SDK: an image load failure.
package com.amap.agenui.render.image;

public class ImageLoaderError {
    private final String url;
    private final Throwable cause;

    private ImageLoaderError(String url, Throwable cause) {
        this.url = url;
        this.cause = cause;
    }

    public static ImageLoaderError networkError(String url, Throwable cause) {
        return new ImageLoaderError(url, cause);
    }

    public String getUrl() {
        return url;
    }

    public Throwable getCause() {
        return cause;
    }
}
