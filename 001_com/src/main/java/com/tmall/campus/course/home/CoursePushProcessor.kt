/*
 * Subscribes to AI course push messages, parses each JSON payload into an AITaskStatusResult and
 * passes it to weakly held observers. If none handles it, the result is sent on LiveEventBus
 * instead. No messages arrive before init is called.
 */
package com.tmall.campus.course.home

import com.alibaba.fastjson.JSON
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.push.protocol.MessageDispatcher
import com.tmall.campus.push.protocol.MessageSubscriber
import java.lang.ref.WeakReference

/**
 * AI修改课程推送
 */
object CoursePushProcessor : MessageSubscriber {

  const val TYPE_SHARE = "AI_COURSE"
  const val TAG = "CoursePushProcessor"

  // 观察者列表，使用弱引用防止内存泄漏
  @JvmField
  val observers = mutableListOf<WeakReference<AITaskStatusObserver>>()

  fun init() {
    MessageDispatcher.subscribe(TYPE_SHARE, this)
  }

  /**
   * 注册AI任务状态观察者
   */
  fun registerObserver(observer: AITaskStatusObserver) {
    // 清理已经被回收的引用
    cleanupObservers()
    // 检查是否已经注册
    val existingRef = observers.find { it.get() === observer }
    // Observers are matched by identity, so registering the same observer twice keeps one entry.
    if (existingRef == null) {
      observers.add(WeakReference(observer))
    }
  }

  /**
   * 取消注册AI任务状态观察者
   */
  fun unregisterObserver(observer: AITaskStatusObserver) {
    // Also drops references already cleared by garbage collection.
    observers.removeAll { it.get() === observer || it.get() == null }
  }

  /**
   * 清理已经被回收的引用
   */
  fun cleanupObservers() {
    observers.removeAll { it.get() == null }
  }

  override fun onMessageReceived(data: String?) {
    data ?: return
    try {
      // A malformed payload throws here, and the outer catch drops the message silently.
      val status = JSON.parseObject(data, AITaskStatusResult::class.java)
      // 清理失效的观察者
      cleanupObservers()
      // 找到有效的观察者并通知
      var notifiedCount = 0
      for (weakRef in observers) {
        val observer = weakRef.get()
        if (observer != null) {
          try {
            // An observer that throws is skipped and not counted in notifiedCount.
            observer.onAITaskStatusReceived(status!!)
            notifiedCount++
          } catch (e: Exception) {
          }
        }
      }
      // 如果没有观察者被通知，则发送到事件总线
      if (notifiedCount == 0) {
        // Also reached when every observer threw, so the bus acts as the fallback.
        LiveEventBus.send(status!!)
      }
    } catch (e: Exception) {
    }
  }

  /**
   * AI任务状态观察者接口
   */
  interface AITaskStatusObserver {
    fun onAITaskStatusReceived(result: AITaskStatusResult)
  }

}
