/*
 * Loads a template's logic module files into a widget node's V4 properties, either on a worker
 * thread or on the caller's thread. run derives the template directory from the node's package
 * info, reads config.json from a logic subdirectory, and for each string entry in its modules
 * array loads the file named by that entry with the config's type as the extension. The resulting
 * name-to-bytes pairs are stored through setLogicData. Every node whose properties share the same
 * logic data wrapper sees them. Any failure along the way is caught and printed, and the logic
 * data is left untouched.
 */
package com.taobao.android.dxv4common.logic.js;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.exception.DXExceptionUtil;
import com.taobao.android.dinamicx.log.DXLog;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;
import com.taobao.android.dinamicx.template.download.DXTemplatePackageInfo;
import com.taobao.android.dinamicx.template.loader.DXFileManager;
import com.taobao.android.dinamicx.thread.DXRunnableManager;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class DXJSLogicBytesTask implements Runnable {

    private static final String PREFIX_LOGIC_CONFIG = "/config.json";

    private static final int MAIN_DX_LENGTH = 7;

    private static final String PREFIX_LOGIC_FILE = "logic";

    private static final String CONST_CONFIG_FILE_LIST = "modules";

    /**
     * Held weakly so a queued task does not keep the node alive; if the node is collected before
     * run, the task does nothing.
     */
    WeakReference<DXWidgetNode> weakNode;

    public static void asyncLoadData(DXWidgetNode node) {
        // Non-null logic data, even an empty list, counts as loaded and skips the worker task;
        // syncLoadData has no such check and runs the task regardless.
        if (node.getDxv4Properties().getLogicData() != null) {
            return;
        }
        DXRunnableManager.runOnWorkThread(new DXJSLogicBytesTask(new WeakReference(node)));
    }

    public static void syncLoadData(DXWidgetNode node) {
        DXJSLogicBytesTask task = new DXJSLogicBytesTask(new WeakReference(node));
        task.run();
    }

    public DXJSLogicBytesTask(WeakReference<DXWidgetNode> node) {
        weakNode = node;
    }

    @Override
    public void run() {
        try {
            DXWidgetNode node = weakNode.get();
            if (node == null) {
                return;
            }
            DXTemplateItem item = node.getDXRuntimeContext().getDxTemplateItem();
            if (item == null) {
                return;
            }
            DXTemplatePackageInfo info = item.packageInfo;
            if (info == null) {
                return;
            }

            // 去掉主文件名，得到模版目录
            String mainDXPath = info.mainFilePath;
            // A path shorter than seven characters makes substring throw, and the catch below
            // absorbs it.
            mainDXPath = mainDXPath.substring(0, mainDXPath.length() - MAIN_DX_LENGTH);
            if (TextUtils.isEmpty(mainDXPath)) {
                return;
            }
            String parentDirectory = mainDXPath + PREFIX_LOGIC_FILE;
            String configPath = parentDirectory + PREFIX_LOGIC_CONFIG;
            if (!new File(configPath).exists()) {
                return;
            }
            JSONObject array = DXFileManager.getInstance().readJSONFile(configPath, node.getDXRuntimeContext());
            if (array == null) {
                return;
            }
            JSONArray moduleArray = array.getJSONArray(CONST_CONFIG_FILE_LIST);
            String type = array.getString("type");
            DXLog.d(parentDirectory);

            // 每个模块：模块名 -> 文件内容
            List<Pair<String, byte[]>> logicData = new LinkedList<>();
            // If the config has no modules array this throws and nothing is stored; non-string
            // entries are skipped without leaving a gap in the list.
            for (int i = 0; i < moduleArray.size(); i++) {
                Object moduleName = moduleArray.get(i);
                if (moduleName instanceof String) {
                    logicData.add(new Pair<String, byte[]>((String)moduleName, DXFileManager.getInstance().load(parentDirectory + "/" + moduleName + "." + type, node.getDXRuntimeContext())));
                }
            }

            node.getDxv4Properties().setLogicData(logicData);
        } catch (Throwable e) {
            DXExceptionUtil.printStack(e);
        }
    }
}
