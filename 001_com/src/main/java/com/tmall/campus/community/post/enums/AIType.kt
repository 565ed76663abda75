/*
 * Names the AI post kinds, each carrying its string type.
 */
package com.tmall.campus.community.post.enums

enum class AIType(val type: String) {
    AI_PHOTO("AI_PHOTO"),
    AI_WRITE("AI_WRITE")
}
