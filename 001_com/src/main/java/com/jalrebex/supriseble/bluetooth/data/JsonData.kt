package com.jalrebex.supriseble.bluetooth.data

/**
 * Generic wrapper; resultData may be nullable when T itself is nullable.
 */
class JsonData<T>     /**
 * 构造函数
 *
 * @param resultCode 状态码
 * @param resultMsg  状态信息
 * @param resultData 返回数据
 */(var resultCode: Int, var resultMsg: String, var resultData: T)
