package cj.mobile.zy.ad;

/**
 * Host apps subclass this to control device identifiers. By default phone-state access is allowed
 * and both OAID and IMEI are empty strings, so an override must return real values for them to be
 * used.
 */
public abstract class ZYAdSdkController {

    /**
     * 是否可以使用获取手机设备信息imei、imsi等
     */
    public boolean isCanUsePhoneState() {
        return true;
    }

    /**
     * 当应用对应用设备IMEI权限被限制时，允许应用使用 OAID 体系，更该方法最终需返回 OAID 值。
     *
     * @return 合法的 OAID 值
     */
    public String getOaid() {
        return "";
    }

    /**
     * 获取应用 imei的实现类，更新该方法最终需返回 deviceId
     *
     * @return 合法的imei
     */
    public String getImei() {
        return "";
    }
}
