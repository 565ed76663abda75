/*
 * Declares the media operations: uploading and downloading files with listener callbacks,
 * cancelling a task by id, and turning a media id into a plain, sized, authorized or thumbnail URL
 * or into image dimensions. CppProxy implements each of them by forwarding the call to a native
 * method, passing the proxy's native handle first and the caller's arguments unchanged. The Java
 * side does no checking or conversion of its own, so null handling and the values returned come
 * from native code. The native object behind a proxy is released once, either by an explicit
 * djinniPrivateDestroy call or from finalize.
 */
package com.alibaba.dingpaas.aim;

import java.util.concurrent.atomic.AtomicBoolean;

/** AIM 多媒体服务 */
public abstract class AIMMediaService {

    /** 上传文件对接口 */
    public abstract void uploadFile(AIMUploadFileParam param, AIMUploadFileListener listener);

    /** 下载文件对接口 */
    public abstract void downloadFile(AIMDownloadFileParam param, AIMDownloadFileListener listener);

    /** 取消上传或者下载对接口 */
    public abstract void cancelFileTask(String taskId);

    /** mediaId -> imageUrl */
    public abstract String transferMediaIdToImageUrl(String mediaId, AIMImageSizeType type);

    /**
     * Like transferMediaIdToImageUrl but with an extra bizType; in CppProxy the media id, size
     * type and bizType go to native code in that order.
     */
    public abstract String transferMediaIdToImageUrlWithBizType(String mediaId, AIMImageSizeType type, String bizType);

    /** mediaId -> url */
    public abstract String transferMediaIdToUrl(String mediaId);

    /**
     * The bizType variant of transferMediaIdToUrl; CppProxy hands both strings to native code
     * unchanged and returns its string.
     */
    public abstract String transferMediaIdToUrlWithBizType(String mediaId, String bizType);

    /**
     * Builds a sized image URL that uses the given authInfo; CppProxy passes the media id, size
     * type and auth info to native code and returns its result.
     */
    public abstract String transferMediaIdToAuthImageUrl(String mediaId, AIMImageSizeType type, AIMMediaAuthInfo authInfo);

    /**
     * Combines the auth and bizType variants: media id, size type, auth info and bizType are
     * passed to native code in that order.
     */
    public abstract String transferMediaIdToAuthImageUrlBizType(String mediaId, AIMImageSizeType type, AIMMediaAuthInfo authInfo, String bizType);

    /**
     * Authorized form of transferMediaIdToUrl, with no size type; the auth info is passed through
     * to native code as given.
     */
    public abstract String transferMediaIdToAuthUrl(String mediaId, AIMMediaAuthInfo authInfo);

    /**
     * Same as transferMediaIdToAuthUrl with a bizType appended after the auth info.
     */
    public abstract String transferMediaIdToAuthUrlBizType(String mediaId, AIMMediaAuthInfo authInfo, String bizType);

    /** 提取url中的constant部分 */
    public abstract String getUrlConstantPart(String url);

    /**
     * Returns an AIMImageDimensions object for a media id; CppProxy obtains it from a single
     * native call.
     */
    public abstract AIMImageDimensions transferMediaIdToImageDimensions(String mediaId);

    /**
     * Thumbnail URL for a media id, selected by bizType and the thumbnail file type; both are
     * passed through as given.
     */
    public abstract String transferMediaIdToThumbnailUrlWithFileType(String mediaId, String bizType, AIMMediaThumbnailFileType fileType);

    /**
     * Authorized form of the thumbnail lookup, with authInfo second, followed by bizType and then
     * fileType.
     */
    public abstract String transferMediaIdToAuthThumbnailUrlWithFileType(String mediaId, AIMMediaAuthInfo authInfo, String bizType, AIMMediaThumbnailFileType fileType);
    /**
     * Java proxy for a native media service object; Java code in this class never calls its
     * private constructor, so instances are created from native code.
     */
    public static final class CppProxy extends AIMMediaService
    {
        /**
         * Handle of the native object; the constructor rejects zero, so the handle is non-zero for
         * the proxy's life, and it is the first argument of each native method here.
         */
        private final long nativeRef;
        /**
         * Becomes true on the first djinniPrivateDestroy call; because getAndSet is atomic, the
         * native release happens once even if an explicit call and finalize run on different
         * threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would refer to no native object, so construction fails with a
            // RuntimeException rather than producing a proxy that passes zero to every native
            // call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void djinniPrivateDestroy()
        {
            // getAndSet returns the previous value, so only the first caller sees false and frees
            // the native object; a later call, such as finalize after an explicit destroy, sees
            // true and does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Called by the garbage collector before reclaiming the proxy, so the native object is
         * freed even if djinniPrivateDestroy was never called.
         */
        @Override
        public void finalize() throws Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void uploadFile(AIMUploadFileParam param, AIMUploadFileListener listener)
        {
            // The method returns nothing; any upload outcome can reach the caller only through the
            // listener handed to native code with the parameters.
            uploadFileNative(this.nativeRef, param, listener);
        }
        private native void uploadFileNative(long _nativeRef, AIMUploadFileParam param, AIMUploadFileListener listener);

