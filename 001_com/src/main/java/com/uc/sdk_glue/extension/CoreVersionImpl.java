/*
 * Reports fixed build facts of the engine through the ICoreVersion interface; every value is a
 * constant except the CPU architecture, which depends on EnvInfo.
 */
package com.uc.sdk_glue.extension;

import com.uc.webview.base.EnvInfo;
import com.uc.webview.base.annotations.Reflection;
import com.uc.webview.export.extension.ICoreVersion;

public final class CoreVersionImpl extends ICoreVersion {

    /**
     * The int argument is ignored.
     */
    public CoreVersionImpl(int i) {
        this();
    }

    public CoreVersionImpl() {
        // Each construction registers the new object through ICoreVersion.Instance.set;
        // CoreFactoryImpl's static block triggers this through instance().
        ICoreVersion.Instance.set(this);
    }

    @Reflection
    public static CoreVersionImpl instance() {
        return CoreVersionHolder.INSTANCE;
    }

    @Override
    public final String version() {
        return "5.6.0.9";
    }

    @Override
    public final int apiLevel() {
        return 40;
    }

    @Override
    public final String buildTimestamp() {
        return "231009171623";
    }

    @Override
    public final String cpuArch() {
        // arm64 on a 64-bit runtime, arm otherwise.
        return EnvInfo.is64Bit() ? "arm64" : "arm";
    }

    @Override
    public final String lastCommitAuthor() {
        return "ci-bot@build.example";
    }

    @Override
    public final String lastCommitRevision() {
        return "4bc4cbbb77416615938ce1edc4df08c4bd5c89d0";
    }

    @Override
    public final String minSupportVersion() {
        return "5.0.0.4";
    }

    @Override
    public final boolean supportInspector() {
        return true;
    }
}
