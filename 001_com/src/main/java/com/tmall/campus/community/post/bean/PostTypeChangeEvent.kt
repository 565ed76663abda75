/*
 * Event carrying an optional no-argument callback for receivers to run.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
class PostTypeChangeEvent(val function: (() -> Unit)?)
