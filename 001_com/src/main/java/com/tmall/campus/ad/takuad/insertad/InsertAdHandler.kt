/*
 * Holds process-wide state for the main tab: flags recording whether the home and profile
 * interstitial ads were shown, and the selected tab index. The flags are only ever set to true
 * here.
 */
package com.tmall.campus.ad.takuad.insertad

object InsertAdHandler {

    var homeShowState = false
        private set

    var profileShowState = false
        private set

    @Volatile
    var currentItem = 0  //当前选中的tab页面
        private set

    fun setMainTabCurrentItem(currentItem: Int) {
        this.currentItem = currentItem
    }

    fun recordProfileInsertAd(){
        profileShowState = true
    }

    fun recordHomeInsertAd(){
        homeShowState = true
    }

}
