/*
 * Event carrying the campus chosen when the selected campus id changes.
 */
package com.tmall.campus.baseschool

import com.tmall.campus.baseschool.bean.CampusInfo

class CampusChangeEvent(val campusInfo: CampusInfo)
