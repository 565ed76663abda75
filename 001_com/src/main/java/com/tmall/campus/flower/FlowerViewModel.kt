/*
 * Activity-scoped ViewModel that passes FlowerRepository's flower info and unclaimed flowers to
 * the UI, and forwards read marking and task clearing.
 */
package com.tmall.campus.flower

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.user.biz.UserDataSpace

class FlowerViewModel : ViewModel() {
    companion object {
        /**
         * Returns the instance kept by the activity, so every caller on the same activity shares
         * one object.
         */
        operator fun get(activity: AppCompatActivity): FlowerViewModel {
            return ViewModelProvider(activity).get(FlowerViewModel::class.java)
        }
    }

    fun setFlowersRead() {
        UserDataSpace.setUnClaimFlowersRead()
    }

    fun getFlowerInfo() = FlowerRepository.flowerInfo

    val unClaimFlowers get() = FlowerRepository.unClaimFlowers

    fun clearTask() {
        FlowerRepository.clearTask()
    }
}
