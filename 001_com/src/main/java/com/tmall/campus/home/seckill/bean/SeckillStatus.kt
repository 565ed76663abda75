/*
 * Lists three seckill phases; declaration order fixes each constant's ordinal.
 */
package com.tmall.campus.home.seckill.bean

/**
 * @Description  秒杀状态
 */
enum class SeckillStatus {
    PREHEATING,
    ONGOING,
    END
}
