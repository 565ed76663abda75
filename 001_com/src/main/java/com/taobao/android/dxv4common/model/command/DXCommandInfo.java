/*
 * Base command record; its type code defaults to zero and subclasses set it.
 */
package com.taobao.android.dxv4common.model.command;

public class DXCommandInfo {

    short commandType;

    public short getCommandType() {
        return commandType;
    }
}
