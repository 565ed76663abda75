// Stand-in for the UBiX ("UMN") ad SDK: user details given at init.
package com.zaltelio.core.api;

public class UMNConfigUserInfo {
    private int age;
    private String userId;
    private String channel;

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
}
