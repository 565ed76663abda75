/*
 * Data class pairing a key and value with an Int length; equality compares all three.
 */
package com.jalrebex.supriseble.bean

data class Item(var key:String,var value:String,var lenght:Int){
}
