// Stand-in for the mtop SDK: one gateway response. parseJsonByte() reads the gateway's JSON shape
// {"api":..,"v":..,"ret":["CODE::message"],"data":{..}} from the body bytes.
package mtopsdk.mtop.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.util.MtopStatistics;

public class MtopResponse implements java.io.Serializable {
    public static final String SUCCESS = "SUCCESS";

    private String api;
    private String v;
    private String retCode;
    private String retMsg;
    private String[] ret;
    private byte[] bytedata;
    private transient JSONObject dataJsonObject;
    private int responseCode;
    private Map<String, List<String>> headerFields;
    private transient MtopStatistics mtopStat;
    private boolean bParsed;

    public MtopResponse() {
    }

    public MtopResponse(String retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public String getApi() { return api; }
    public void setApi(String api) { this.api = api; }
    public String getV() { return v; }
    public void setV(String v) { this.v = v; }
    public String getRetCode() { return retCode; }
    public void setRetCode(String retCode) { this.retCode = retCode; }
    public String getRetMsg() { return retMsg; }
    public void setRetMsg(String retMsg) { this.retMsg = retMsg; }
    public String[] getRet() { return ret; }
    public void setRet(String[] ret) { this.ret = ret; }
    public byte[] getBytedata() { return bytedata; }
    public void setBytedata(byte[] bytedata) { this.bytedata = bytedata; }
    public JSONObject getDataJsonObject() { return dataJsonObject; }
    public void setDataJsonObject(JSONObject dataJsonObject) { this.dataJsonObject = dataJsonObject; }
    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
    public Map<String, List<String>> getHeaderFields() { return headerFields == null ? Collections.emptyMap() : headerFields; }
    public void setHeaderFields(Map<String, List<String>> headerFields) { this.headerFields = headerFields; }
    public MtopStatistics getMtopStat() { return mtopStat; }
    public void setMtopStat(MtopStatistics mtopStat) { this.mtopStat = mtopStat; }

    public String getFullKey() {
        return api + "$" + v;
    }

    /** Reads api, v, ret and data from the body bytes (the gateway's JSON shape). */
    public void parseJsonByte() {
        if (bParsed) {
            return;
        }
        bParsed = true;
        if (bytedata == null || bytedata.length == 0) {
            if (retCode == null) {
                retCode = "ANDROID_SYS_JSONDATA_BLANK";
                retMsg = "返回JSONDATA为空";
            }
            return;
        }
        try {
            JSONObject body = new JSONObject(new String(bytedata, StandardCharsets.UTF_8));
            if (api == null) {
                api = body.optString("api", null);
            }
            if (v == null) {
                v = body.optString("v", null);
            }
            JSONArray retArray = body.optJSONArray("ret");
            if (retArray != null && retArray.length() > 0) {
                ret = new String[retArray.length()];
                for (int i = 0; i < retArray.length(); i++) {
                    ret[i] = retArray.optString(i);
                }
                String first = ret[0];
                int sep = first.indexOf("::");
                if (sep >= 0) {
                    retCode = first.substring(0, sep);
                    retMsg = first.substring(sep + 2);
                } else {
                    retCode = first;
                    retMsg = "";
                }
            } else if (retCode == null) {
                retCode = "ANDROID_SYS_JSONDATA_PARSE_ERROR";
                retMsg = "解析JSONDATA错误";
            }
            Object data = body.opt("data");
            if (data instanceof JSONObject) {
                dataJsonObject = (JSONObject) data;
            } else if (data instanceof String && ((String) data).trim().startsWith("{")) {
                dataJsonObject = new JSONObject((String) data);
            }
        } catch (Exception e) {
            retCode = "ANDROID_SYS_JSONDATA_PARSE_ERROR";
            retMsg = "解析JSONDATA错误";
        }
    }

    public boolean isApiSuccess() {
        return SUCCESS.equals(retCode) && bytedata != null;
    }

    public boolean isApiLockedResult() {
        return "FAIL_SYS_API_STOP_SERVICE".equals(retCode) || responseCode == 420;
    }

    public boolean isSessionInvalid() {
        return "FAIL_SYS_SESSION_EXPIRED".equals(retCode) || "ERR_SID_INVALID".equals(retCode)
                || "ANDROID_SYS_LOGIN_CANCEL".equals(retCode);
    }

    public boolean isIllegelSign() {
        return "FAIL_SYS_ILLEGAL_SIGN".equals(retCode);
    }

    public boolean isExpiredRequest() {
        return "FAIL_SYS_REQUEST_EXPIRED".equals(retCode);
    }

    public boolean isNetworkError() {
        return retCode != null && (retCode.startsWith("ANDROID_SYS_NETWORK_ERROR")
                || retCode.startsWith("ANDROID_SYS_NO_NETWORK") || retCode.contains("TIMEOUT"));
    }

    public boolean isNoNetwork() {
        return "ANDROID_SYS_NO_NETWORK".equals(retCode);
    }

    public boolean isMtopSdkError() {
        return retCode != null && retCode.startsWith("ANDROID_SYS_");
    }

    public boolean isMtopServerError() {
        return retCode != null && retCode.startsWith("FAIL_SYS_");
    }

    public boolean isSystemError() {
        return isMtopSdkError() || isMtopServerError();
    }

    public boolean isServerError() {
        return isMtopServerError();
    }

    public boolean is41XResult() {
        return responseCode >= 410 && responseCode < 420;
    }

    @Override
    public String toString() {
        return "MtopResponse[ api=" + api + ",v=" + v + ",retCode=" + retCode + ",retMsg=" + retMsg
                + ",responseCode=" + responseCode + ",data=" + dataJsonObject + "]";
    }
}
