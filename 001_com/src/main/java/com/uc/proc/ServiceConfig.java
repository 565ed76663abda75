/*
 * Decides once per process how main (render) and GPU work are split into service processes, and
 * keeps the resulting ProcessRecords for lookup by index. initialize wraps loadSettings in
 * double-checked locking on the volatile settings array. loadSettings picks a main mode and then a
 * GPU mode from debug properties, command-line switches, stored settings, service specs and health
 * probes. It falls back step by step while recording a reason code, then builds two ServiceGroups
 * and publishes their records. getConfig, getConfigFromArgs and getAllConfigs initialize first,
 * and initialize and onRenderHealthChanged relay the outcome to PreStartupGlue by reflection.
 */
package com.uc.proc;

import org.chromium.base.CrashSDK;
import org.chromium.base.SysUtils;
import org.chromium.base.annotations.CalledByNativeUnchecked;
import org.chromium.base.b0;
import org.chromium.base.helper.SystemProperties;
import org.chromium.base.i1;
import org.chromium.base.utils.d_2;
import org.chromium.base.w;

public class ServiceConfig
{
    public static ServiceDelegate delegate;
    /**
     * Stays 0 unless loadSettings finds more than one main record and a non-negative stored value;
     * getAllConfigs reports it as its fifth element.
     */
    public static int mode = 0;
    public static ProcessRecord gpuConfig;
    /**
     * Holds every record from both groups, each at its own index. It stays null until loadSettings
     * publishes it, and initialize tests exactly that.
     */
    public static volatile ProcessRecord[] settings;
    public static volatile ServiceGroup mainSettings;
    public static volatile ServiceGroup gpuSettings;
    public static boolean enabled = true;
    /**
     * Starts at 0, so a first onRenderHealthChanged that reads health 0 is treated as no change.
     */
    public static int lastRenderHealth;
    public static String dexPath;
    public static String odexPath;
    public static String coreLibPath;

    /**
     * Returns five entries: parallel int arrays of kind, index, level and slot, where position i
     * in each describes settings[i], followed by mode boxed as an Integer.
     */
    @CalledByNativeUnchecked
    public static Object[] getAllConfigs()
    {
        initialize();
        int length = ServiceConfig.settings.length;
        int[] kindList = new int[length];
        int[] indexList = new int[length];
        int[] levelList = new int[length];
        int[] slotList = new int[length];
        for(int i = 0; i < length; i++)
        {
            ProcessRecord setting = ServiceConfig.settings[i];
            kindList[i] = setting.kind;
            indexList[i] = setting.index;
            levelList[i] = setting.level;
            slotList[i] = setting.getSlot();
        }
        return new Object[]{kindList, indexList, levelList, slotList, mode};
    }

