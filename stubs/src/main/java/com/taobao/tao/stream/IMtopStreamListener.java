// Stand-in for the mtop SDK's stream calls: chunk, error and finish callbacks.
package com.taobao.tao.stream;

import mtopsdk.mtop.domain.BaseOutDo;

public interface IMtopStreamListener {
    void onReceiveData(MtopStreamResponse response, BaseOutDo pojo, int requestType, Object context);

    void onError(MtopStreamErrorEvent event, int requestType, Object context);

    void onFinish(MtopStreamFinishEvent event, int requestType, Object context);
}
