/*
 * Hosts a CampusMapView and runs sample map operations against it. onCreate requests location
 * permission in a coroutine on the main dispatcher. Only when that request returns true does
 * doOnCreate install the view, forward onCreate to it and start locating. Every later lifecycle
 * forward is gated on mapCreated, because the permission result can arrive after onResume has
 * already run. The test helpers parse fixed JSON fixtures on the IO dispatcher, or build fixed
 * marker lists, and hand them to the view's drawing, camera and search methods.
 */
package com.tmall.campus.map.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.model.LatLng
import com.tmall.campus.map.bean.MarkerInfo
import com.tmall.campus.map.widget.CampusMapView
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray

/**
 * 此 activity 用来测试 amap 相关能力
 */
class MapTestActivity : AppCompatActivity() {

    companion object {
        /**
         * Builds an explicit intent with no extras, so the activity needs no arguments from its
         * caller.
         */
        fun start(context: Context) {
            val intent = Intent(context, MapTestActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Constructed with the activity as context on first access. The first access is setContentView
     * in doOnCreate, because every earlier lifecycle forward checks mapCreated before touching
     * mapView.
     */
    private val mapView: CampusMapView by lazy {
        CampusMapView(this)
    }

    /**
     * Becomes true only after mapView.onCreate has returned and is never reset. It tells the
     * lifecycle overrides whether the view may receive onResume, onPause, onSaveInstanceState and
     * onDestroy.
     */
    private var mapCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission request suspends, so onCreate returns before the map exists. If the
        // request returns false, doOnCreate never runs. The activity then has no content view and
        // all map forwards stay skipped.
        launch(Dispatchers.Main) {
            if (RTPermissions.requestLocation()) {
                doOnCreate(savedInstanceState)
            }
        }
    }

    /**
     * Any suspending work this is made to do delays setContentView and mapView.onCreate. The
     * lifecycle forwards below skip mapView, which is created lazily on first use, until it has
     * received onCreate.
     */
    suspend fun doOnCreate(savedInstanceState: Bundle?) {
        // This is where the lazy map view is first built. It must be installed and created before
        // mapCreated is set, so the guarded forwards never reach an uncreated view.
        setContentView(mapView)
        mapView.onCreate(savedInstanceState)
        mapCreated = true
        // If the permission prompt finished after the activity resumed, onResume already ran and
        // skipped the map, so resume is replayed here. If the state is still below RESUMED, the
        // onResume override will forward it later because mapCreated is now true.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) mapView.onResume()

        // 请在使用以下服务前同意隐私协议
        AMapLocationClient.updatePrivacyAgree(AppInfo.getAppContext(), true)
        AMapLocationClient.updatePrivacyShow(AppInfo.getAppContext(), true, true)
        // Locating is started only after both privacy flags above have been set, as the note above
        // them requires.
        testLocateMyPosition()
    }

    fun testLocateMyPosition() {
        // Delegates directly to the map view, which decides how the current position is obtained
        // and shown.
        mapView.locateMyLocation()
    }

    suspend fun testDrawArea() {
        // The fixture is parsed on the IO dispatcher, and withContext returns to the caller's
        // context for drawing. The fixture has four vertices with "lat" and "lng" keys, spanning
        // latitudes 30.274134 to 30.282176 and longitudes 120.021006 to 120.031920.
        val area = withContext(Dispatchers.IO) {
            JSONArray(
                """
                [
                    {
                        "lat": 30.279508,
                        "lng": 120.021006
                    },
                    {
                        "lat": 30.282176,
                        "lng": 120.030147
                    },
                   {
                        "lat": 30.275376,
                        "lng": 120.031920
                    },
                    {
                        "lat": 30.274134,
                        "lng": 120.022760
                    }
                ]
            """.trimIndent()
            )
        }
        // Drawing happens on whatever dispatcher called testDrawArea, so callers should invoke it
        // from the main thread, as onCreate's launch does.
        mapView.drawArea(area)
    }

    suspend fun testDrawPath() {
        // The path has 48 points. Each point carries a timestamp string in seconds plus "lng" and
        // "lat" keys. Most timestamps step by 5, and the first three points share identical
        // coordinates. Parsing runs on the IO dispatcher, like the area fixture.
        val path = withContext(Dispatchers.IO) {
            JSONArray(
                """
                [
                    {
                        "timestamp": "1679364824",
                        "lng": 104.18643955622446,
                        "lat": 30.824943754729897
                    },
                    {
                        "timestamp": "1679364825",
                        "lng": 104.18643955622446,
                        "lat": 30.824943754729897
                    },
                    {
                        "timestamp": "1679364830",
                        "lng": 104.18643955622446,
                        "lat": 30.824943754729897
                    },
                    {
                        "timestamp": "1679364835",
                        "lng": 104.18643194063544,
                        "lat": 30.8249418602904
                    },
                    {
                        "timestamp": "1679364838",
                        "lng": 104.18643194115448,
                        "lat": 30.824953310666203
                    },
                    {
                        "timestamp": "1679364840",
                        "lng": 104.18643194115448,
                        "lat": 30.824953310666203
                    },
                    {
                        "timestamp": "1679364845",
                        "lng": 104.18643955726253,
                        "lat": 30.824966655481575
                    },
                    {
                        "timestamp": "1679364848",
                        "lng": 104.18643955717602,
                        "lat": 30.824964747085595
                    },
                    {
                        "timestamp": "1679364850",
                        "lng": 104.18643194176002,
                        "lat": 30.82496666943804
                    },
                    {
                        "timestamp": "1679364855",
                        "lng": 104.18641671067057,
                        "lat": 30.824964788956624
                    },
                    {
                        "timestamp": "1679364860",
                        "lng": 104.18639386538243,
                        "lat": 30.82499154837644
                    },
                    {
                        "timestamp": "1679364865",
                        "lng": 104.1863634055558,
                        "lat": 30.825039314119177
                    },
                    {
                        "timestamp": "1679364870",
                        "lng": 104.18637102330132,
                        "lat": 30.82508891845546
                    },
                    {
                        "timestamp": "1679364875",
                        "lng": 104.18632533898489,
                        "lat": 30.82527984184797
                    },
                    {
                        "timestamp": "1679364880",
                        "lng": 104.18609687754422,
                        "lat": 30.825347054888866
                    },
                    {
                        "timestamp": "1679364885",
                        "lng": 104.18586080013279,
                        "lat": 30.825389473252795
                    },
                    {
                        "timestamp": "1679364890",
                        "lng": 104.18563233965335,
                        "lat": 30.825450962068373
                    },
                    {
                        "timestamp": "1679364895",
                        "lng": 104.18557142132522,
                        "lat": 30.825563669570666
                    },
                    {
                        "timestamp": "1679364900",
                        "lng": 104.18564758566193,
                        "lat": 30.825784903435903
                    },
                    {
                        "timestamp": "1679364905",
                        "lng": 104.18572375023614,
                        "lat": 30.826009954167073
                    },
                    {
                        "timestamp": "1679364910",
                        "lng": 104.18578468277286,
                        "lat": 30.826208315415947
                    },
                    {
                        "timestamp": "1679364915",
                        "lng": 104.18586084659871,
                        "lat": 30.826414282309212
                    },
                    {
                        "timestamp": "1679364920",
                        "lng": 104.18578470016598,
                        "lat": 30.826591903245657
                    },
                    {
                        "timestamp": "1679364925",
                        "lng": 104.18553339378792,
                        "lat": 30.826657251095046
                    },
                    {
                        "timestamp": "1679364930",
                        "lng": 104.18528970325443,
                        "lat": 30.826716860269393
                    },
                    {
                        "timestamp": "1679364935",
                        "lng": 104.18503839642732,
                        "lat": 30.826742132848167
                    },
                    {
                        "timestamp": "1679364940",
                        "lng": 104.18478709062013,
                        "lat": 30.826775039543673
                    },
                    {
                        "timestamp": "1679364945",
                        "lng": 104.18453578478002,
                        "lat": 30.826792679574254
                    },
                    {
                        "timestamp": "1679364950",
                        "lng": 104.184292095861,
                        "lat": 30.82683129838307
                    },
                    {
                        "timestamp": "1679364955",
                        "lng": 104.18404079075927,
                        "lat": 30.826837489006966
                    },
                    {
                        "timestamp": "1679364960",
                        "lng": 104.18379710216765,
                        "lat": 30.826857024766674
                    },
                    {
                        "timestamp": "1679364965",
                        "lng": 104.18354579878853,
                        "lat": 30.82687466670679
                    },
                    {
                        "timestamp": "1679364970",
                        "lng": 104.18329449634565,
                        "lat": 30.826899942691824
                    },
                    {
                        "timestamp": "1679364975",
                        "lng": 104.18307365550378,
                        "lat": 30.82692707085643
                    },
                    {
                        "timestamp": "1679364980",
                        "lng": 104.18303557941832,
                        "lat": 30.826929050080796
                    },
                    {
                        "timestamp": "1679364985",
                        "lng": 104.18307367153008,
                        "lat": 30.8272801244362
                    },
                    {
                        "timestamp": "1679364990",
                        "lng": 104.18314221828763,
                        "lat": 30.827491829146485
                    },
                    {
                        "timestamp": "1679364995",
                        "lng": 104.18315745067507,
                        "lat": 30.8275337855831
                    },
                    {
                        "timestamp": "1679365000",
                        "lng": 104.18326408125661,
                        "lat": 30.827911450232975
                    },
                    {
                        "timestamp": "1679365005",
                        "lng": 104.18332501270436,
                        "lat": 30.828119352444627
                    },
                    {
                        "timestamp": "1679365010",
                        "lng": 104.18340117487404,
                        "lat": 30.82833104320341
                    },
                    {
                        "timestamp": "1679365015",
                        "lng": 104.18340118483552,
                        "lat": 30.828550509067306
                    },
                    {
                        "timestamp": "1679365020",
                        "lng": 104.18336311825364,
                        "lat": 30.82876432049444
                    },
                    {
                        "timestamp": "1679365025",
                        "lng": 104.18331743634637,
                        "lat": 30.82897623770314
                    },
                    {
                        "timestamp": "1679365030",
                        "lng": 104.18334790706135,
                        "lat": 30.8291899218259
                    },
                    {
                        "timestamp": "1679365035",
                        "lng": 104.18341645329353,
                        "lat": 30.82938635964224
                    },
                    {
                        "timestamp": "1679365039",
                        "lng": 104.18345453124121,
                        "lat": 30.829422548508845
                    },
                    {
                        "timestamp": "1679365040",
                        "lng": 104.18345453132784,
                        "lat": 30.829424456908452
                    }
                ]
            """.trimIndent()
            )
        }
        // drawPath receives the raw JSONArray, so reading the timestamp, lng and lat keys is left
        // to the map view.
        mapView.drawPath(path)
        // Centers at zoom 16 on the path's first point. LatLng takes latitude first, the reverse
        // of the key order in the fixture, so 30.8249… goes first and 104.1864… second.
        mapView.centerSwitchTo(LatLng(30.824943754729897, 104.18643955622446), 16F)
    }

    suspend fun testSearch() {
        // getInputTips suspends, so testSearch must run in a coroutine. The keyword and city are
        // passed as given, and the result is only written to the debug log through its toString.
        val result = mapView.getInputTips("示例公司", "杭州")
        Log.d("testSearch", result.toString())
    }

    fun testDrawMarker() {
        // All three markers use the same image URL and the same positional values apart from their
        // two coordinates. Those coordinates, for example 30.278341 and 120.031298, fall inside
        // the latitude and longitude range of the testDrawArea fixture.
        val markers = listOf(
            MarkerInfo(
                null,
                30.27776901586862,
                120.02979451311309,
                20,
                20,
                "https://img.example/imgextra/i1/O1CN017mHxE523TIejsWyRh_!!6000000007256-2-tps-122-88.png",
                null,
                null,
                null
            ),
            MarkerInfo(
                null,
                30.278341,
                120.031298,
                20,
                20,
                "https://img.example/imgextra/i1/O1CN017mHxE523TIejsWyRh_!!6000000007256-2-tps-122-88.png",
                null,
                null,
                null
            ),
            MarkerInfo(
                null,
                30.278276,
                120.031079,
                20,
                20,
                "https://img.example/imgextra/i1/O1CN017mHxE523TIejsWyRh_!!6000000007256-2-tps-122-88.png",
                null,
                null,
                null
            )
        )
        // The whole list is handed over at once, so the map view receives all three markers in one
        // call.
        mapView.drawMarkers(markers)
    }

    override fun onResume() {
        super.onResume()
        // This forward is skipped until doOnCreate has created the map. A resume missed here
        // because permission was still pending is replayed inside doOnCreate.
        if (mapCreated) mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        // The map is paused only if it was created, and it is paused after the activity's own
        // onPause.
        if (mapCreated) mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Map state is saved into the same bundle the activity later passes back through onCreate
        // to doOnCreate and on to mapView.onCreate. Before creation, nothing map-specific is
        // written.
        if (mapCreated) mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the map view's resources. If doOnCreate never ran, there is nothing to
        // release.
        if (mapCreated) mapView.onDestroy()
    }
}
