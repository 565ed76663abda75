/*
 * Holds process-wide static SDK state and the helpers that resolve and persist device identifiers.
 * getDeviceId walks values stored through Logger2 in a fixed order and calls getAndroidId, which
 * fills its cache on a background thread and returns an empty string until then. uuid and
 * scrambledSeed are set by separate Runnable tasks, so they may be empty or null before those
 * tasks run. getImei and getOaid lazily copy stored values into static fields, and savePrice
 * splits one price record between Logger2 and SharedPreferences.
 */
package cj.mobile.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import cj.mobile.listener.CJAppAdListener;
import cj.mobile.util.Logger2;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 核心工具类，负责设备标识获取与数据存储
 */
public class AdHelper {
    public static String appKey;
    public static CJAppAdListener appAdListener;
    public static String scrambledSeed;
    public static boolean gameStarted;
    public static boolean sdkReady;
    public static boolean bidEnabled;
    public static boolean bannerVisible;
    public static boolean videoMuted;
    public static boolean interstitialReq;
    public static boolean nativeReq;
    public static boolean rewardEnabled;
    public static boolean pauseLocked;
    public static boolean resumeLocked;
    public static boolean debugMode;
    public static boolean autoRefresh;
    public static boolean timingLocked;
    public static boolean reportSent;
    public static int retryTimes;
    public static int pollCount;
    public static String placement;
    public static boolean pendingLoad;
    public static boolean errorHandled;
    /** 异步线程池 */
    public static ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Empty until a UuidTask run assigns it; getUuid tests for null or empty to decide whether to
     * schedule one.
     */
    public static String uuid = "";
    public static int requestCount = 1;
    public static String oaid = "";
    public static String imei = "";
    public static String appVersion = "";
    public static boolean prefetchEnabled = true;
    public static boolean trackingEnabled = true;
    public static String channelTag = "";
    public static String extraInfo = "";
    public static String devInfo = "";
    public static String networkName = "";
    public static String userAgent = "";
    public static HandlerThread sortThread = new HandlerThread("MyThreadFallsSort");
    public static boolean sortPaused = false;
    public static boolean sortRunning = true;
    public static boolean sortFinished = false;
    public static int loadCount = 0;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 保存价格信息到持久化存储
     * 将指定广告类型的价格数据存入共享偏好设置
     *
     * @param context 上下文，用于获取共享偏好设置
     * @param adType 广告类型标识
     * @param price 价格数据
     * @param level 价格等级
     */
    public static void savePrice(Context context, String adType, String price, int level) {
        // The raw price goes through Logger2 under "type-" plus adType, while the level goes to
        // SharedPreferences under "price-" plus adType; for adType "banner" the keys are
        // "type-banner" and "price-banner".
        Logger2.put(context, "type-"+adType, price); // 存储价格原始数据
        String adTypeKey = "price-" +adType;

        // The Logger2 write above happens even when context is null; only the preferences write is
        // skipped.
        if (context != null) {
            // 获取共享偏好设置
            SharedPreferences preferences = context.getSharedPreferences(
                    "cj_sp"+context.getPackageName(), Context.MODE_PRIVATE);
            // 保存价格等级到共享偏好设置
            SharedPreferences.Editor editor = preferences.edit();
            // The file name adds the package name to "cj_sp"; commit writes synchronously on the
            // calling thread.
            editor.putInt(adTypeKey, level);
            // 提交数据修改
            editor.commit();
        }
    }

    /**
     * 获取设备标识符，优先级：oaid > imei > androidId > 随机生成
     * 逐级检查设备ID获取方式，确保获取到可用的设备标识
     *
     * @param context 上下文
     * @return 设备标识符，优先返回oaid，其次imei，再次androidId，最后生成随机ID
     */
    public static String getDeviceId(Context context) {
        // Each branch treats an empty string from Logger2.get as absent and looks the winning
        // value up a second time.
        String deviceId;
        // 检查OAID是否可用
        if (!Logger2.get(context, "oaid").equals("")) {
            deviceId = Logger2.get(context, "oaid");
        } else {
            // 检查IMEI是否可用
            if (!Logger2.get(context, "imei").equals("")) {
                deviceId = Logger2.get(context, "imei");
            } else {
                // 检查AndroidId是否可用
                if (Logger2.get(context, "random").equals("") && !getAndroidId(context).equals("")) {
                    deviceId = getAndroidId(context);
                } else {
                    // 检查随机生成的ID是否已存在
                    if (!Logger2.get(context, "random").equals("")) {
                        deviceId = Logger2.get(context, "random");
                    } else {
                        // 生成新的随机ID并保存
                        deviceId = System.currentTimeMillis() + "";
                        String random = "abcdefghijklmnopqrstuvwxyz";
                        // 随机生成10个字符
                        for (int i = 0; i < 10; i++) {
                            // Math.random() is in [0, 1), so the index runs from 0 to 25 and never
                            // reaches the string length.
                            int number = (int) (random.length() * Math.random());
                            deviceId += random.charAt(number);
                        }
                        Logger2.put(context, "random", deviceId);
                    }
                }
            }
        }
        return deviceId;
    }

