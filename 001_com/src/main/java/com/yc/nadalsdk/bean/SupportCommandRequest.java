/*
 * Builds a list of service ids, each with a list of command ids, which Gson writes out under the
 * keys commandSetList, serviceId and commandList.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SupportCommandRequest {


    /**
     * 指令服务列表
     **/
    @SerializedName("commandSetList")
    List<CommandSet> commandSetList;

    public List<CommandSet> getCommandSetList() {
        return commandSetList;
    }

    public void setCommandSetList(List<CommandSet> commandSetList) {
        this.commandSetList = commandSetList;
    }

    public static class CommandSet {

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

        /**
         * Because this is the only constructor, Java adds no no-argument constructor. The list
         * reference is kept as passed, not copied, so later changes to the caller's list show up
         * here.
         */
        public CommandSet(int serviceId, List<Integer> commandList) {
            this.serviceId = serviceId;
            this.commandList = commandList;
        }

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
