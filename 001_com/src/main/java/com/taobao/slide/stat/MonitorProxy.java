/*
 * Keeps one shared stat sink that wraps the registered monitor in a Proxy, so use and download
 * reports are dropped when no monitor was given.
 */
package com.taobao.slide.stat;

public class MonitorProxy {

    /**
     * Stays null until setBizStatMonitor runs; volatile makes the new sink visible to other
     * threads.
     */
    public static volatile IBizStat bizStat;

    public static void setBizStatMonitor(IBizStat stat) {
        // Even a null stat yields a non-null Proxy whose calls do nothing.
        bizStat = new Proxy(stat);
    }

    public static IBizStat getBizStat() {
        return bizStat;
    }

    public static class Proxy implements IBizStat {

        public IBizStat bizStat;

        public Proxy(IBizStat bizStat) {
            this.bizStat = bizStat;
        }

        @Override
        public void commitUse(BizStatData obj) {
            if(bizStat != null) {
                bizStat.commitUse(obj);
            }
        }

        @Override
        public void commitDownload(BizStatData obj) {
            if(bizStat != null) {
                bizStat.commitDownload(obj);
            }
        }

    }

}