    /**
     * 获取UUID，如果为空则异步设置
     *
     * @return 应用唯一标识符
     */
    public static String getUuid() {
        // 检查UUID是否为空
        if (uuid == null || uuid.equals("")) {
            DummyToken token = new DummyToken();
            // 创建异步任务设置UUID
            UuidTask uuidTask = new UuidTask(token);
            executor.execute(uuidTask);
        }
        // Returns the current value at once, so the call that schedules the task may still get an
        // empty string; later calls see the value once the task has run.
        return uuid;
    }

    /**
     * 生成唯一请求ID
     * 结合时间戳和随机字符生成标识符，并通过编码器处理
     *
     * @return 生成的唯一标识符（编码处理后）
     */
    public static String generateId() {
        // 1. 定义字符集：包含大小写字母和数字，共62个可用字符
        String charSet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        char[] charArray = charSet.toCharArray();
        Random random = new Random();  // 随机数生成器


        // 2. 获取当前时间戳（秒级）
        long timestampSeconds = System.currentTimeMillis() / 1000;


        // 3. 构建ID
        StringBuffer idBuilder = new StringBuffer();
        // Before encoding, the ID is a seconds timestamp plus four groups of a hyphen and four
        // characters; a 10-digit timestamp gives 10 + 4 × 5 = 30 characters.
        idBuilder.append(timestampSeconds);  // 先添加时间戳作为前缀
        // 4. 生成4组随机字符：每组都以"-"开头
        for (int i = 0; i < 4; i++) {
            idBuilder.append("-");  // 每组前添加分隔符
            // 5. 每组生成4个随机字符
            for (int j = 1; j < 5; j++) {
                char randomChar = charArray[random.nextInt(62)];  // 随机取一个字符
                idBuilder.append(randomChar);  // 添加到ID中
            }
        }


        // 6. 对ID进行编码
        return StringDecoder.decode(idBuilder.toString());
    }

    /**
     * 获取缓存的 AndroidId；未缓存时在后台线程读取并保存，本次返回空字符串
     *
     * @param context 上下文
     * @return 缓存的 AndroidId（带 "aid-" 前缀），未缓存时为空字符串
     */
    public static String getAndroidId(final Context context) {

        // 优先从缓存中获取AndroidId
        if (Logger2.get(context, "androidId").equals("")) {
            // Every call that finds no cached value starts a new thread and returns at once; the
            // value is available only after that thread saves it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 从系统设置获取原始AndroidId
                        String s = "aid-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // 保存到缓存以便后续使用
                        saveAndroidId(context, s);
                    } catch (Exception e) {
                        // Failures are only logged; the cache stays empty, so the next call starts
                        // another attempt.
                        String name = "deviceId";
                        String value = "getAndroidId：" + "error-" + e.getMessage();
                        Logger2.log(name, value);
                    }
                }
            }).start();
            // 返回空字符串表示正在获取
            return "";
        } else {
            // 返回缓存的AndroidId
            return Logger2.get(context, "androidId");
        }

    }

    /**
     * 缓存 AndroidId
     *
     * @param context   保存需要 {@link Context}
     * @param androidId 要缓存的值
     */
    public static void saveAndroidId(Context context, String androidId) {
        Logger2.put(context, "androidId", androidId);
    }

    /**
     * 提取种子值
     * 只保留 scrambledSeed 偶数索引位置的字符
     *
     * @return 提取的种子值字符串，如果 scrambledSeed 为null则返回空字符串
     */
    public static String extractSeed() {
        // 检查字符串是否为null
        if (scrambledSeed != null) {
            // Keeps the characters at indices 0, 2, 4 and so on; "a1b2c3" becomes "abc", and an
            // empty seed yields an empty string.
            String str = "";
            // 将字符串转换为字符数组以便处理
            char[] c = scrambledSeed.toCharArray();
            // 遍历字符数组，只保留偶数索引位置的字符
            for (int i = 0; i < c.length; i++) {
                if (i % 2 == 0) {
                    // 将有效字符添加到结果字符串
                    str += c[i];
                }
            }
            // 返回提取后的种子值
            return str;
        } else {
            // 如果为null，返回空字符串
            return "";
        }
    }

    /**
     * 获取IMEI
     * 返回缓存的IMEI，若未初始化则从持久化存储中获取
     *
     * @param context 上下文
     * @return 设备IMEI
     */
    public static String getImei(Context context) {
        // 未缓存时从持久化存储读取
        if (imei == null || imei.equals("")) {
            // An empty stored value leaves imei empty, so the lookup repeats on every call until
            // storage holds a value.
            imei = Logger2.get(context, "imei");
        }
        return imei;
    }

    /**
     * 获取OAID（匿名设备标识）
     * 返回缓存的OAID，若未初始化则从持久化存储中获取
     *
     * @param context 上下文
     * @return 设备OAID（匿名设备标识）
     */
    public static String getOaid(Context context) {
        // 未缓存时从持久化存储读取
        if (oaid == null || oaid.equals("")) {
            // Same lazy rule as getImei: storage is read again on each call while oaid is null or
            // empty.
            oaid = Logger2.get(context, "oaid");
        }
        return oaid;
    }

}
