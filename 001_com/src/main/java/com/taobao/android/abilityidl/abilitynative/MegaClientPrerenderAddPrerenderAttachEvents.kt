/*
 * Concrete IMegaClientPrerenderAddPrerenderAttachEvents implementation that adds no members of its
 * own.
 */
package com.taobao.android.abilityidl.abilitynative

class MegaClientPrerenderAddPrerenderAttachEvents : IMegaClientPrerenderAddPrerenderAttachEvents
