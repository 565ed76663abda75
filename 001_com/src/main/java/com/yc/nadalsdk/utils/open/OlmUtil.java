/*
 * Fetches offline map data for a device: it asks a remote service for a license, requests tile
 * data for an area, sums tile sizes per zoom level 12 to 16 to choose which levels to keep, and
 * downloads files to local storage. Both server requests build a string map, serialize it to JSON
 * with Gson, encrypt it with ContentEncryptor and post it as the single form field "content"
 * through HttpUtil. filterZoom holds the level-choice rules, and getFileSizeAndZoom feeds it and
 * gathers the chosen URIs. One shared instance holds only constant strings.
 */
package com.yc.nadalsdk.utils.open;

import com.google.gson.Gson;
import com.yc.nadalsdk.bean.OfflineMapAuthInfoAmapRequest;
import com.yc.nadalsdk.bean.OfflineMapDataAmapRequest;
import com.yc.nadalsdk.bean.OfflineMapResultAmap;
import com.yc.nadalsdk.bean.OlmFileBean;
import com.yc.nadalsdk.bean.RequestDownLoad;
import com.yc.nadalsdk.jx.ContentEncryptor;
import com.yc.nadalsdk.jx.ZoomTileTask;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.watchface.open.HttpUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OlmUtil {

    /**
     * Passed as the log tag in the zoom-selection logs of getFileSizeAndZoom.
     */
    public final String tag = "OlmUtil--";
    public static OlmUtil instance;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static OlmUtil getInstance() {
        if (instance == null) {
            instance = new OlmUtil();
        }
        return instance;
    }

    /**
     * Streams the file at the request's URL to path + fileName and returns 0 when the copy
     * completes, or -1 when the URL is malformed or any I/O step throws.
     */
    public int downLoadFile(RequestDownLoad requestDownLoad) {
        String urlPath = requestDownLoad.getUrl();
        String lowPath = requestDownLoad.getPath();
        String fileName = requestDownLoad.getFileName();
        LogUtils.i("downLoadFile url=" + urlPath + ",path=" + lowPath + ",fileName=" + fileName);
        int result = 0;
        URLConnection con = null;
        BufferedInputStream bis = null;
        OutputStream os = null;
        try {
            if (urlPath.startsWith("http://")) {
                urlPath = urlPath.replace("http://", "https://");
            }
            //构造URL
            URL url = new URL(urlPath);
            //打开连接
            con = (HttpURLConnection) url.openConnection();
            //获取文件大小
            con.connect();
            // The content length is used only for the percentage logged after the copy; reading
            // stops at end of stream, not at this length.
            int fileLength = con.getContentLength();
            bis = new BufferedInputStream(con.getInputStream());
            // The directory and name are joined with no separator, so the path from the request
            // must already end with one.
            String path = lowPath + fileName;
            File file = new File(path);
            // Missing parent directories are created first so that opening the output stream does
            // not fail for a new folder.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            os = new FileOutputStream(file);
            int downLen = 0;
            byte[] data = new byte[1024];
            int length = -1;
            // Copies in 1 KiB chunks, writing only the bytes each read actually returned, and
            // counts them in downLen.
            while ((length = bis.read(data)) != -1) {
                downLen += length;
                os.write(data, 0, length);
            }
            // Integer percentage of the advertised length, e.g. 512000 bytes read of 512000 gives
            // 100.
            int percent = fileLength > 0 ? downLen * 100 / fileLength : 0;
            LogUtils.i("下载了-------> " + percent + "%\n," + "fileLength=" + fileLength);
            //关闭IO
            bis.close();
            os.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogUtils.i("下载失败 MalformedURLException = " + e);
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i("下载失败 IOException = " + e);
            return -1;
        } finally {
            closeQuietly(bis);
            closeQuietly(os);
            if (con instanceof HttpURLConnection) {
                ((HttpURLConnection) con).disconnect();
            }
        }
        return result;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * License endpoint used by getAuthInfoFromServiceAamp; the merge endpoint below is used by
     * getOfflineMapDataAmap.
     */
    public final String licenseUrl = "https://offline-map.example/index.php/api/amapoffline/license";
    public final String mergeUrl = "https://offline-map.example/index.php/api/amapoffline/merge";

    /**
     * Posts the encrypted device and region fields to the license endpoint and returns the raw
     * response text; any failure, checked or not, is rethrown as an unchecked RuntimeException
     * wrapping the cause.
     */
    public String getAuthInfoFromServiceAamp(OfflineMapAuthInfoAmapRequest authInfo) {
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, String> hashContentMap = new HashMap<>();
        hashContentMap.put("appkey", authInfo.getAppkey());
        hashContentMap.put("btname", authInfo.getBtname());
        hashContentMap.put("bluetooth_name", authInfo.getBluetooth_name());
        hashContentMap.put("mac", authInfo.getMac());
        hashContentMap.put("area", authInfo.getArea());
        hashContentMap.put("country", authInfo.getCountry());
        hashContentMap.put("reset", authInfo.getReset());
        hashContentMap.put("type", authInfo.getType());
        hashContentMap.put("platform", authInfo.getPlatform());

        Gson gson = new Gson();
        String jsonStringContent = gson.toJson(hashContentMap);

        // The outer map carries only the encrypted JSON, so the server receives one form field
        // rather than the individual values.
        data.put("content", ContentEncryptor.encrypt(jsonStringContent));


        try {
            String jsonString = HttpUtil.doPost(licenseUrl, data);
            return jsonString;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks zoom levels, as strings, whose summed tile sizes fit a byte budget; totalSize selects
     * the rule band and the size arguments are per-level byte totals. Any path that assigns
     * nothing returns the default {"15", "14"}.
     */
    public String[] filterZoom(long totalSize, long size16, long size15, long size14, long size13, long size12) {
        // 30 MiB, 31457280 bytes; the middle band below starts at a sixth of it, 5242880 bytes (5
        // MiB).
        long maxOfflineMapLimit = 30 * 1024 * 1024;
        String[] zoomList = new String[]{"15", "14"};
        // At 30 MiB or more it tries 16 to 12 summed, then 16, 14, 13 and 12 summed, against 30
        // MiB; if neither fits the default stays.
        if (totalSize >= maxOfflineMapLimit) { //如果总大小，大于设置那边的阀值
            //16 15 14 13 12 大于30M的，可以提示优化瓦片
            //小于 30M 做拼接缩放的动作
            if ((size16 + size15 + size14 + size13 + size12) <= maxOfflineMapLimit) {
                zoomList = new String[]{"16", "15", "14", "13", "12"};
            } else if ((size16 + size14 + size13 + size12) <= maxOfflineMapLimit) {
                zoomList = new String[]{"16", "14", "13", "12"};
            }
        } else if (totalSize >= maxOfflineMapLimit / 6) {

            // Example for this band: size15 = 3 MiB, size14 = 1 MiB, size13 = 0.5 MiB gives 4 MiB
            // then 4.5 MiB, both within 5 MiB, so {"15", "14", "13"} is returned.
            long middleLimit = maxOfflineMapLimit / 6;
            // When level 15 alone exceeds 5 MiB, it is dropped and pairs of lower levels are tried
            // instead.
            if (size15 > middleLimit) {
                if (size14 + size13 > middleLimit) {
                    if (size14 + size13 > middleLimit) {
                        if (size14 + size12 <= middleLimit) {
                            zoomList = new String[]{"14", "12"};
                        } else if (size14 + size12 > middleLimit) {
                            zoomList = new String[]{"13", "12"};
                        }
                    }
                } else {
                    zoomList = new String[]{"14", "13"};
                }
            } else {
                //优先级 15 瓦片为主，尽量de 拼接
                if ((size15 + size14) <= middleLimit) {
                    if (size15 + size14 + size13 <= middleLimit) {
                        zoomList = new String[]{"15", "14", "13"};
                    } else if ((size15 + size14 + size12) <= middleLimit) {
                        zoomList = new String[]{"15", "14", "12"};
                    } else {
                        zoomList = new String[]{"15", "14"};
                    }
                } else {
                    if ((size15 + size14) > middleLimit) {
                        if ((size15 + size13) <= middleLimit) {
                            if ((size15 + size13 + size12) <= middleLimit) {
                                zoomList = new String[]{"15", "13", "12"};
                            } else {
                                zoomList = new String[]{"15", "13"};
                            }
                        }
                    }
                    // Runs after the block above and can replace its choice: when 15 with 13
                    // exceeds 5 MiB it takes 15 with 12 if that fits, otherwise 14 with 13.
                    if ((size15 + size13) > middleLimit) {
                        if ((size15 + size12) <= middleLimit) {
                            zoomList = new String[]{"15", "12"};
                        } else {
                            zoomList = new String[]{"14", "13"};
                        }
                    }
                }
            }
        }

        // Budgets below 5 MiB skip both bands and return the default pair.
        return zoomList;
    }

    /**
     * 按缩放级别统计瓦片大小，并筛选出要下载的级别
     */
    public OlmFileBean getFileSizeAndZoom(OfflineMapResultAmap offlineMapResult, long maxOfflineMapLimit) {
        // The two lists are paired by index, so uris must hold at least as many entries as
        // tileCoordList; tiles at zooms outside 12 to 16 are skipped.
        List<String> uris = offlineMapResult.getDatas().getUris();
        List<OfflineMapResultAmap.DatasBean.TileCoordListBean> tileCoordList = offlineMapResult.getDatas().getTileCoordList();
        long size12 = 0;//计算每个级别的 大小
        long size13 = 0;//计算每个级别的 大小
        long size14 = 0;//计算每个级别的 大小
        long size15 = 0;//计算每个级别的 大小
        long size16 = 0;//计算每个级别的 大小
        List<String> uris12 = new ArrayList<>();
        List<String> uris13 = new ArrayList<>();
        List<String> uris14 = new ArrayList<>();
        List<String> uris15 = new ArrayList<>();
        List<String> uris16 = new ArrayList<>();
        List<String> uris_all = new ArrayList<>();
        for (int i = 0; i < tileCoordList.size(); i++) {
            String s = uris.get(i);
            OfflineMapResultAmap.DatasBean.TileCoordListBean tileCoordListBean = tileCoordList.get(i);
            int zoom = tileCoordListBean.getZoom();
            long size = tileCoordListBean.getSize();
            if (zoom == 12) {
                size12 = size12 + size;
                uris12.add(s);
            } else if (zoom == 13) {
                size13 = size13 + size;
                uris13.add(s);
            } else if (zoom == 14) {
                size14 = size14 + size;
                uris14.add(s);
            } else if (zoom == 15) {
                size15 = size15 + size;
                uris15.add(s);
            } else if (zoom == 16) {
                size16 = size16 + size;
                uris16.add(s);
            }
        }
        LogUtils.i(tag, "size16=" + size16 + "," + (size16 * 1f / (1024 * 1024)) + ","
                + "size15=" + size15 + "," + (size15 * 1f / (1024 * 1024)) + ","
                + "size14=" + size14 + "," + (size14 * 1f / (1024 * 1024)) + ","
                + "size13=" + size13 + "," + (size13 * 1f / (1024 * 1024)) + ","
                + "size12=" + size12 + "," + (size12 * 1f / (1024 * 1024))
        );

        // The caller's budget, not the summed tile sizes, is passed as totalSize, so the limit
        // alone decides which rule band filterZoom applies.
        String[] zoomList = filterZoom(maxOfflineMapLimit, size16, size15, size14, size13, size12);
        LogUtils.i(tag, "zoomList=" + new Gson().toJson(zoomList));
        List<ZoomTileTask> zoomBeanList = new ArrayList<>();
        OlmFileBean olmFileBean = new OlmFileBean();
        long filterTotalSize = 0;
        // Each chosen level contributes its URI list and byte total; uris_all keeps the order of
        // zoomList, e.g. {"15", "14"} yields all level 15 URIs before all level 14 URIs.
        for (int i = 0; i < zoomList.length; i++) {
            String s = zoomList[i];
            if (s.equals("16")) {
                ZoomTileTask zoomTileTask = new ZoomTileTask();
                zoomTileTask.setZoom(16);
                zoomTileTask.setSize(size16);
                zoomTileTask.setUris(uris16);
                zoomBeanList.add(zoomTileTask);
                //计算长度//计算url
                uris_all.addAll(uris16);
                filterTotalSize += size16;
            } else if (s.equals("15")) {
                ZoomTileTask zoomTileTask = new ZoomTileTask();
                zoomTileTask.setZoom(15);
                zoomTileTask.setSize(size15);
                zoomTileTask.setUris(uris15);
                zoomBeanList.add(zoomTileTask);
                //计算长度//计算url
                uris_all.addAll(uris15);
                filterTotalSize += size15;
            } else if (s.equals("14")) {
                ZoomTileTask zoomTileTask = new ZoomTileTask();
                zoomTileTask.setZoom(14);
                zoomTileTask.setSize(size14);
                zoomTileTask.setUris(uris14);
                zoomBeanList.add(zoomTileTask);
                //计算长度//计算url
                uris_all.addAll(uris14);
                filterTotalSize += size14;
            } else if (s.equals("13")) {
                ZoomTileTask zoomTileTask = new ZoomTileTask();
                zoomTileTask.setZoom(13);
                zoomTileTask.setSize(size13);
                zoomTileTask.setUris(uris13);
                zoomBeanList.add(zoomTileTask);
                //计算长度//计算url
                uris_all.addAll(uris13);
                filterTotalSize += size13;
            } else if (s.equals("12")) {
                ZoomTileTask zoomTileTask = new ZoomTileTask();
                zoomTileTask.setZoom(12);
                zoomTileTask.setSize(size12);
                zoomTileTask.setUris(uris12);
                zoomBeanList.add(zoomTileTask);
                //计算长度//计算url
                uris_all.addAll(uris12);
                filterTotalSize += size12;
            }
        }

        // The returned bean carries only the summed size and the combined URI list of the chosen
        // levels.
        olmFileBean.setSize(filterTotalSize);
        olmFileBean.setUris(uris_all);//设置所有的可以下载的
        LogUtils.i(tag, "OlmFileBean=" + new Gson().toJson(olmFileBean));

        LogUtils.i(tag, "zoomBeanList=" + new Gson().toJson(zoomBeanList));

        return olmFileBean;
    }

    /**
     * Posts the encrypted area request (center, radius, zoom and the sig value) to the merge
     * endpoint and returns the raw response text, wrapping any failure in a RuntimeException.
     */
    public String getOfflineMapDataAmap(OfflineMapDataAmapRequest offlineMapDataAmapRequest) {
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, String> hashContentMap = new HashMap<>();
        hashContentMap.put("appkey", offlineMapDataAmapRequest.getAppkey());
        hashContentMap.put("btname", offlineMapDataAmapRequest.getBtname());
        hashContentMap.put("bluetooth_name", offlineMapDataAmapRequest.getBluetooth_name());
        hashContentMap.put("mac", offlineMapDataAmapRequest.getMac());
        hashContentMap.put("sig", offlineMapDataAmapRequest.getSig());
        hashContentMap.put("area", offlineMapDataAmapRequest.getArea());
        hashContentMap.put("platform", offlineMapDataAmapRequest.getPlatform());
        hashContentMap.put("type", offlineMapDataAmapRequest.getType());
        hashContentMap.put("zoom", offlineMapDataAmapRequest.getZoom());
        hashContentMap.put("center", offlineMapDataAmapRequest.getCenter());
        // The map holds only strings, so the radius is turned into text by concatenating it with
        // an empty string.
        hashContentMap.put("radius", offlineMapDataAmapRequest.getRadius() + "");

        Gson gson = new Gson();
        String jsonStringContent = gson.toJson(hashContentMap);
        data.put("content", ContentEncryptor.encrypt(jsonStringContent));
        try {
            String jsonString = HttpUtil.doPost(mergeUrl, data);
            return jsonString;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
