/*
 * Register task for the login-to-register path: it sends the direct-register RPC through
 * RegisterDataRepository using the param it was built with.
 */
package com.ali.user.mobile.register.tasks;

import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.model.OceanRegisterParam;
import com.ali.user.mobile.register.RegisterDataRepository;
import com.ali.user.mobile.rpc.register.model.OceanRegisterResult;

public class DirectRegisterTask extends BaseRegisterTask {

	public OceanRegisterParam registParam;

	public DirectRegisterTask(OceanRegisterParam registParam) {
		this.registParam = registParam;
	}

	@Override
	public void invokeRegisterRpc(OceanRegisterParam loginParam, RpcRequestCallback<OceanRegisterResult> callback) {
		// The loginParam argument is ignored; if it differs from the constructor's param, the
		// constructor's param is the one sent.
		RegisterDataRepository.getInstance().directRegister(registParam, callback);
	}

}
