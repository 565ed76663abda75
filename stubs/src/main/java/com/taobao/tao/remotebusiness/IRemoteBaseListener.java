// Stand-in for the mtop SDK's business layer: result callbacks that tell system errors apart.
package com.taobao.tao.remotebusiness;

import mtopsdk.mtop.domain.MtopResponse;

public interface IRemoteBaseListener extends IRemoteListener {
    void onSystemError(int requestType, MtopResponse response, Object context);
}
