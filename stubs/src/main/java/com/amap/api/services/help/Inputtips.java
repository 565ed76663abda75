// Stand-in for the AMap SDK (search services): input suggestions from the local POI store: POIs whose
// title or address contains the keyword (and, with cityLimit, in the city).
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LocalPoiStore;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setQuery(InputtipsQuery query) { this.query = query; }

    public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

    public List<Tip> requestInputtips() throws AMapException {
        List<Tip> tips = new ArrayList<>();
        // A null query or an empty keyword gives an empty list without reading the file.
        if (query == null || query.getKeyword() == null || query.getKeyword().isEmpty()) return tips;
        String city = query.getCityLimit() ? query.getCity() : null;
        for (PoiItem item : LocalPoiStore.load()) {
            if (!LocalPoiStore.matches(item, query.getKeyword(), null, city)) continue;
            Tip tip = new Tip();
            tip.setName(item.getTitle());
            tip.setAddress(item.getSnippet());
            tip.setDistrict(item.getAdName());
            tip.setID(item.getPoiId());
            tip.setPostion(item.getLatLonPoint());
            tips.add(tip);
        }
        return tips;
    }

    public void requestInputtipsAsyn() {
        final InputtipsListener l = listener;
        new Thread(() -> {
            List<Tip> tips;
            int code = AMapException.CODE_AMAP_SUCCESS;
            try {
                tips = requestInputtips();
            } catch (AMapException e) {
                tips = null;
                code = e.getErrorCode();
            }
            final List<Tip> result = tips;
            final int c = code;
            // The lookup runs on its own thread and the answer goes to the main looper; a listener
            // set after this call is not used.
            if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onGetInputtips(result, c));
        }, "input-tips").start();
    }
}
