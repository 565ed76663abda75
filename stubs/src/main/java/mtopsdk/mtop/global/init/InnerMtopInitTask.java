// Stand-in for the mtop SDK: the default initialization; it installs the default filter chain.
package mtopsdk.mtop.global.init;

import mtopsdk.framework.manager.impl.InnerFilterManagerImpl;
import mtopsdk.mtop.global.MtopConfig;

public class InnerMtopInitTask implements IMtopInitTask {
    @Override
    public void executeCoreTask(MtopConfig mtopConfig) {
        if (mtopConfig.filterManager == null) {
            mtopConfig.filterManager = new InnerFilterManagerImpl();
        }
    }

    @Override
    public void executeExtraTask(MtopConfig mtopConfig) {
    }
}
