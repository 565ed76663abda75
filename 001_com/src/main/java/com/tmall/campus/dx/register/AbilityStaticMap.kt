/*
 * Declares the fixed table of abilities the static hub serves. Each name maps to a box around a
 * builder, which either names its implementation class as a string or takes a class reference
 * directly, together with the APIs it exposes. Most entries are built inside checkDependency. If
 * an entry's class cannot be loaded, it becomes a shared placeholder pair keyed by the empty
 * string, and the rest of the map is still built. The placeholder's InvalidBuilder accepts any API
 * name but builds nothing.
 */
package com.tmall.campus.dx.register

import com.alibaba.ability.IAbility
import com.alibaba.ability.builder.AbilityBuilder
import com.alibaba.ability.builder.AbilityBuilderBox
import com.alibaba.ability.builder.ApiSpec
import com.alibaba.ability.builder.IAbilityBuilder
import com.alibaba.ability.builder.ReflexAbilityBuilder
import com.alibaba.ability.impl.akhub.AkHubAbility
import com.alibaba.ability.map.IMapBuilder
import com.taobao.android.abilitykit.ability.EngineMsgAbility
import com.taobao.android.abilitykit.ability.EngineStorageAbility

class AbilityStaticMap: IMapBuilder<AbilityBuilderBox> {

    /**
     * A new map is built on every call; nothing is cached here.
     */
    override fun buildMap(): Map<String, AbilityBuilderBox> {
        // mapOf keeps the last value for a duplicate key, so every failed entry collapses into one
        // "" key. For example, if clipboard and mtop both fail, the 20 entries yield 18 real keys
        // plus one placeholder, 19 in all. The pairs mtop/MTOP and telephone/Tel are separate keys
        // with identical builders, so either spelling resolves. EngineStorage and
        // DXEngineMessageCenter sit outside checkDependency and pass setOf("dx") to the box, so an
        // error while building them is not caught here.
        return mapOf(
            checkDependency {
                "clipboard" to AbilityBuilderBox(ReflexAbilityBuilder("com.alibaba.ability.impl.clipboard.ClipboardAbility", 3, mapOf("set" to ApiSpec(2), "get" to ApiSpec(2))))
            },
            checkDependency {
                "abilityHub" to AbilityBuilderBox(AbilityBuilder(AkHubAbility::class.java, 3))
            },
            checkDependency {
                "mtop" to AbilityBuilderBox(ReflexAbilityBuilder("com.alibaba.ability.impl.mtop.MtopAbility", 3, mapOf("send" to ApiSpec(2), "requestData" to ApiSpec(2),
                    "isSupportAccountSite" to ApiSpec(2), "prefetchData" to ApiSpec(2), "requestStream" to ApiSpec(2))))
            },
            checkDependency {
                "MTOP" to AbilityBuilderBox(ReflexAbilityBuilder("com.alibaba.ability.impl.mtop.MtopAbility", 3, mapOf("send" to ApiSpec(2), "requestData" to ApiSpec(2),
                    "isSupportAccountSite" to ApiSpec(2), "prefetchData" to ApiSpec(2), "requestStream" to ApiSpec(2))))
            },
            checkDependency {
                "telephone" to AbilityBuilderBox(ReflexAbilityBuilder("com.alibaba.ability.impl.telephone.TelePhoneAbility", 3, mapOf("call" to ApiSpec(2))))
            },
            checkDependency {
                "Tel" to AbilityBuilderBox(ReflexAbilityBuilder("com.alibaba.ability.impl.telephone.TelePhoneAbility", 3, mapOf("call" to ApiSpec(2))))
            },
            "EngineStorage" to AbilityBuilderBox(AbilityBuilder(EngineStorageAbility::class.java, 3, mapOf("get" to ApiSpec(2), "set" to ApiSpec(2), "remove" to ApiSpec(2))), setOf("dx")),
            "DXEngineMessageCenter" to AbilityBuilderBox(AbilityBuilder(EngineMsgAbility::class.java, 3, mapOf("unsubscribe" to ApiSpec(2))), setOf("dx")),
            checkDependency {
                "Alert" to AbilityBuilderBox(ReflexAbilityBuilder("com.tmall.campus.dx.impl.AlertAbility", 3, mapOf("show" to ApiSpec(1)),
                    "com.taobao.android.abilityidl.ability.AlertAbilityWrapper"))
            },
            checkDependency {
                "navigator" to AbilityBuilderBox(ReflexAbilityBuilder("com.tmall.campus.dx.impl.NavigatorAbility", 3, mapOf("openURL" to ApiSpec(1), "openExternalURL" to ApiSpec(1), "close" to ApiSpec(1),
                    "replace" to ApiSpec(1), "setSystemBackBlockListener" to ApiSpec(1), "removeSystemBackBlockListener" to ApiSpec(1)),
                    "com.taobao.android.abilityidl.ability.NavigatorAbilityWrapper"))
            },
            checkDependency {
                "toast" to AbilityBuilderBox(ReflexAbilityBuilder("com.tmall.campus.dx.impl.ToastAbility", 3, mapOf("show" to ApiSpec(1)),
                    "com.taobao.android.abilityidl.ability.ToastAbilityWrapper"))
            },
            checkDependency {
                "screen" to AbilityBuilderBox(ReflexAbilityBuilder("com.alibaba.ability.impl.screen.ScreenAbility", 3, mapOf("keepOn" to ApiSpec(1), "getOrientation" to ApiSpec(2),
                    "getInfo" to ApiSpec(2), "getStatusBarHeight" to ApiSpec(2), "getBrightness" to ApiSpec(2), "requestBrightness" to ApiSpec(2),
                    "setBrightness" to ApiSpec(1), "setCaptureEnabledForAndroid" to ApiSpec(1), "setCaptureEnabled" to ApiSpec(1), "setOrientation" to ApiSpec(1),
                    "setCaptureListener" to ApiSpec(2), "unsetCaptureListener" to ApiSpec(2), "setOrientationListener" to ApiSpec(2), "unsetOrientationListener" to ApiSpec(2)),
                    "com.taobao.android.abilityidl.ability.ScreenAbilityWrapper"))
            },
            checkDependency {
                "loading" to AbilityBuilderBox(ReflexAbilityBuilder("com.tmall.campus.dx.impl.LoadingAbility", 3, mapOf("show" to ApiSpec(1), "hide" to ApiSpec(1)),
                    "com.taobao.android.abilityidl.ability.LoadingAbilityWrapper"))
            },
            checkDependency {
                "kvStorage" to AbilityBuilderBox(ReflexAbilityBuilder("com.tmall.campus.dx.impl.KVStorageAbility", 3, mapOf("setItem" to ApiSpec(2), "getItem" to ApiSpec(2),
                    "removeItem" to ApiSpec(2)), "com.taobao.android.abilityidl.ability.KVStorageAbilityWrapper"))
            },
            checkDependency {
                "location" to AbilityBuilderBox(ReflexAbilityBuilder("com.tmall.campus.dx.impl.LocationAbility", 3, mapOf("request" to ApiSpec(2), "getCache" to ApiSpec(2)),
                    "com.taobao.android.abilityidl.ability.LocationAbilityWrapper"))
            },
            checkDependency {
                "user" to AbilityBuilderBox(ReflexAbilityBuilder("com.alibaba.ability.impl.user.UserAbility", 3, mapOf("isLogin" to ApiSpec(2), "login" to ApiSpec(1))))
            },
            checkDependency {
                "ScanCode" to AbilityBuilderBox(ReflexAbilityBuilder("com.tmall.campus.dx.impl.ScanCodeAbility", 3, mapOf("scan" to ApiSpec(1)),
                    "com.taobao.android.abilityidl.ability.ScanCodeAbilityWrapper"))
            },
            checkDependency {
                "Orange" to AbilityBuilderBox(ReflexAbilityBuilder("com.alibaba.ability.impl.orange.OrangeAbility", 3, mapOf("get" to ApiSpec(2),
                    "getStandardGroup" to ApiSpec(2), "getCustomGroup" to ApiSpec(2), "getIndexAndConfigs" to ApiSpec(2), "downloadConfigWithParams" to ApiSpec(2)),
                    "com.taobao.android.abilityidl.ability.OrangeAbilityWrapper"))
            },
            checkDependency {
                "CampusAI" to AbilityBuilderBox(ReflexAbilityBuilder("com.tmall.campus.and.abilityidl.ability.CampusAIAbility", 3, mapOf("getAnswer" to ApiSpec(2)),
                    "com.tmall.campus.and.abilityidl.ability.CampusAIAbilityWrapper"))
            },
            checkDependency {
                "OrangeListener" to AbilityBuilderBox(ReflexAbilityBuilder("com.alibaba.ability.impl.orange.OrangeListenerAbility", 3, mapOf("setListener" to ApiSpec(2),
                    "unsetListener" to ApiSpec(2)), "com.taobao.android.abilityidl.ability.OrangeListenerAbilityWrapper"))
            }
        )
    }

