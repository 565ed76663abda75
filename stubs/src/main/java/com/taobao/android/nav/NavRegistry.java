// Stand-in for the Nav SDK: the host-side registration of the processor nodes. The real SDK has each host module
// register its node with its own processor; here the nodes are listed, in chain order, in the file named by the
// setting "nav.nodes.file" (default ../stubs/data/nav/nodes.json):
//   [{"node": "<NavProcessorNode class>", "rewrite": "<url, {url} = the intent's URL encoded>", "stop": false}, ...]
// Each node is built as new Node(NavProcessor). Its processor rewrites the intent's URL to "rewrite" (and drops the
// component, so the URL decides the screen), stops the chain when "stop" is true, and otherwise passes the intent on.
package com.taobao.android.nav;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NavRegistry {
    private static final String TAG = "Nav";

    private NavRegistry() {
    }

    /** The nodes of the chain, in order; a node whose class is absent is left out with a log line. */
    public static List<NavProcessorNode> nodes() {
        List<NavProcessorNode> nodes = new ArrayList<>();
        File file = new File(System.getProperty("nav.nodes.file", "../stubs/data/nav/nodes.json"));
        if (!file.isFile()) {
            return nodes;
        }
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                String name = entry.getString("node");
                try {
                    NavProcessor processor = processor(entry.optString("rewrite", ""), entry.optBoolean("stop", false));
                    nodes.add((NavProcessorNode) Class.forName(name).getConstructor(NavProcessor.class).newInstance(processor));
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Log.w(TAG, "node " + name + " not built: " + e);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "nav nodes not read from " + file + ": " + e);
        }
        return nodes;
    }

    private static NavProcessor processor(final String rewrite, final boolean stop) {
        return (Intent intent, NavContext context) -> {
            if (stop) {
                return false;
            }
            if (!rewrite.isEmpty()) {
                Uri data = intent.getData();
                intent.setData(Uri.parse(rewrite.replace("{url}", Uri.encode(data == null ? "" : data.toString()))));
                intent.setComponent(null);
            }
            return true;
        };
    }
}
