/*
 * Notified with the failing URL, HTTP status code and message on errors.
 */
package com.taobao.themis.web.external

interface WebHttpErrorListener {

    fun onReceiveError(failingUrl: String?, statusCode: Int, message: String?)

}
