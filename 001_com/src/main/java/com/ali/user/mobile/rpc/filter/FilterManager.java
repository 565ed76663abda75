/*
 * Singleton that runs the before-RPC and after-RPC filter chains, calling the filters in list
 * order. Each filter's return value decides whether the next one runs, and a null list does
 * nothing.
 */
package com.ali.user.mobile.rpc.filter;

import com.ali.user.mobile.rpc.RpcResponse;

import java.util.List;

/**
 * filter管理类
 */
public class FilterManager {

    public static final String STOP = "STOP";//STOP或null:不再执行后续Filter，其他值:继续执行下一个Filter

    public static FilterManager instance;

    /**
     * Created lazily on first call; the second null check under the class lock stops two threads
     * from each building an instance.
     */
    public static FilterManager getInstance(){
        if (instance == null){
            synchronized (FilterManager.class){
                if(instance == null){
                    instance = new FilterManager();
                }
            }
        }
        return instance;
    }


    public void beforeRpc(List<IBeforeFilter> filters){
        if(filters == null){
            return;
        }
        for(IBeforeFilter filter : filters){
            String result = filter.doBefore();
            // A null or "STOP" result ends the chain, so later filters are skipped; any other
            // string moves on to the next filter.
            if(result == null || STOP.equals(result)){
                break;
            }
        }
    }

    public void afterRpc(List<IAfterFilter> filters,  RpcResponse rpcResponse){
        if(filters == null){
            return;
        }
        for(IAfterFilter filter : filters){
            // Every after-filter gets the same response object, so a change one filter makes is
            // seen by the filters after it.
            String result = filter.doAfter(rpcResponse);
            if(result == null || STOP.equals(result)){
                break;
            }
        }
    }
}
