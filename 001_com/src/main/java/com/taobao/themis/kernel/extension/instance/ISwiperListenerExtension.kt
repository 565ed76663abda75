/*
 * Declares an extension that supplies a list of swiper switch listeners.
 */
package com.taobao.themis.kernel.extension.instance

import com.taobao.themis.kernel.extension.page.swiper.ISwiperSwitchListener

interface ISwiperListenerExtension : IExtension {

    val swiperListeners: List<ISwiperSwitchListener>
}
