/*
 * Data class holding mac_id, mobile and password strings; all three are mutable and take part in
 * equality.
 */
package com.jalrebex.supriseble.bean.json

data class OpenJson(var mac_id:String, var mobile:String, var password:String)
