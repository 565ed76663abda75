/*
 * Mutable holder for a reward's type and amount, handed out through the RewardItem getters.
 */
package cj.mobile.ad.internal;

import cj.mobile.zy.ad.RewardItem;

public class RewardItemImpl implements RewardItem{
    public String type;
    public int amount;

    public RewardItemImpl(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public int getAmount() {
        return amount;
    }

    @Override
    public String getType() {
        return type;
    }
}
