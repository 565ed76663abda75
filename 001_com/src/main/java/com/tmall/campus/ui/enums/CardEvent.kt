/*
 * Three card-event kinds as bare constants carrying no string, so only name and ordinal identify
 * them.
 */
package com.tmall.campus.ui.enums

enum class CardEvent {
    FIRST_GET_CARD,
    TASK_CENTER,
    HONG_FLOWER_EXCHANGE
}
