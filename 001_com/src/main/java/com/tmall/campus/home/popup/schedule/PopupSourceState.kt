/*
 * Lifecycle states of a popup slot; only Ready carries an IPopupSource, the others are singletons.
 */
package com.tmall.campus.home.popup.schedule

internal sealed class PopupSourceState {
    object Skip : PopupSourceState()
    object Pending : PopupSourceState()
    class Ready(val source: IPopupSource): PopupSourceState()
    object Showing : PopupSourceState()
    object Finished : PopupSourceState()
}
