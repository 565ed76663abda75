/*
 * Holds one numeric measurement, an optional offset and a finished flag. Other measurements can be
 * merged into it, and it counts how many merged values fall into ranges built from a measure's
 * bounds. Instances come from a shared pool through create, which hands the given numbers to fill,
 * and clean resets every field, buckets included. Merge, clean, fill and the bucket methods are
 * synchronized on the instance, but the plain getters and setters are not. Only finish, offset and
 * value cross a Parcel, so bucket counts do not travel that way.
 */
package com.taobao.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 度量值，通常是一个数值
 */

public class AliMonitorMeasureValue implements AliMonitorIMerge<AliMonitorMeasureValue>, AliMonitorReusable, Parcelable {

    /**
     * @deprecated 禁止使用构造函数构建，请使用create创建实例
     */
    @Deprecated
    public  AliMonitorMeasureValue() {
        // 默认的构造函数，用于Pool
    }

    /**
     * @deprecated 禁止使用构造函数构建，请使用create创建实例
     */
    @Deprecated
    public AliMonitorMeasureValue(double value) {
        this.value = value;
    }

    /**
     * @deprecated Measure是持续度量时使用
     */
    @Deprecated
    public AliMonitorMeasureValue(double value, double offset) {
        this.offset = offset;
        this.value = value;
        this.finish= false;
    }

    /**
     * 获取默认实例
     * @return 默认创建的实例
     */
    public static AliMonitorMeasureValue create() {
        return AliMonitorBalancedPool.getInstance().poll(AliMonitorMeasureValue.class);
    }

    /**
     * 构建一个实例，并填充数据
     * @param value 记录值
     * @return 包含指定数据的实例
     */
    public static AliMonitorMeasureValue create(double value) {
        // The value reaches fill as params[0] and is cast to Double there; with one parameter the
        // offset and finish flag are left as they were.
        return AliMonitorBalancedPool.getInstance().poll(AliMonitorMeasureValue.class, value);
    }

    /**
     * 构建一个实例，并填充数据
     * @param value 记录值
     * @param offset Measure持续度量值
     * @return 包含指定数据的实例
     */
    public static AliMonitorMeasureValue create(double value, double offset) {
        return AliMonitorBalancedPool.getInstance().poll(AliMonitorMeasureValue.class, value, offset);
    }

    /**
     * 获取差值
     * @return Measure持续度量值
     */
    public Double getOffset() {
        return offset;
    }

    /**
     * 获取是否结束
     * @return true，Measure结束
     */
    public boolean isFinish() {
        return finish;
    }

    /**
     * 设置是否结束
     */
    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /**
     * 指定Measure的差值
     */
    public void setOffset(double offset) {
        this.offset = offset;
    }

    /**
     * 获取记录值
     *
     * @return 记录值
     */
    public double getValue() {
        return value;
    }

