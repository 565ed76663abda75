/*
 * Serves templates by id through a lookup chain: an in-memory LRU cache, then the file store, then
 * bundled assets, with experiment templates kept in a cache separate from regular ones. Each
 * lookup first checks a degrade switch and, on the first call that sees it turned on, empties both
 * memory caches and the template files, storing -1 or 1 in settings so the wipe runs once per
 * switch-on. Templates found in files are pushed back into the cache, and asset templates go
 * through saveTemplate, which caches them and writes them to file. Saving puts a wrapper into the
 * matching cache, then writes the file either synchronously or asynchronously depending on a
 * second switch.
 */
package com.alipay.android.app.cctemplate.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.LruCache;

import com.alipay.android.app.cctemplate.api.ITplProvider;
import com.alipay.android.app.cctemplate.model.Template;
import com.alipay.android.app.cctemplate.utils.DrmUtil;
import com.alipay.android.app.safepaylog.utils.LogUtils;
import com.alipay.android.app.safepaylogv2.api.StatisticCollector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TemplateStorage {

	/**
	 * Heap limit in kilobytes; the cache capacity and the sizeOf results below are both in KB, so
	 * they share one unit.
	 */
	public static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

	/**
	 * Estimated bytes per character, used to turn a string length into a size; e.g. 2000 chars
	 * counts as 6000 bytes.
	 */
	public static final int AVG_BYTES_PER_CHAR = 3;

	/**
	 * 内存cache为应用最大内存的1/40
	 */
	public static final int cacheSize = maxMemory / 40;

	/**
	 * 内存中缓存的模版
	 */
	public static final LruCache<String, JsonWrapper> tplMemCache = new LruCache<String, JsonWrapper>(cacheSize) {
        // Charges each entry in whole KB by integer division, so a wrapper under 1024 estimated
        // bytes weighs 0 and doesn't count toward the limit; e.g. 5000 chars gives 15000 bytes,
        // which is 14 KB.
        @Override
        public int sizeOf(String key, JsonWrapper value) {
            return value.size / 1024;
        }
    };

	/**
	 * 内存中缓存的实验模版
	 */
	public static final LruCache<String, JsonWrapper> expTplMemCache = new LruCache<String, JsonWrapper>(cacheSize) {
        // Same KB sizing as the regular cache; each cache has its own cacheSize budget, so
        // together they may hold up to twice that.
        @Override
        public int sizeOf(String key, JsonWrapper value) {
            return value.size / 1024;
        }
    };

	/**
	 * 模版提供类
	 */
	public final ITplProvider mProvider;

	/**
	 * 文件存储
	 */
	public final TemplateLocalStorage mLocalStorage;

	/**
	 * 取模版
	 */
	public Template getTemplate(String tplId) {
		// Asset fallback on, regular (non-experiment) cache and file store.
		return getTemplate(tplId, true);
	}

	/**
	 * Deletes the template directory through the file store; called only from the degrade check in
	 * getTemplate.
	 */
	private void clearFileTpls() {
		mLocalStorage.clearTemplateDir(mProvider.getContext());
		LogUtils.record(2, "TemplateStorage::clearFileTpls", "\u6e05\u7a7a\u6240\u6709\u6587\u4ef6\u6a21\u677f\u7f13\u5b58");
	}

	private void clearInMemTpls() {
		// Both caches are emptied; the size logged afterwards is read from the regular cache only.
		expTplMemCache.evictAll();
		tplMemCache.evictAll();
		LogUtils.record(2, "TemplateStorage::clearInMemTpls", "\u6e05\u7a7a\u6240\u6709\u5185\u5b58\u6a21\u677f\u7f13\u5b58, \u5f53\u524d\u5927\u5c0f\uff1a" + tplMemCache.size());
	}

	public boolean deleteTemplate(String tplId) {
		// Drops the id from both memory caches; the return value is false whether or not anything
		// was removed.
		removeInMemTpl(tplId);
		// FIXME 删除文件
		return false;
	}

	public Template getTemplate(String tplId, boolean flag) {
		// Uses the regular, non-experiment lookup.
		return getTemplate(tplId, flag, false);
	}

	/**
	 * Returns null for an empty id; otherwise tries memory, then file, then bundled assets (only
	 * when fromAsset is true and isExp is false), returning the first hit.
	 */
	public Template getTemplate(String tplId, boolean fromAsset, boolean isExp) {
		if (TextUtils.isEmpty(tplId)) {
			return null;
		}

		// 检查端降级配置
		try {
			// Wrapped in try/catch so a failing settings read or wipe is only reported and the
			// lookup still goes on.
			boolean isDrmDegraded = DrmUtil.isDrmDegraded(mProvider.getContext(), "degrade_tpl_cdn", false, true);
			Long last = TemplateSetting.getLong(mProvider.getContext(), "last_tpl_cdn_is_degraded", 0L);
			// Guards against a null read from settings so the comparison below cannot unbox null.
			if (last == null) {
			    last = 0L;
			}

			// 首次降级时，执行模板本地缓存清除操作
			if (isDrmDegraded && last.longValue() != -1L) {
				LogUtils.record(2, "TemplateStorage::getTemplate", "degrade_tpl_cdn \u9996\u6b21\u964d\u7ea7\uff0c\u6e05\u9664\u672c\u5730\u6a21\u677f\u5b58\u50a8...");

				// 清除所有内存模板缓存
				TemplateStorage.this.clearInMemTpls();

				// 清除所有文件模板缓存
				TemplateStorage.this.clearFileTpls();
			}

			// 记录本次配置
			TemplateSetting.putLong(mProvider.getContext(), "last_tpl_cdn_is_degraded", isDrmDegraded ? -1L : 1L);
		} catch (Throwable t) {
			StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalCdnDegradeEx", t);
		}

		// The cache is chosen by isExp, so one id can have separate regular and experiment
		// entries.
		JsonWrapper wrapper = (isExp ? expTplMemCache.get(tplId) : tplMemCache.get(tplId));
		// 内存中有模板显示，直接返回模板
		if (wrapper != null) {
			LogUtils.record(2, "TemplateStorage::getTemplate", "template hit mem:" + tplId);
			// Each hit builds a fresh Template from the wrapper rather than handing out the cached
			// object; fields the wrapper doesn't keep, such as tag, are not set.
			Template template = new Template();
			template.tplId = tplId;
			template.format = wrapper.format;
			template.publishVersion = wrapper.publishVersion;
			template.time = wrapper.time;
			template.name = wrapper.name;
			template.tplVersion = wrapper.tplVersion;
			template.expId = wrapper.expId;

            // The wrapper keeps HTML and JSON bodies in separate fields, so the format decides
            // which one becomes data.
            if (TextUtils.equals(wrapper.format, JsonWrapper.HTML)) {
                template.data = wrapper.html;
            } else {
                template.data = wrapper.json;
            }

			return template;
		}

		// 从文件查询模板
		Template template = mLocalStorage.getTemplate(mProvider.getContext(), tplId, isExp);
		if(template != null){
			// Content starting with neither '{' nor '<' is reported with at most its first 2048
			// characters, but is still cached and returned below.
			if (template.data != null && template.data.length() > 0 && '{' != template.data.charAt(0) && '<' != template.data.charAt(0)) {
				//记录模板内容异常
				String digest = (template.data.length() > 2048) ? template.data.substring(0, 2048) : template.data;
				StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalGetIllegal", "digest:" + digest);
			}
		}

		if (template != null) {
			// File hits are cached under the template's own tplId, not the requested id.
			JsonWrapper jw = JsonWrapper.valueOf(template);
			if (isExp) {
                expTplMemCache.put(template.tplId, jw);
            } else {
                tplMemCache.put(template.tplId, jw);
            }
			return template;
		}

		// Experiment lookups that miss both memory and file return null.
		if (fromAsset && !isExp) {
			Template resourceTpl = null;

			if (mProvider == null) {
                resourceTpl = getTemplateFromResource(tplId, null);
            } else {
                resourceTpl = getTemplateFromResource(tplId, mProvider.getContext());
            }

			//将本地模板缓存到文件
			Template tpl = resourceTpl;
			// saveTemplate ignores a null result and rejects templates lacking tplId, tplVersion
			// or data, so only complete asset templates are cached and written; the asset template
			// is returned either way.
			saveTemplate(tpl);
			return tpl;
		}
		return null;
	}

	/**
	 * An empty id, empty asset content or a parse failure each give null.
	 */
	public Template getTemplateFromResource(String resourceId, Context activity) {
		if (TextUtils.isEmpty(resourceId)) {
			LogUtils.record(2, "TemplateStorage::getTemplateFromResource", "tplId is empty");
			return null;
		}
		String str = readAssets(resourceId, activity);
		if (TextUtils.isEmpty(str)) {
			LogUtils.record(4, "TemplateStorage:getTemplateFromResource", "tplId=" + resourceId + " , str is empty");
			return null;
		}

		return parseTemplateFromResource(str);

	}

	/**
	 * optString yields an empty string for absent keys, so missing fields become empty rather than
	 * null; expId is not set here.
	 */
	private Template parseTemplateFromResource(String jsonText) {
		try {
			JSONObject json = new JSONObject(jsonText);
			Template template = new Template();
			template.tplId = json.optString("tplId");
			template.time = json.optString("time");
			template.tag = json.optString("tag");
			template.data = json.optString("data");
			template.html = json.optString("html");
			template.name = json.optString("name");
			template.tplVersion = json.optString("tplVersion");
			template.format = json.optString("format");
			template.publishVersion = json.optString("publishVersion");
			return template;
		} catch (Throwable e) {
			StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplAssetsParseEx", e);
			return null;
		}
	}

    /**
	 * 读取Assets下面的文件
	 */
	public String readAssets(String id, Context context) {
		// The asset manager comes from the provider's resources; the context argument is only
		// passed through to the reader.
		AssetManager am = mProvider.getResources().getAssets();
		return TemplateAssetsStorage.readAssetsFile(id, am, context);
	}

	/**
	 * 移除内存中的模板
	 */
	public boolean removeInMemTpl(String tplId) {
		// Removes from both caches since the caller doesn't say which kind; true if either held
		// the id.
		JsonWrapper tpl1 = tplMemCache.remove(tplId);
		JsonWrapper tpl2 = expTplMemCache.remove(tplId);

		return tpl1 != null || tpl2 != null;
	}

	/**
	 * 存模板
	 */
	public boolean saveTemplate(Template template) {
		if (template == null) {
			LogUtils.record(8, "TemplateStorage::saveTemplate", "template == null");
			return false;
		}
		// A non-empty expId routes the template to the experiment cache and experiment file
		// storage.
		return saveTemplate(template, !TextUtils.isEmpty(template.expId));
	}

	/**
	 * 存模板
	 */
	private boolean saveTemplate(Template template, boolean isExp) {
		if (template == null) {
			LogUtils.record(8, "TemplateStorage::saveTemplate", "template == null");
			return false;
		}
		//记录模板缓存行为异常
		if(TextUtils.isEmpty(template.tplId) || TextUtils.isEmpty(template.tplVersion) || TextUtils.isEmpty(template.data)){
			StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalSaveIllegal", "tplId="+template.tplId+",tplVersion="+template.tplVersion+",tplDataLen="+(template.data ==null?-1:template.data.length()));

			return false;
		}
		LogUtils.record(2, "TemplateStorage::saveTemplate", "tplId=" + template.tplId + ",tplVersion=" + template.tplVersion);
		JsonWrapper wrapper = JsonWrapper.valueOf(template);

		// Memory is updated before the file write, so a later getTemplate can hit memory even if
		// the write fails or hasn't finished.
		if (isExp) {
			expTplMemCache.put(template.tplId, wrapper);
		} else {
			tplMemCache.put(template.tplId, wrapper);
		}
		// 降级时同步存文件，否则异步存
		boolean result = false;
		// With the switch on, the write runs on the calling thread and its result is returned;
		// otherwise the async call's return value is returned.
		boolean isDrmDegraded = DrmUtil.isDrmDegraded(mProvider.getContext(), "degrade_tpl_save_async", false, true);
		if (isDrmDegraded) {
			LogUtils.record(2, "TemplateStorage::saveTemplate","degrade_tpl_save_async \u964d\u7ea7\uff0c\u540c\u6b65\u5b58\u50a8\u6a21\u677f");
			result = mLocalStorage.saveTemplate(mProvider.getContext(), template.tplId, template, isExp);
		} else {
			LogUtils.record(2, "TemplateStorage::saveTemplate","degrade_tpl_save_async \u4e0d\u964d\u7ea7\uff0c\u6a21\u677f\u5b58\u50a8\u5f02\u6b65\u5316");
			result = mLocalStorage.saveTemplateAsync(mProvider.getContext(), template.tplId, template, isExp);
		}
		LogUtils.record(2, "TemplateStorage::saveTemplate", "result:" + result);
		return result;
	}

	/**
	 * Saves templates in order and maps tplId to result; a null entry is recorded under a null key
	 * and duplicate ids keep the last result. Null or empty input returns null, not an empty map.
	 */
	public Map<String, Boolean> saveTemplate(List<Template> templates) {
		if (templates == null || templates.isEmpty()) {
			LogUtils.record(2, "TemplateStorage::saveTemplate(List<Template>)", "templates is null or empty");
			return null;
		}
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		for (Template t : templates) {
			boolean r = saveTemplate(t);
			result.put(t == null ? null : t.tplId, r);
		}
		return result;
	}

	public TemplateStorage(ITplProvider provider) {
		this.mProvider = provider;
		// The file store is a shared singleton and the memory caches are static, so all instances
		// share both.
		this.mLocalStorage = TemplateLocalStorage.getInstance();
	}

	/**
	 * Cache entry holding a template's body and metadata plus an estimated byte size that drives
	 * LRU eviction.
	 */
	public static class JsonWrapper {

		/**
		 * 模板数据，原始json格式字符串
		 */
		public String json;
		public String html;

		public String format;
		public String publishVersion;

		/**
		 * 模板生成时间
		 */
		public String time;
		/**
		 * 模板名称
		 */
		public String name;
		/**
		 * 模板版本
		 */
		public String tplVersion;

		/**
		 * 实验ID
		 */
		public String expId;

		/**
		 * 模板数据估算字节数
		 */
		public int size;

		public static final String HTML = "HTML";

		public static final String JSON = "JSON";

		public JsonWrapper(String s) {
			if (TextUtils.isEmpty(s)) {
				throw new IllegalArgumentException("json is empty!");
			}
			this.json = s;
			// Size is length times 3, e.g. 100 chars gives 300 bytes, which the caches' sizeOf
			// rounds down to 0 KB.
			this.size = s.length() * AVG_BYTES_PER_CHAR;
			this.format = JSON;
		}

		public static JsonWrapper valueOf(String s) {
			return new JsonWrapper(s);
		}

		@Override
		public String toString() {
			String result = "";
			if (!TextUtils.isEmpty(publishVersion)) {
				result += publishVersion;
			}

			if (!TextUtils.isEmpty(tplVersion)) {
				result += tplVersion;
			}

			if (!TextUtils.isEmpty(time)) {
				result += time;
			}

			if (!TextUtils.isEmpty(format)) {
				result += format;
			}

			if (!TextUtils.isEmpty(expId)) {
				result += expId;
			}
			return result;
		}

		public JsonWrapper(Template t) {
			if (t == null) {
				throw new IllegalArgumentException("template is null");
			}
			// HTML format stores data in html; any other format, including null, stores it in
			// json.
			if (TextUtils.equals(t.format, HTML)) {
				this.html = t.data;
			} else {
				this.json = t.data;
			}

			// Size is taken from data whichever field ends up holding it.
			this.size = t.data.length() * AVG_BYTES_PER_CHAR;
			this.format = t.format;
			this.publishVersion = t.publishVersion;

			this.time = t.time;
			this.tplVersion = t.tplVersion;
			this.name = t.name;
			this.expId = t.expId;
		}

		public static JsonWrapper valueOf(Template template) {
			return new JsonWrapper(template);
		}
	}
}
