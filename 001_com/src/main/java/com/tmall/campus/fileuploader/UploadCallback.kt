/*
 * Single-method listener told when an upload succeeds; it receives no result data.
 */
package com.tmall.campus.fileuploader

interface UploadCallback {
    fun onSuccess()
}
