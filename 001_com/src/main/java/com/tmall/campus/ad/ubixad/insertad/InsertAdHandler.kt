package com.tmall.campus.ad.ubixad.insertad

object InsertAdHandler {

    var profileShowState = false

    var homeShowState = false

    /**
     * Written from other threads as well; only setMainTabCurrentItem changes it.
     */
    @Volatile
    var currentItem: Int = 0
        private set


    fun setMainTabCurrentItem(currentItem: Int){
        this.currentItem = currentItem
    }
    fun recordProfileInsertAd() {
        profileShowState = true;
    }

    fun recordHomeInsertAd() {
        homeShowState = true;
    }
}
