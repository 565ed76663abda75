/*
 * Collects constant strings: a log tag and map keys for the runtime context, event, params, state
 * id and pass-through params entries.
 */
package com.taobao.android.dxng.bridge

class BridgeContant {
    companion object{

        const val TAG = "DXNativeLogicBridge"

        const val KEY_DXRUNTIME_CONTEXT = "dx_runtimeContext"
        const val KEY_DX_EVENT = "dx_event"
        const val KEY_PARAMS = "params"
        const val KEY_STATE_ID = "state_id"
        const val KEY_PASS_PARAMS = "passParams"


    }
}