        @Override
        public void downloadFile(AIMDownloadFileParam param, AIMDownloadFileListener listener)
        {
            downloadFileNative(this.nativeRef, param, listener);
        }
        private native void downloadFileNative(long _nativeRef, AIMDownloadFileParam param, AIMDownloadFileListener listener);

        @Override
        public void cancelFileTask(String taskId)
        {
            // The task id is passed through unchanged; which upload or download it matches is
            // decided by native code.
            cancelFileTaskNative(this.nativeRef, taskId);
        }
        private native void cancelFileTaskNative(long _nativeRef, String taskId);

        @Override
        public String transferMediaIdToImageUrl(String mediaId, AIMImageSizeType type)
        {
            return transferMediaIdToImageUrlNative(this.nativeRef, mediaId, type);
        }
        private native String transferMediaIdToImageUrlNative(long _nativeRef, String mediaId, AIMImageSizeType type);

        @Override
        public String transferMediaIdToImageUrlWithBizType(String mediaId, AIMImageSizeType type, String bizType)
        {
            return transferMediaIdToImageUrlWithBizTypeNative(this.nativeRef, mediaId, type, bizType);
        }
        private native String transferMediaIdToImageUrlWithBizTypeNative(long _nativeRef, String mediaId, AIMImageSizeType type, String bizType);

        @Override
        public String transferMediaIdToUrl(String mediaId)
        {
            return transferMediaIdToUrlNative(this.nativeRef, mediaId);
        }
        private native String transferMediaIdToUrlNative(long _nativeRef, String mediaId);

        @Override
        public String transferMediaIdToUrlWithBizType(String mediaId, String bizType)
        {
            return transferMediaIdToUrlWithBizTypeNative(this.nativeRef, mediaId, bizType);
        }
        private native String transferMediaIdToUrlWithBizTypeNative(long _nativeRef, String mediaId, String bizType);

        @Override
        public String transferMediaIdToAuthImageUrl(String mediaId, AIMImageSizeType type, AIMMediaAuthInfo authInfo)
        {
            return transferMediaIdToAuthImageUrlNative(this.nativeRef, mediaId, type, authInfo);
        }
        private native String transferMediaIdToAuthImageUrlNative(long _nativeRef, String mediaId, AIMImageSizeType type, AIMMediaAuthInfo authInfo);

        @Override
        public String transferMediaIdToAuthImageUrlBizType(String mediaId, AIMImageSizeType type, AIMMediaAuthInfo authInfo, String bizType)
        {
            return transferMediaIdToAuthImageUrlBizTypeNative(this.nativeRef, mediaId, type, authInfo, bizType);
        }
        private native String transferMediaIdToAuthImageUrlBizTypeNative(long _nativeRef, String mediaId, AIMImageSizeType type, AIMMediaAuthInfo authInfo, String bizType);

        @Override
        public String transferMediaIdToAuthUrl(String mediaId, AIMMediaAuthInfo authInfo)
        {
            return transferMediaIdToAuthUrlNative(this.nativeRef, mediaId, authInfo);
        }
        private native String transferMediaIdToAuthUrlNative(long _nativeRef, String mediaId, AIMMediaAuthInfo authInfo);

        @Override
        public String transferMediaIdToAuthUrlBizType(String mediaId, AIMMediaAuthInfo authInfo, String bizType)
        {
            return transferMediaIdToAuthUrlBizTypeNative(this.nativeRef, mediaId, authInfo, bizType);
        }
        private native String transferMediaIdToAuthUrlBizTypeNative(long _nativeRef, String mediaId, AIMMediaAuthInfo authInfo, String bizType);

        @Override
        public String getUrlConstantPart(String url)
        {
            // The URL is handed to native code, and the string it returns is returned as is, with
            // no parsing on the Java side.
            return getUrlConstantPartNative(this.nativeRef, url);
        }
        private native String getUrlConstantPartNative(long _nativeRef, String url);

        @Override
        public AIMImageDimensions transferMediaIdToImageDimensions(String mediaId)
        {
            return transferMediaIdToImageDimensionsNative(this.nativeRef, mediaId);
        }
        private native AIMImageDimensions transferMediaIdToImageDimensionsNative(long _nativeRef, String mediaId);

        @Override
        public String transferMediaIdToThumbnailUrlWithFileType(String mediaId, String bizType, AIMMediaThumbnailFileType fileType)
        {
            return transferMediaIdToThumbnailUrlWithFileTypeNative(this.nativeRef, mediaId, bizType, fileType);
        }
        private native String transferMediaIdToThumbnailUrlWithFileTypeNative(long _nativeRef, String mediaId, String bizType, AIMMediaThumbnailFileType fileType);

        @Override
        public String transferMediaIdToAuthThumbnailUrlWithFileType(String mediaId, AIMMediaAuthInfo authInfo, String bizType, AIMMediaThumbnailFileType fileType)
        {
            return transferMediaIdToAuthThumbnailUrlWithFileTypeNative(this.nativeRef, mediaId, authInfo, bizType, fileType);
        }
        private native String transferMediaIdToAuthThumbnailUrlWithFileTypeNative(long _nativeRef, String mediaId, AIMMediaAuthInfo authInfo, String bizType, AIMMediaThumbnailFileType fileType);
    }
}
