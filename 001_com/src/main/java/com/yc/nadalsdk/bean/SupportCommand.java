/*
 * Holds a list of results read through Gson, each pairing a service id with a list of command ids.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SupportCommand {

    /**
     * 服务的Id列表
     **/
    @SerializedName("commandSetResultList")
    private List<CommandSetResult> commandSetResultList;

    public List<CommandSetResult> getCommandSetResultList() {
        return commandSetResultList;
    }

    public void setCommandSetResultList(List<CommandSetResult> commandSetResultList) {
        this.commandSetResultList = commandSetResultList;
    }

    /**
     * Uses the same JSON keys, serviceId and commandList, as SupportCommandRequest.CommandSet, so
     * the same shape appears in both directions. It keeps the implicit no-argument constructor and
     * is filled by setters or by Gson.
     */
    public static class CommandSetResult {
        /**
         * 服务的Id
         **/
        @SerializedName("serviceId")
        private int serviceId;
        /**
         * 对应服务的命令列表
         **/
        @SerializedName("commandList")
        private List<Integer> commandList;

        public List<Integer> getCommandList() {
            return commandList;
        }

        public void setCommandList(List<Integer> commandList) {
            this.commandList = commandList;
        }

        public int getServiceId() {
            return serviceId;
        }

        public void setServiceId(int serviceId) {
            this.serviceId = serviceId;
        }
    }
}
