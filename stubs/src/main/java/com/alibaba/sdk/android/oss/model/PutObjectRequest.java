// Stand-in for the object-store (OSS) Android SDK: called members only. Uploads are copied into a
// local folder, <oss.store.dir>/<bucket>/<objectKey> (setting oss.store.dir, default ../stubs/data/oss).
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

public class PutObjectRequest {
    private String bucketName;
    private String objectKey;
    private String uploadFilePath;
    private OSSProgressCallback<PutObjectRequest> progressCallback;

    public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public String getBucketName() { return bucketName; }

    public String getObjectKey() { return objectKey; }

    public String getUploadFilePath() { return uploadFilePath; }

    public OSSProgressCallback<PutObjectRequest> getProgressCallback() { return progressCallback; }

    public void setProgressCallback(OSSProgressCallback<PutObjectRequest> progressCallback) { this.progressCallback = progressCallback; }
}
