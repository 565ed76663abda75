/*
 * Concrete IMegaGeneralSettingChangeListenerEvents implementation that adds no members of its own.
 */
package com.taobao.android.abilityidl.abilitynative

class MegaGeneralSettingChangeListenerEvents : IMegaGeneralSettingChangeListenerEvents
