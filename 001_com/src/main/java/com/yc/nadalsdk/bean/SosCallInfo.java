/*
 * Describes one SOS contact entry (an id, a name, a phone number and a selection state) as
 * Gson-mapped fields with plain accessors.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class SosCallInfo {
    /**
     * sos电话的id
     **/
    @SerializedName("sosCallId")
    private int sosCallId;
    /**
     *  sos电话的名字
     **/
    @SerializedName("name")
    private String name;
    /**
     *  sos电话
     **/
    @SerializedName("phone")
    private String phone;

    /**
     *  选中状态
     **/
    @SerializedName("selectStatus")
    private int selectStatus;

    public int getSosCallId() {
        return sosCallId;
    }

    public void setSosCallId(int sosCallId) {
        this.sosCallId = sosCallId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }



    public int getSelectStatus() {
        return selectStatus;
    }

    /**
     * The setter stores any int. This class defines no values for selectStatus, and a new object
     * holds 0 until it is set.
     */
    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }
}
