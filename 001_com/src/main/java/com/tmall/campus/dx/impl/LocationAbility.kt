/*
 * Answers location requests by checking or requesting location permission, then asking a routed
 * location service for the device position, which it returns as latitude and longitude strings.
 * request runs this as a coroutine launched on the activity and keeps the job in getLocationJob. A
 * request that arrives while an earlier job is still active is dropped with no callback. Cached
 * locations are not offered.
 */
package com.tmall.campus.dx.impl

import android.Manifest
import android.app.Activity
import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.Result
import com.didi.drouter.api.DRouter
import com.taobao.android.abilityidl.ability.AbsLocationAbility
import com.taobao.android.abilityidl.ability.ILocationRequestLocationEvents
import com.taobao.android.abilityidl.ability.LocationData
import com.taobao.android.abilityidl.ability.LocationRequestLocationParams
import com.tmall.campus.map.service.ILocationService
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Job

class LocationAbility : AbsLocationAbility() {
    companion object {
        val LOCATION_PERMISSION by lazy {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        /**
         * Resolved once through DRouter on first use and shared by every instance. When it is
         * null, requestMyLocation does nothing and no event fires.
         */
        val locationService by lazy {
            DRouter.build(ILocationService::class.java).service
        }
    }

    private var getLocationJob: Job? = null

    override fun request(
        abilityContext: IAbilityContext,
        params: LocationRequestLocationParams,
        events: ILocationRequestLocationEvents
    ) {
        val activity = abilityContext.abilityEnv.context as? Activity
        if (activity == null) {
            events.onError(ErrorResult("500", "Context is not Activity"))
            return
        }
        // This catch only covers exceptions thrown while launching. Failures inside the launched
        // coroutine body do not reach it.
        try {
            // isCompleted != false is true both when no job exists yet (null) and when the
            // previous job has finished, so only an active job blocks a new launch.
            if (getLocationJob?.isCompleted != false) {
                getLocationJob = activity.launch {
                    when {
                        RTPermissions.checkPermission(
                            activity,
                            LOCATION_PERMISSION
                        ) -> {
                            requestMyLocation(events, activity)
                        }
                        // Permission is missing, the preference stored under the fine-location
                        // permission name is true, and no rationale should be shown. In that case
                        // the request fails at once without prompting.
                        !RTPermissions.checkPermission(activity, LOCATION_PERMISSION) &&
                                KVPreferences.get(LOCATION_PERMISSION[0], false) &&
                                !RTPermissions.shouldShowRequestRationale(
                                    activity,
                                    LOCATION_PERMISSION
                                ) -> {
                            events.onError(ErrorResult("500", "Location permission denied"))
                        }
                        else -> {
                            // Otherwise the code suspends on the permission prompt, fetches the
                            // location on grant and reports an error on refusal.
                            val result = RTPermissions.requestLocation()
                            if (result) {
                                requestMyLocation(events, activity)
                            } else {
                                events.onError(ErrorResult("500", "Location permission denied"))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            events.onError(ErrorResult("500", e.message ?: "request location failed"))
        }
    }

    suspend fun requestMyLocation(
        events: ILocationRequestLocationEvents,
        activity: Activity
    ) {
        locationService?.getMyLocationByThirdParty(activity) { latLon ->
            if (latLon != null) {
                events.onSuccess(LocationData().apply {
                    latitude = latLon.latitude.toString()
                    longitude = latLon.longitude.toString()
                })
            } else {
                events.onError(
                    ErrorResult("500", "Failed to get location")
                )
            }
        }
    }

    override fun getCache(abilityContext: IAbilityContext): Result<out LocationData, ErrorResult> {
        return Result(null, ErrorResult("501", "getCache not supported"))
    }
}
