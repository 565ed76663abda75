/*
 * Keeps process-wide insert ad state: flags that only ever become true once the profile or home ad
 * is recorded, and the main tab's current index.
 */
package com.tmall.campus.ad.ubixad.insertad

object InsertAdHandler {

    private var profileShowState = false

    private var homeShowState = false

    @Volatile
    private var currentItem: Int = 0

    fun getCurrentItem() = currentItem

    fun getProfileShowState() = profileShowState

    fun getHomeShowState() = homeShowState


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
