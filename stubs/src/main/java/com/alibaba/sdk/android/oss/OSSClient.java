// Stand-in for the object-store (OSS) Android SDK: called members only. Uploads are copied into a
// local folder, <oss.store.dir>/<bucket>/<objectKey> (setting oss.store.dir, default ../stubs/data/oss).
package com.alibaba.sdk.android.oss;

import android.content.Context;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSClient {
    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ExecutorService executor;

    /**
     * Only the pool size is taken from conf; the timeouts, the retry count, the context and the
     * endpoint play no part here, whereas the SDK uses them for its network requests.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.executor = Executors.newFixedThreadPool(Math.max(1, conf == null ? 5 : conf.getMaxConcurrentRequest()));
    }

    /** The local file an object of the bucket is stored as. */
    public static File objectFile(String bucket, String key) {
        return new File(new File(System.getProperty("oss.store.dir", "../stubs/data/oss"), bucket), key);
    }

    /**
     * Gives a file URI of the local copy instead of the endpoint-based web address the SDK builds.
     */
    public String presignPublicObjectURL(String bucket, String key) {
        return objectFile(bucket, key).toURI().toString();
    }

    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        String ak = credentialProvider == null ? null : credentialProvider.getAccessKeyId();
        if (ak == null || ak.isEmpty()) {
            throw new ServiceException(403, "The OSS Access Key Id you provided does not exist.", "InvalidAccessKeyId", UUID.randomUUID().toString());
        }
        File src = new File(request.getUploadFilePath());
        if (!src.isFile()) throw new ClientException("file not found: " + src);
        File dst = objectFile(request.getBucketName(), request.getObjectKey());
        long total = src.length();
        long done = 0;
        try {
            dst.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (Thread.currentThread().isInterrupted()) throw new ClientException("canceled");
                    out.write(buf, 0, n);
                    done += n;
                    if (request.getProgressCallback() != null) request.getProgressCallback().onProgress(request, done, total);
                }
            }
        } catch (java.io.IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        // The ETag is made from the file's size and modification time, not taken from a server
        // response as in the SDK.
        return new PutObjectResult(200, Long.toHexString(total) + "-" + Long.toHexString(src.lastModified()), UUID.randomUUID().toString());
    }

    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
                                                        final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return new OSSAsyncTask<>(executor.submit(() -> {
            try {
                PutObjectResult result = putObject(request);
                if (callback != null) callback.onSuccess(request, result);
                return result;
            } catch (ClientException e) {
                if (callback != null) callback.onFailure(request, e, null);
            } catch (ServiceException e) {
                if (callback != null) callback.onFailure(request, null, e);
            }
            return null;
        }));
    }
}
