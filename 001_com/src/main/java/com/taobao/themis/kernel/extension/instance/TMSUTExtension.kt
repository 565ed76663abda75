/*
 * On registration, adjusts user tracking for the instance through IUserTrackerAdapter when one is
 * available. Every solution type other than single-page web skips the activity's automatic page
 * tracking. A UniApp not started as a fragment container also records a page view with its router
 * index.
 */
package com.taobao.themis.kernel.extension.instance

import com.taobao.themis.kernel.TMSInstance
import com.taobao.themis.kernel.adapter.IUserTrackerAdapter
import com.taobao.themis.kernel.manager.TMSAdapterManager
import com.taobao.themis.kernel.solution.TMSSolutionType

class TMSUTExtension: IUTExtension {
    override fun onRegister(instance: TMSInstance) {
        super.onRegister(instance)
        if (instance.getSolutionType() != TMSSolutionType.WEB_SINGLE_PAGE) {
            // 非 Web 单页时跳过当前页面的自动埋点
            val iUserTrackerAdapter =
                TMSAdapterManager.get(IUserTrackerAdapter::class.java)
            // With no adapter registered, the safe call skips this.
            iUserTrackerAdapter?.skipPage(instance.getActivity())
        }
        // UniApp 且非 FragmentContainer 时单独记录页面入栈
        if (instance.getSolutionType() == TMSSolutionType.UNIAPP && !instance.getStartParams().isFragmentContainer()) {
            val iUserTrackerAdapter =
                TMSAdapterManager.get(IUserTrackerAdapter::class.java)
            iUserTrackerAdapter?.pvWithRouterIndex(instance.getActivity())
        }
    }

}
