/*
 * Holds a reminder-settings response: a status envelope of code, message, success flag and traceId
 * wrapping an optional Data block of per-user reminder fields.
 */
package com.tmall.campus.course.remind

class TipsBean {
    var code: Int = 0
    var data: Data? = null
    var message: String? = null
    var success: Boolean = false
    var traceId: String? = null

    class Data {
        var id: Int = 0
        var userId: Int = 0
        var dailyReminder: Int = 0
        var reminderTime: String? = null
        var reminderDay: Int = 0
        var beforeLesson: Int = 0
        var lessonReminderTime: Int = 0
        var todoReminder: Int = 0
    }
}
