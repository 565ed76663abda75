/*
 * Sends a request asynchronously through a network chosen when the call is built, and reports
 * stream data through a listener adapter. The constructor reads the global spdy switch once, so
 * later changes to the switch do not affect an existing call. enqueue converts the request and
 * stores the returned future. execute returns null, so responses arrive only through the callback.
 */
package mtopsdk.network.impl;

import android.content.Context;

import anetwork.channel.degrade.DegradableNetwork;
import anetwork.channel.http.HttpNetwork;

import d.a.Network;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.global.SwitchConfig;
import mtopsdk.network.AbstractCallImpl;
import mtopsdk.network.NetworkCallback;
import mtopsdk.network.domain.Request;
import mtopsdk.network.domain.Response;
import mtopsdk.network.util.ANetworkConverter;

public class ANetworkStreamCallImpl extends AbstractCallImpl {
    public static final String TAG     = "mtopsdk.ANetworkStreamCallImpl";
    public Network        mHttpNetwork;
    public Network        mNetwork;
    public Network        mDegradalbeNetwork;

    public ANetworkStreamCallImpl(Request request, Context context){
        super(request,context);
        if (!SwitchConfig.getInstance().isGlobalSpdySwitchOpen()) {
            if (mHttpNetwork == null) {
                mHttpNetwork = new HttpNetwork(mContext);
            }
            mNetwork = mHttpNetwork;
        } else {
            // When the switch is on, the degradable network is used instead of plain HTTP.
            mDegradalbeNetwork = new DegradableNetwork(mContext);
            mNetwork = mDegradalbeNetwork;
        }
    }

    @Override
    public Response execute() throws Exception {
        return null;
    }

    @Override
    public void enqueue(NetworkCallback callback) {

        Request request = request();

        TBSdkLog.e(TAG, seqNo, "[enqueue]send data");

        // The adapter receives this call, the callback, the sequence number and the stream
        // sub-stage read timeout.
        future = mNetwork.send(ANetworkConverter.convertRequest(request), request.reqContext, null,
                new StreamNetworkListenerAdapter(this, callback, request.seqNo, request.streamSubStageReadTimeMills));
    }

    @Override
    public boolean isNoNetworkError(int code) {
        return code == -200;
    }
}