    public static void setEnabled(boolean enabled)
    {
        ServiceConfig.enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void setDelegate(ServiceDelegate sDelegate)
    {
        delegate = sDelegate;
    }

    public static ServiceDelegate getDelegate()
    {
        // Creates a DefaultServiceDelegate on first use when setDelegate was never called; a later
        // setDelegate still replaces it.
        if(delegate == null)
        {
            delegate = new DefaultServiceDelegate();
        }
        return delegate;
    }

    public static void initialize()
    {
        if(settings != null)
        {
            return;
        }
        // The fast path above reads the volatile field without locking. The second check under the
        // class lock stops a thread that waited from loading again, so only the loading thread
        // goes on to the log and the pre-startup plan below.
        synchronized(ServiceConfig.class)
        {
            if(settings != null)
            {
                return;
            }
            loadSettings();
        }
        Logger.info("ServiceConfig", (new StringBuilder("multi proc settings:\n   ")).append(mainSettings).append("\n      ").append(gpuSettings).append("\n              ALT: ").append(true).append("\n  startup timeout: ").append(5000).append("\n     package name: ").append(d_2.b().getPackageName()).append("\n         dex path: ").append(dexPath).append("\n        odex path: ").append(odexPath).append("\n    core lib path: ").append(coreLibPath).append("\n     app lib path: ").append(d_2.b().getApplicationInfo().nativeLibraryDir).append("\n    app data path: ").append(d_2.b().getApplicationInfo().dataDir).append("\n     core version: ").append("5.6.0.9").append("\n    core revision: ").append("4bc4cbbb77416615938ce1edc4df08c4bd5c89d0").append("\n   core timestamp: ").append("231009171623").toString());
        PreStartupPlan preStartupPlan = null;
        // Pre-startup planning is on unless this debug property is set to 0.
        boolean enable = SystemProperties.getInt("debug.uc.multi.prestartup", 1) != 0;
        if(enable)
        {
            int count = 0;
            int[] idList = new int[3];
            String[] nameList = new String[3];
            ProcessRecord mainRecord = mainSettings.records[0];
            // The main record joins the plan only when it is alive, ready and at health 0. Without
            // it, count stays 0, no GPU record is considered and no plan is built.
            if(!(mainRecord.isAlive() && mainRecord.isReady() && mainRecord.helper.getHealth() == 0))
            {
                mainRecord = null;
            }
            if(mainRecord != null)
            {
                idList[0] = 0;
                nameList[0] = mainRecord.name;
                count++;
                if(gpuSettings != null)
                {
                    ProcessRecord gpuRecord = gpuSettings.records[0];
                    if(!(gpuRecord.isAlive() && gpuRecord.isReady() && gpuRecord.helper.getHealth() == 0))
                    {
                        gpuRecord = null;
                    }
                    if(gpuRecord != null)
                    {
                        // The GPU record takes slot 1 with id 2, and only after the main record
                        // has taken slot 0.
                        idList[1] = 2;
                        nameList[1] = gpuRecord.name;
                        count++;
                    }
                }
                // Unused slots get id -1. With only the main record, for example, ids become {0,
                // -1, -1} and names {main name, null, null}.
                for(int i = count; i < 3; i++)
                {
                    idList[i] = -1;
                }
            }
            if(count > 0)
            {
                preStartupPlan = new PreStartupPlan(count, idList, nameList);
            }
        }
        if(!StartupGuard.isDisabled())
        {
            try
            {
                // With no plan the glue is still called, with count 0, null lists and FALSE. Any
                // reflective failure is logged and swallowed, so this step never makes initialize
                // throw.
                if(preStartupPlan == null)
                {
                    PreStartupGlue.getUpdateSettingMethod().invoke(null, 0, null, null, Boolean.FALSE);
                } else
                {
                    PreStartupGlue.getUpdateSettingMethod().invoke(null, preStartupPlan.count, preStartupPlan.ids, preStartupPlan.names, preStartupPlan.enabled);
                }
            }
            catch(Throwable t)
            {
                Logger.warn("PreStartupGlue", "sUpdateSettingAndStopUnwantedService failed", t);
            }
        }
    }

    public static void loadSettings()
    {
        dexPath = org.chromium.base.global_settings.e_2.f();
        odexPath = org.chromium.base.global_settings.e_2.h();
        coreLibPath = org.chromium.base.global_settings.e_2.g();
        // A missing dex path becomes an empty string, so the equals call and normalizePath below
        // get a non-null value.
        if(dexPath == null)
        {
            dexPath = "";
        }
        String debugDexPath = (String) org.chromium.base.utils.e_2.a();
        // Logged at level 2 when the global and debug dex paths agree, 5 otherwise.
        Logger.log(dexPath.equals(debugDexPath) ? 2 : 5, "ServiceConfig", "dexPath - global: %s, debug: %s, cl: %s", new Object[]{dexPath, debugDexPath, ServiceConfig.class.getClassLoader()});
        CrashSDK.a("svcCoreLibPath", (new StringBuilder()).append(coreLibPath).append(" ").append(System.currentTimeMillis()).toString());
        dexPath = MessageFormatter.normalizePath(dexPath);
        w commandLine = w.d();
        // newMode is the main mode and code records why it was chosen; -1 means undecided. When
        // b0.a() is false the mode starts at 0 with code 45, and only the single-process switch
        // can still change it, giving code 40.
        int newMode;
        int code;
        if(!b0.a())
        {
            newMode = 0;
            code = 45;
        } else if(SystemProperties.getBoolean("debug.uc.renderer_debug_log", false))
        {
            // A debug mode counts only when ProcessModes accepts it, and is then tagged 39.
            // Otherwise it is reset to -1 so the stored setting decides.
            newMode = SystemProperties.getInt("debug.uc.render.proc", -1);
            Logger.info("ServiceConfig", "enable render debug, debug_mode: %d", new Object[]{
                    Integer.valueOf(newMode)});
            if(ProcessModes.isValidMode(newMode))
            {
                code = 39;
            } else
            {
                code = 0;
                newMode = -1;
            }
        } else
        {
            code = 0;
            newMode = -1;
        }
        // The labelled block lets the two command-line overrides, both tagged 40, skip the stored
        // setting and every later check inside it.
        resolveMode:
        {
            if(commandLine.c("single-process"))
            {
                Logger.warn("ServiceConfig", "command line had set single_proc");
                newMode = 0;
                code = 40;
                break resolveMode;
            }
            if(newMode == -1)
            {
                newMode = org.chromium.base.global_settings.e_2.D();
                if(!ProcessModes.isValidMode(newMode))
                {
                    if(commandLine.c("webview-sandboxed-renderer"))
                    {
                        Logger.warn("ServiceConfig", "command line had set multi_proc");
                        newMode = 2;
                        code = 40;
                        break resolveMode;
                    }
                    // A stored value that is neither valid nor -1 is reported with code 7; a
                    // stored 99, for example, gives mode 0 with code 7. A plain -1 also falls to
                    // mode 0 but keeps the earlier code.
                    if(newMode != -1)
                    {
                        newMode = 0;
                        code = 7;
                    } else
                    {
                        newMode = 0;
                    }
                }
            }
            // A multi-process choice must pass the sandbox check, then path validation, then
            // d_2.e(). Each failure drops to mode 0 with its own code: 11, 4 or 38.
            if(newMode != 0)
            {
                boolean sandboxUnavailable = MessageFormatter.isSandboxUnavailable();
                if(sandboxUnavailable)
                {
                    newMode = 0;
                    code = 11;
                } else
                {
                    boolean requiresSeccomp = ProcessModes.isSeccompMode(newMode);
                    // A mode that ProcessModes marks as seccomp is pinned to 11 with code 47 when
                    // code is not 40, and this happens before the path checks run.
                    if(requiresSeccomp)
                        if(code != 40)
                        {
                            code = 47;
                            newMode = 11;
                        } else
                        {
                            int result = MessageFormatter.checkCoreLib(coreLibPath);
                            if(result != 0)
                            {
                                newMode = 11;
                                code = result;
                            }
                        }
                    boolean validated = MessageFormatter.validatePaths("ServiceConfig", dexPath, odexPath, coreLibPath, false);
                    if(!validated)
                    {
                        newMode = 0;
                        code = 4;
                    } else
                    {
                        boolean lib64 = d_2.e();
                        if(!lib64)
                        {
                            code = 38;
                            newMode = 0;
                        }
                    }
                }
            }
        }
        int code1;
        ServiceSpec serviceSpec;
        // A command-line override (code 40) skips the health probes. It loads the privileged
        // service spec for modes 11 and 1 and the sandboxed one otherwise; a spec error replaces
        // code and forces mode 0.
        if(code == 40)
        {
            boolean seccomp = false;
            if(newMode == 11 || newMode == 1)
            {
                seccomp = true;
            }
            if(seccomp)
                serviceSpec = MessageFormatter.loadServiceSpec("org.chromium.content.browser.NUM_PRIVILEGED_SERVICES", "org.chromium.content.browser.SANDBOXED_PRIVILEGED_SERVICES_NAME", "org.chromium.content.app.PrivilegedProcessService");
            else
                serviceSpec = MessageFormatter.loadServiceSpec("org.chromium.content.browser.NUM_SANDBOXED_SERVICES", "org.chromium.content.browser.SANDBOXED_SERVICES_NAME", "org.chromium.content.app.UCSandboxedProcessService");
            code1 = serviceSpec.errorCode;
            if(code1 == 0)
            {
                mainSettings = new ServiceGroup(0, newMode, code, serviceSpec.serviceName, serviceSpec.serviceCount, 0);
            } else
            {
                code = code1;
                newMode = 0;
            }
        } else
        {
            if(ProcessModes.isSeccompMode(newMode))
                newMode = 11;
            // Probes the chosen mode with a throwaway record, and a nonzero health gets one
            // refresh. For example, mode 11 reads health 3 and still 3 after refresh, then a
            // mode-1 probe reads 0, giving mode 1 with code 3. If that probe reaches 0 only after
            // its refresh the code is 10, and if it never does the mode falls to 0 with its health
            // as the code.
            boolean checkHealth = code != 44 && (newMode == 11 || newMode == 1);
            if(checkHealth)
            {
                ProcessRecord newRecord = new ProcessRecord(null, 0, 0, 0, newMode, 0, "");
                ProcessRecordHelper newHelper = newRecord.helper;
                if(newHelper.getHealth() != 0)
                {
                    newHelper.refresh();
                    if(newHelper.getHealth() != 0)
                    {
                        if(newMode == 11)
                        {
                            Logger.debug("ServiceConfig", "normal not health, downgrade to normal without seccomp");
                            newMode = 1;
                            ProcessRecord newGroup = new ProcessRecord(null, 0, 0, 0, 1, 0, "");
                            ProcessRecordHelper newHelper2 = newGroup.helper;
                            if(newHelper2.getHealth() == 0)
                                code = newHelper.getHealth();
                            else
                            {
                                newHelper2.refresh();
                                if(newHelper2.getHealth() == 0)
                                    code = 10;
                                else
                                {
                                    Logger.debug("ServiceConfig", "normal without seccomp not health, downgrade to none");
                                    code = newHelper2.getHealth();
                                    newMode = 0;
                                }
                            }
                        } else
                        {
                            code = newHelper.getHealth();
                            newMode = 0;
                        }
                    } else
                    {
                        // Health recovered after one refresh, so the mode is kept and tagged 10.
                        code = 10;
                    }
                }
            }
            // On this path only modes 1 and 11 get service processes; any other mode, 2 included,
            // becomes 0.
            boolean privileged = newMode == 11 || newMode == 1;
            if (privileged)
            {
                serviceSpec = MessageFormatter.loadServiceSpec("org.chromium.content.browser.NUM_PRIVILEGED_SERVICES", "org.chromium.content.browser.SANDBOXED_PRIVILEGED_SERVICES_NAME", "org.chromium.content.app.PrivilegedProcessService");
                code1 = serviceSpec.errorCode;
                if(code1 == 0)
                {
                    mainSettings = new ServiceGroup(0, newMode, code, serviceSpec.serviceName, serviceSpec.serviceCount, 0);
                } else
                {
                    code = code1;
                    newMode = 0;
                }
            } else
            {
                newMode = 0;
            }
        }
        // Any fallback that left mainSettings unset still gets a group, with no service name and
        // count 0, carrying the final mode and code.
        if(mainSettings == null)
        {
            mainSettings = new ServiceGroup(0, newMode, code, null, 0, 0);
        }
        // Only the sign of the final mode matters here. A positive mode and mode 0 pass the
        // single-process and webview-sandboxed-renderer switches to d and a in opposite pairings.
        if(newMode > 0)
        {
            commandLine.d("single-process");
            commandLine.a("webview-sandboxed-renderer");
        } else
        {
            commandLine.a("single-process");
            commandLine.d("webview-sandboxed-renderer");
        }
        // A stored mode is used only with more than one main record; a negative stored value keeps
        // 0.
        if(mainSettings.records.length > 1)
        {
            int savedMode = org.chromium.base.global_settings.e_2.a();
            if(savedMode >= 0)
                mode = savedMode;
        }
        // GPU resolution mirrors the main one: checkValue plays the role of code, and -1 means
        // undecided. When b0.a() is false the debug mode is 0 with checkValue 45.
        int checkValue;
        int gpu_mode;
        resolveGpu:
        {
            int debugGpuMode;
            if(!b0.a())
            {
                debugGpuMode = 0;
                checkValue = 45;
            } else if(SystemProperties.getBoolean("debug.uc.gpu_process", false))
            {
                gpu_mode = SystemProperties.getInt("debug.uc.gpu_process_mode", -1);
                Logger.warn("ServiceConfig", "enable gpu debug, debug_mode: %d", new Object[] {
                        Integer.valueOf(gpu_mode)
                });
                // Values of 10 and above are offset, so a property value of 12 yields mode 2
                // tagged 39 when GpuModes accepts 2. A valid value below 10 is taken as is with
                // code 44 and jumps past the stored setting.
                if(gpu_mode >= 10)
                {
                    debugGpuMode = gpu_mode - 10;
                    if(GpuModes.isValidMode(debugGpuMode))
                    {
                        checkValue = 39;
                    } else
                    {
                        checkValue = 0;
                        debugGpuMode = -1;
                    }
                } else
                {
                    if(GpuModes.isValidMode(gpu_mode))
                    {
                        // a valid debug mode below 10 skips the low-memory check
                        checkValue = 44;
                        break resolveGpu;
                    }
                    checkValue = 0;
                    debugGpuMode = -1;
                }
            } else
            {
                checkValue = 0;
                debugGpuMode = -1;
            }
            if(debugGpuMode == -1)
            {
                // An invalid stored GPU mode falls back to resolveGpuMode(), tagged 7 unless the
                // stored value was -1.
                int defaultGpuMode = resolveGpuMode();
                gpu_mode = org.chromium.base.global_settings.e_2.t();
                if(!GpuModes.isValidMode(gpu_mode))
                {
                    if(gpu_mode != -1)
                    {
                        checkValue = 7;
                        gpu_mode = defaultGpuMode;
                    }
                    else
                    {
                        gpu_mode = defaultGpuMode;
                    }
                }
            } else
            {
                gpu_mode = debugGpuMode;
            }
            // Replaces mode 2 with the default and tag 48 when e_2.n() is false and SysUtils.b()
            // is true.
            if((gpu_mode == 2) && (!org.chromium.base.global_settings.e_2.n()) && (SysUtils.b()))
            {
                gpu_mode = resolveGpuMode();
                checkValue = 48;
            }
        }
        int gpuCode;
        // When mainSettings.type is 0, codes 0, 11, 38 and 4 send the GPU mode to the default.
        // Those last three are the codes set when the sandbox, d_2.e() or path checks fail above,
        // and gpuCode then carries the main group's code instead of checkValue.
        if((gpu_mode == 2) && (mainSettings.type == 0))
        {
            gpuCode = mainSettings.code;
            if(gpuCode == 0 || gpuCode == 11 || gpuCode == 38 || gpuCode == 4)
            {
                gpu_mode = resolveGpuMode();
            } else
            {
                gpuCode = checkValue;
            }
        } else
        {
            gpuCode = checkValue;
        }
        if(gpu_mode == 2)
        {
            // A GPU spec error moves the mode to the default and reports the spec's error code.
            serviceSpec = MessageFormatter.loadServiceSpec("org.chromium.content.browser.NUM_GPU_SERVICES", "org.chromium.content.browser.GPU_SERVICES_NAME", null);
            if(serviceSpec.errorCode != 0)
            {
                gpu_mode = resolveGpuMode();
                gpuCode = serviceSpec.errorCode;
            }
        } else
        {
            serviceSpec = null;
        }

        // gpuStatus keeps 10 only when the GPU probe needs a refresh to reach health 0. A probe
        // already at 0, or a skipped probe (gpuCode 44 or mode not 2), passes gpuCode through, and
        // a probe still unhealthy replaces the mode and reports its health.
        int gpuStatus = 10;
        if(gpuCode != 44 && gpu_mode == 2)
        {
            ProcessRecord newGroup = new ProcessRecord(null, 0, 0, 1, gpu_mode, 0, "");
            ProcessRecordHelper newHelper = newGroup.helper;
            if(newHelper.getHealth() != 0)
            {
                newHelper.refresh();
                if(newHelper.getHealth() != 0)
                {
                    gpu_mode = resolveGpuMode();
                    gpuStatus = newHelper.getHealth();
                }
            } else
            {
                gpuStatus = gpuCode;
            }
        } else
        {
            gpuStatus = gpuCode;
        }
        // With b0.b() true, any mode other than 2 is replaced by resolveGpuMode(). With it false,
        // every nonzero mode becomes 0 with status 49.
        if(b0.b())
        {
            if(gpu_mode != 2)
            {
                gpu_mode = resolveGpuMode();
            }
        } else
        if(gpu_mode != 0)
        {
            gpuStatus = 49;
            gpu_mode = 0;
        }
        w commandLine1 = w.d();
        // in-process-gpu depends only on whether the mode ended at 2, and webview_gpu_process on a
        // positive mode with b0.b() false.
        if(gpu_mode != 2)
        {
            commandLine1.a("in-process-gpu");
        } else
        {
            commandLine1.d("in-process-gpu");
        }

        if((gpu_mode > 0) && !b0.b())
        {
            commandLine1.a("webview_gpu_process");
        }
        else
        {
            commandLine1.d("webview_gpu_process");
        }
        // Mode 2 here means the spec at 805 loaded without error, because every fallback through
        // resolveGpuMode yields 0 or 1, so serviceSpec is non-null.
        if(gpu_mode == 2)
        {
            gpuSettings = new ServiceGroup(1, gpu_mode, gpuStatus, serviceSpec.serviceName, serviceSpec.serviceCount, 0);
        } else
        {
            gpuSettings = new ServiceGroup(1, gpu_mode, gpuStatus, null, 0, 0);
        }
        gpuConfig = gpuSettings.records[0];
        // Settings are built only when not yet published; the total record count sizes the array.
        if(settings == null)
        {
            ServiceGroup[] groupList = new ServiceGroup[]{mainSettings, gpuSettings};
            int l = 0;
            for(int i = 0; i < 2; i++)
            {
                ServiceGroup group = groupList[i];
                if(group != null)
                {
                    assert group.records != null && group.records.length > 0;
                    l += group.records.length;
                }
            }
            // Filled in a local array and published last, so a thread that sees settings non-null
            // on the unlocked fast path sees every record in it.
            ProcessRecord[] list = new ProcessRecord[l];
            for(int i = 0; i < 2; i++)
            {
                ServiceGroup group = groupList[i];
                if(group != null)
                {
                    ProcessRecord[] records = group.records;
                    for(l = 0; l < records.length; l++)
                    {
                        ProcessRecord record = records[l];
                        // Each record lands at its own index, not at its position in the group.
                        // The indexes across both groups must therefore be distinct and below the
                        // total count: a duplicate overwrites a slot, and a gap leaves a null slot
                        // that getConfig rejects.
                        list[record.index] = record;
                    }
                }
            }
            settings = list;
        }
    }

    /**
     * Takes the value of the first argument starting with --proc.id= and looks it up with
     * getConfig. A null argv, no such argument or a non-number leaves index 0. For example,
     * {"--x", "--proc.id=2"} gives getConfig(2), while {"--proc.id=a"} gives getConfig(0).
     */
    public static ProcessRecord getConfigFromArgs(String[] argv)
    {
        // 初始化
        int index = 0;
        try
        {
            String prefix;
            if(argv == null)
            {
                prefix = null;
            } else
            {
                prefix = (new StringBuilder()).append("--").append("proc.id").append("=").toString();
            }
            String indexString = null;
            if (prefix != null)
            {
                int lenArgv = argv.length;
                int i = 0;
                while(true)
                {
                    if(i < lenArgv)
                    {
                        String s = argv[i];
                        if(s != null && s.startsWith(prefix))
                        {
                            indexString = s.substring(prefix.length());
                            break;
                        }
                        i++;
                        continue;
                    }
                    break;
                }
            }
            index = Integer.valueOf(indexString);
        }
        catch(Throwable _ex) { }
        return getConfig(index);
    }

    @CalledByNativeUnchecked
    public static String eventDesc(int eventCode)
    {
        return ProcStates.describe(eventCode);
    }

    @CalledByNativeUnchecked
    public static String whyDesc(int reasonCode)
    {
        return ReasonNames.describe(reasonCode);
    }

    /**
     * Returns the record at index after making sure settings exist. A negative, too large or empty
     * index logs the error with a new Throwable among its arguments, logs every record, then
     * throws a RuntimeException such as "5 ServiceSetting not exists".
     */
    public static ProcessRecord getConfig(int index)
    {
        initialize();
        if(settings!=null && index>=0 && index<settings.length && settings[index]!=null)
        {
            return settings[index];
        } else
        {
            Logger.error("ServiceConfig", "procId: %d - sSettings: %s", new Object[] {
                    Integer.valueOf(index), settings, new Throwable()
            });
            if(settings != null)
            {
                Logger.info("ServiceConfig", "setting count: %d", new Object[] {
                        Integer.valueOf(settings.length)
                });
                ProcessRecord[] records = settings;
                int lenRecords = records.length;
                for(int i = 0; i < lenRecords; i++)
                {
                    ProcessRecord setting = records[i];
                    Logger.info("ServiceConfig", "setting: %s", new Object[] {
                            setting
                    });
                }
            } else
            {
                Logger.info("ServiceConfig", "sSettings is null");
            }
            throw new RuntimeException((new StringBuilder()).append(index).append(" ServiceSetting not exists").toString());
        }
    }

    /**
     * Reads mainSettings without calling initialize, so loadSettings must have run first. Only a
     * change from the last seen health is passed on: pre-startup is enabled for health 0 and
     * disabled otherwise, through the reflective setEnable. The call is skipped when StartupGuard
     * is disabled, and failures are logged.
     */
    public static void onRenderHealthChanged()
    {
        int health = mainSettings.records[0].helper.getHealth();
        int lastHealth = lastRenderHealth;
        if(lastHealth == health)
        {
            return;
        }
        Logger.info("ServiceConfig", "Render health change: %d -> %d", new Object[] {
                Integer.valueOf(lastHealth), Integer.valueOf(health)
        });
        lastRenderHealth = health;
        boolean enablePreStartup = health == 0;
        if(!StartupGuard.isDisabled())
        {
            try
            {
                PreStartupGlue.getSetEnableMethod().invoke(null, enablePreStartup);
            }
            catch(Throwable t)
            {
                Logger.warn("PreStartupGlue", "setEnable failed", t);
            }
        }
    }

    /**
     * Default GPU mode used by the fallbacks above: 1 when b0.b() is true, otherwise 0, so it
     * never returns 2.
     */
    public static int resolveGpuMode()
    {
        int mode;
        if(b0.b())
        {
            boolean flag = i1.a;
            mode = 1;
        } else
        {
            mode = 0;
        }
        return mode;
    }
}
