/*
 * Holds two lists of int codes, one for licenses and one for transferable file types, with named
 * constants for the known codes.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SupportAbilitySet {
    /**
     * 授权列表
     **/
    public static final int LICENSE_HONOR_CONSUMER_PRIVACY_STATEMENT = 0x01;
    /**
     * The license codes are distinct single bits, 0x01 up to 0x10. The list still keeps them as
     * separate Integer entries, and nothing checks that an entry is one of these constants.
     */
    public static final int LICENSE_END_USER_LICENSE_AGREEMENT = 0x02;
    public static final int LICENSE_OPEN_SOURCE_CODE_LICENSE = 0x04;
    public static final int LICENSE_BASIC_SERVICE_STATEMENT = 0x08;
    public static final int LICENSE_APPLICATION_OPEN_SOURCE_STATEMENT = 0x10;

    /**
     * 可传输的文件类型
     **/
    public static final int FILE_SELF_UPLOAD = 0x01;
    /**
     * The file type codes reuse the values 0x01 and 0x02 of the license codes, so a code only has
     * meaning together with the list it came from.
     */
    public static final int FILE_SCI_SLEEP_BLUETOOTH_TRANSFER = 0x02;



    /**
     * 授权列表
     **/
    @SerializedName("licenseList")
    private List<Integer> licenseList;

    /**
     * 可传输的文件类型
     **/
    @SerializedName("fileTypeList")
    private List<Integer> fileTypeList;

    public List<Integer> getFileTypeList() {
        return fileTypeList;
    }

    public void setFileTypeList(List<Integer> fileTypeList) {
        this.fileTypeList = fileTypeList;
    }

    public List<Integer> getLicenseList() {
        return licenseList;
    }

    public void setLicenseList(List<Integer> licenseList) {
        this.licenseList = licenseList;
    }
}