    /**
     * 设置结果值
     *
     * @param value 结果值
     */
    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public synchronized void merge(AliMonitorMeasureValue t) {
        if (t==null) return;
        try {
            // 变换数据的过程都catch
            value += t.getValue();
            if (t.getOffset() != null) {
                // A null offset is treated as 0 before adding, so merging an offset of 2 into a
                // null one gives 2.0; if the incoming offset is null, this offset keeps its value,
                // null included.
                if(offset==null) {
                    offset = 0d;
                }
                offset += t.getOffset();
            }
            // 统计桶
            Bucket bucket = getBucket(t.getValue());
            if (bucket!=null) {
                bucket.increase();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public synchronized void clean() {
        value = 0d;
        offset = null;
        finish = false;
        // Dropping the bucket list lets the next setBuckets build a fresh one from its measure.
        buckets = null;
    }

    @Override
    public synchronized void fill(Object... params) {
        if(params==null) {
            return;
        }
        if(params.length>0) {
            // Each parameter must be a Double (create passes boxed doubles), else the cast throws
            // ClassCastException; a second parameter also clears finish, as the two-argument
            // constructor does.
            value = (Double) params[0];
        }
        if(params.length>1) {
            offset = (Double) params[1];
            finish = false;
        }
    }


    //-----有状态参数
    private double value;
    private Double offset;
    private boolean finish;

    //-----Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(finish?1:0);
            // Fields go out as finish, offset, value, and readFromParcel reads them in that order;
            // a null offset is written as 0, so it comes back as 0.0 rather than null.
            dest.writeDouble(offset==null?0:offset);
            dest.writeDouble(value);
        } catch (Throwable e) {
        }
    }

    public static AliMonitorMeasureValue readFromParcel(Parcel source) {
        AliMonitorMeasureValue value=null;
        // If reading throws, the trace is printed and whatever was built so far is returned, which
        // is null when the failure comes before create.
        try {
            boolean finish = source.readInt()!=0?true:false;
            Double offset = source.readDouble();
            double result = source.readDouble();
            value = AliMonitorMeasureValue.create();
            value.setFinish(finish);
            value.setOffset(offset);
            value.setValue(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static final Parcelable.Creator<AliMonitorMeasureValue> CREATOR = new Creator<AliMonitorMeasureValue>() {
        @Override
        public AliMonitorMeasureValue createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public AliMonitorMeasureValue[] newArray(int size) {
            return new AliMonitorMeasureValue[size];
        }
    };

    /**
     * A half-open range [min, max) with a hit count that merge and setBuckets raise.
     */
    public class Bucket {
        private Double min, max;
        private long count = 0;
        public Bucket(Double min,Double max){
            this.min = min;
            this.max = max;
        }

        public boolean in(Double val) {
            if (val==null) {
                return false;
            }
            Double min = this.min;
            Double max = this.max;
            // With a null min, every value below max is counted, zero and negative values included.
            if (min==null) {
                min = Double.NEGATIVE_INFINITY;
            }
            // Because the upper end is exclusive, a value of exactly Double.MAX_VALUE or positive
            // infinity matches no bucket with an open top.
            if (max==null) {
                max = Double.MAX_VALUE;
            }

            return val >= min && val < max;
        }

        public void increase() {
            this.count ++;
        }

    }

    private List<Bucket> buckets;

    /**
     * Returns null until setBuckets has built the list; otherwise keys are the two bounds joined
     * by a comma, with open ends shown as -∞ or ∞, so bounds 0 and 10 give "0.0,10.0", and only
     * ranges with a nonzero count appear.
     */
    public synchronized Map<String, Double> getBuckets() {
        if (buckets==null) {
            return null;
        }
        Map<String, Double> map = new HashMap<String, Double>();

        for (Bucket bucket: buckets) {
            if(bucket.count>0) {
                map.put((bucket.min == null ? "-∞" : bucket.min) + "," + (bucket.max == null ? "∞" : bucket.max), new Double(bucket.count));
            }
        }
        return map;
    }

    public synchronized void setBuckets(AliMonitorMeasure measure) {
        List<Double> bounds = measure.getBounds();
        // At least two bounds are needed to form a range; n bounds give n-1 buckets from
        // consecutive pairs, so [0, 10, 100] yields [0,10) and [10,100).
        if (bounds==null||bounds.size()<2) {
            return;
        }
        // Once built, the list is kept even if a later measure brings other bounds, until clean
        // drops it.
        if(buckets!=null) {
            // 有了，无需再创建
            return;
        }
        buckets = new ArrayList<Bucket>();

        for (int i=0;i+1<bounds.size();i++){
            buckets.add(new Bucket(bounds.get(i),bounds.get(i+1)));
        }

        // 匹配桶
        Bucket bucket = getBucket(value);
        if (bucket!=null) {
            bucket.increase();
        }
    }

    private Bucket getBucket(double val) {
        if (buckets==null) {
            return null;
        }
        // The first bucket that contains the value wins, which matters only if ranges overlap.
        for (int i=0;i<buckets.size();i++){
            if(buckets.get(i).in(val)){
                return buckets.get(i);
            }
        }
        return null;
    }
}
