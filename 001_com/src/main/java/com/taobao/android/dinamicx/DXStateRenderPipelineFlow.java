/*
 * A pipeline flow subclass that only calls its parent's constructor.
 */
package com.taobao.android.dinamicx;

public class DXStateRenderPipelineFlow extends DXRenderPipelineFlow {


    public DXStateRenderPipelineFlow(){
        super();
    }
}
