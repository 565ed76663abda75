/*
 * Upload outcome holding an object key, a client-exception flag and a message, all nullable.
 */
package com.tmall.campus.fileuploader

data class OssResult(val objectKey: String?, val isClientException: Boolean?, val message: String?)
