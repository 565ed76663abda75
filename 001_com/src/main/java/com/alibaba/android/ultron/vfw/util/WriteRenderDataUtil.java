/*
 * Dumps the components of a DataSource as one JSON text file on external storage. writeRenderFile
 * collects each DMComponent's JSON info into a single object and passes its string to
 * writeDataToFile. writeDataToFile checks the storage write permission, replaces any existing file
 * of that name and writes the bytes.
 */
package com.alibaba.android.ultron.vfw.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.alibaba.android.ultron.vfw.core.DataSource;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.datamodel.imp.DMComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class WriteRenderDataUtil {

    public static void writeRenderFile(DataSource dataSource, Context context) {
        if (dataSource == null) {return;}


        List<IDMComponent> models = dataSource.getAllList();
        JSONObject param = new JSONObject();
        // Only DMComponent instances are written; other IDMComponent types are skipped.
        for(IDMComponent component: models) {
            if (component instanceof DMComponent) {
                JSONObject jsonObject = ((DMComponent) component).toJsonInfo();
                // A null key falls back to the component type, and a repeated key or type replaces
                // the earlier entry, so the object can hold fewer entries than the list.
                param.put( component.getKey() != null? component.getKey() : component.getType(), jsonObject);
            }
        }
        try {
            writeDataToFile("ultronRenderData.txt", param.toJSONString(), context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将数据写到文件中
     */
    public static void writeDataToFile(String fileName, String data, Context mContext) throws IOException {
        // Null name or data returns silently without touching storage.
        if (fileName == null || data == null) {
            return;
        }

        // Without the permission it only requests it (request code 101) and returns, so the caller
        // must call again after the grant. In that case the Context must be an Activity for the
        // cast.
        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ((Activity)mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return;
        }

        File outFile = new File(Environment.getExternalStorageDirectory(), fileName);

        // Deleting before createNewFile makes the file hold only the new data.
        if (outFile.exists()) {
            outFile.delete();
        }

        outFile.createNewFile();

        FileOutputStream outputStream = new FileOutputStream(outFile);
        try {
            // getBytes uses the platform default charset.
            outputStream.write(data.getBytes());
        } finally {
            outputStream.close();
        }
    }
}
