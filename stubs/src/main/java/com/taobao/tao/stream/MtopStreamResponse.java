// Stand-in for the mtop SDK's stream calls: one received chunk.
package com.taobao.tao.stream;

public class MtopStreamResponse {
    public String api;
    public String v;
    public String retCode;
    public int responseCode;
    public byte[] bytedata;
}