    /**
     * Created once with the class and returned by every failed checkDependency, so all placeholder
     * entries share a single InvalidBuilder instance.
     */
    companion object {
        /**
         * Exposes the getter as a static method for Java callers.
         */
        @JvmStatic
        val sInvalidPair: Pair<String, AbilityBuilderBox> = "" to AbilityBuilderBox(InvalidBuilder(1, emptyMap()))
    }

    /**
     * The lifecycle and API specs are whatever the constructor receives; sInvalidPair passes 1 and
     * an empty map.
     */
    class InvalidBuilder(private var lifeCycle: Int, private val apiSpecs: Map<String, ApiSpec>) : IAbilityBuilder {
        override fun getLifeCycle(): Int {
            return this.lifeCycle
        }

        /**
         * Changes the shared instance, so a change made through sInvalidPair is seen by every
         * placeholder entry.
         */
        fun setLifeCycle(lifeCycle: Int) {
            this.lifeCycle = lifeCycle
        }

        /**
         * Answers true for any API name even though getApiSpecs is empty, so a capability check
         * passes and the null comes only from build.
         */
        override fun canIUse(api: String): Boolean {
            return true
        }

        override fun getApiSpecs(): Map<String, ApiSpec> {
            return apiSpecs
        }

        /**
         * Always null, because there is no implementation to create.
         */
        override fun build(): IAbility? {
            return null
        }

    }

    // Abilities whose classes are missing at runtime are replaced by an invalid entry.
    inline fun checkDependency(func: () -> Pair<String, AbilityBuilderBox>): Pair<String, AbilityBuilderBox> {
        // Because the function is inline, the lambda body, including any class reference it makes,
        // runs inside this try.
        return try {
            func()
        } catch (e: NoClassDefFoundError) {
            // Only NoClassDefFoundError is caught; any other throwable from the lambda propagates
            // out of buildMap.
            sInvalidPair
        }
    }
}
