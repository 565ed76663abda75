// Stand-in for the mtop SDK's stream calls: the end of a stream.
package com.taobao.tao.stream;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopStreamFinishEvent {
    public String retCode;
    public String retMsg;
    public MtopResponse mtopResponse;
}
