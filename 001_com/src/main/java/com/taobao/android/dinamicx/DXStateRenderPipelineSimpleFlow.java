/*
 * The flow installed by every state render pipeline; construction only calls the parent
 * constructor.
 */
package com.taobao.android.dinamicx;

public class DXStateRenderPipelineSimpleFlow extends DXRenderPipelineFlow {

    public DXStateRenderPipelineSimpleFlow(){
        super();
    }

}
