// Stand-in for the account login SDK (ali.user): a phone region (name, domain, dialling code, number pattern).
package com.ali.user.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class RegionInfo implements Parcelable {
    public String name;
    public String domain;
    public String code;
    public String checkPattern;

    public RegionInfo() {
    }

    protected RegionInfo(Parcel in) {
        name = in.readString();
        domain = in.readString();
        code = in.readString();
        checkPattern = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(domain);
        dest.writeString(code);
        dest.writeString(checkPattern);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegionInfo)) return false;
        RegionInfo r = (RegionInfo) o;
        return Objects.equals(domain, r.domain) && Objects.equals(code, r.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, code);
    }

    public static final Creator<RegionInfo> CREATOR = new Creator<RegionInfo>() {
        @Override
        public RegionInfo createFromParcel(Parcel in) {
            return new RegionInfo(in);
        }

        @Override
        public RegionInfo[] newArray(int size) {
            return new RegionInfo[size];
        }
    };
}
