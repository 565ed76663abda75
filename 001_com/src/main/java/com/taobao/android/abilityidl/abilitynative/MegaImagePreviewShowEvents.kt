/*
 * Concrete IMegaImagePreviewShowEvents implementation that adds no members of its own.
 */
package com.taobao.android.abilityidl.abilitynative

class MegaImagePreviewShowEvents : IMegaImagePreviewShowEvents
