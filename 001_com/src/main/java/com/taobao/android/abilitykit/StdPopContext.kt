/*
 * Runtime context for a pop-up layer that carries the container it came from, its request code and
 * the intent that opened it. Each of these starts as null until a caller sets it.
 */
package com.taobao.android.abilitykit

import android.content.Intent
import java.lang.ref.WeakReference

class StdPopContext(): AKUIAbilityRuntimeContext() {
    /**
     * Held weakly so this context does not keep the container alive, which means get() can return
     * null once the container has been collected.
     */
    var fromContainer: WeakReference<Any>? = null

    /**
     * 打开弹层的request code
     */
    var requestCode: Int? = null

    /**
     * 打开弹层的原始intent
     */
    var originIntent: Intent? = null
}
