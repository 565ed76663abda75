/*
 * Has no fields, so only its type carries meaning to a receiver.
 */
package com.tmall.campus.home.main.bean

class FlowerModuleRefreshEvent
