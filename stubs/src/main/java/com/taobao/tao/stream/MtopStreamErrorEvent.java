// Stand-in for the mtop SDK's stream calls: a failed stream.
package com.taobao.tao.stream;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopStreamErrorEvent {
    public String retCode;
    public String retMsg;
    public int responseCode;
    public MtopResponse mtopResponse;
}
