/*
 * Builds hex payload strings for light commands. On, off and status use fixed strings, brightness
 * and color temperature use a prefix plus one percentToHex byte, and group-add is built from a
 * list of group strings. No output includes an opcode, which matches the opcode-free hex that
 * DeviceMessageSender takes.
 */
package com.tmall.campus.mesh.control

import com.tmall.campus.mesh.MeshUtils

/**
 * 设备消息构建器
 *
 * 职责：统一生成灯控相关的指令 Hex 报文。
 */
object DeviceMessageBuilder {

    /**
     * 命令：打开灯光
     */
    fun buildLightOnCommand(): String = "000101"

    /**
     * 命令：关闭灯光
     */
    fun buildLightOffCommand(): String = "000100"

    /**
     * 命令：设置亮度
     * @param brightness 亮度百分比 (0-100)
     */
    fun buildSetBrightnessCommand(brightness: Int): String {
        // [A] 百分比转 HEX
        val hexValue = percentToHex(brightness)

        // [B] 拼接协议帧
        // Prefix: 2101
        // Value: 2位 HEX 数据
        return "2101$hexValue"
    }

    /**
     * 命令：设置色温
     * @param colorTemp 色温百分比 (0-100)
     */
    fun buildSetColorTempCommand(colorTemp: Int): String {
        // [A] 百分比转 HEX
        val hexValue = percentToHex(colorTemp)

        // [B] 拼接协议帧
        // Prefix: F101
        // Value: 2位 HEX 数据
        return "F101$hexValue"
    }

    /**
     * 将百分比 (Int) 转换为两位 HexString
     */
    fun percentToHex(percent: Int): String {
        // 超出 0-100 范围时按 100 处理
        val safePercent = if (percent in 0..100) percent else 100
        // %02X gives two uppercase hex digits, so 50 becomes "32" and 100 becomes "64", and
        // buildSetBrightnessCommand(50) yields "210132". Out-of-range inputs such as -5 or 150
        // also become "64".
        return String.format("%02X", safePercent)
    }

    /**
     * Starts with "0D00", then appends "00" plus MeshUtils.toLittleEndianHex(group) for each entry
     * in list order. An empty list yields just "0D00".
     */
    fun buildAddToGroupsCommand(group: List<String>): String = StringBuilder().apply {
        append("0D")
        append("00")
        group.forEach {
            append("00")
            append(MeshUtils.toLittleEndianHex(it))
        }
    }.toString()
    /**
     * Concatenates the same "0001", "2101" and "F101" prefixes used by the on/off, brightness and
     * color temperature commands, with no value bytes.
     */
    fun buildGetStatusCommand(): String = "00012101F101"
}
