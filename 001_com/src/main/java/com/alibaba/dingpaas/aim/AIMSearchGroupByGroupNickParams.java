/*
 * Holds the input for a group-nickname search: the search text, a start offset, a maximum count
 * and a sort direction. The fields are public and also have matching getters, and toString lists
 * all four fields.
 */
package com.alibaba.dingpaas.aim;

public final class AIMSearchGroupByGroupNickParams {
    public String keyword;
    public int offset;
    public int maxNum;
    public boolean isAsc;
    public String getKeyword() {
        return keyword;
    }

    public int getOffset() {
        return offset;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public boolean getIsAsc() {
        return isAsc;
    }

    /**
     * The defaults ask for the first page of up to 20 results in ascending order; keyword stays
     * null until it is set, and toString then prints it as null.
     */
    public AIMSearchGroupByGroupNickParams() {
        offset = 0;
        maxNum = 20;
        isAsc = true;
    }
    public AIMSearchGroupByGroupNickParams(
            String keyword,
            int offset,
            int maxNum,
            boolean isAsc) {
        this.keyword = keyword;
        this.offset = offset;
        this.maxNum = maxNum;
        this.isAsc = isAsc;
    }

    @Override
    public String toString() {
        return "AIMSearchGroupByGroupNickParams{" +
                "keyword=" + keyword +
                "," + "offset=" + offset +
                "," + "maxNum=" + maxNum +
                "," + "isAsc=" + isAsc +
                "}";
    }

}
