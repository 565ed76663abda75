/*
 * Wraps a ViewEngine, an UltronEventHandler and a DMContext into one rendering instance.
 * createUltronInstance stores the config and context, and init then builds the engine, the event
 * handler, the data context and the response parser, and wires the subscribers and exposure
 * callbacks. A response can be passed in directly or fetched through an IDMRequester; either way
 * it is parsed into the DMContext, sorted by an IProcessor into a DataSource of header, body,
 * footer and sticky lists, handed to the view engine and redrawn. When parsing leaves diff infos,
 * renderDeltaComponents tries a partial update and falls back to a full rebuild. The instance also
 * shows and hides a full-screen loading dialog.
 */
package com.alibaba.android.ultron.vfw.instance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.ultron.event.base.BaseEventSubscribeUtil;
import com.alibaba.android.ultron.event.base.CustomLoadRenderParser;
import com.alibaba.android.ultron.event.base.CustomSubscriberParser;
import com.alibaba.android.ultron.event.base.ISubscriber;
import com.alibaba.android.ultron.event.base.UltronEvent;
import com.alibaba.android.ultron.event.base.UltronEventHandler;
import com.alibaba.android.ultron.vfw.R;
import com.alibaba.android.ultron.vfw.adapter.RecyclerViewAdapter;
import com.alibaba.android.ultron.vfw.core.DataSource;
import com.alibaba.android.ultron.vfw.core.ViewEngine;
import com.alibaba.android.ultron.vfw.event.ComponentLifecycleCallback;
import com.alibaba.android.ultron.vfw.event.OnDynamicEventListener;
import com.alibaba.android.ultron.vfw.util.IDMComponentUtils;
import com.alibaba.android.ultron.vfw.util.ViewUtil;
import com.alibaba.android.ultron.vfw.viewholder.IViewHolderCreator;
import com.alibaba.android.ultron.vfw.viewholder.IViewHolderProvider;
import com.alibaba.android.ultron.vfw.viewholder.RecyclerViewHolder;
import com.alibaba.android.ultron.vfw.viewholder.ViewHolderProviderCreator;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamic.dinamic.DinamicViewAdvancedConstructor;
import com.taobao.android.dinamic.exception.DinamicException;
import com.taobao.android.dinamic.expression.parser.AbsDinamicDataParser;
import com.taobao.android.dinamicx.expression.parser.IDXDataParser;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.common.model.IDMEvent;
import com.taobao.android.ultron.common.utils.UnifyLog;
import com.taobao.android.ultron.datamodel.AbsRequestCallback;
import com.taobao.android.ultron.datamodel.IDMContext;
import com.taobao.android.ultron.datamodel.IDMRequester;
import com.taobao.android.ultron.datamodel.IRequestCallback;
import com.taobao.android.ultron.datamodel.imp.DMContext;
import com.taobao.android.ultron.datamodel.imp.ParseModule;
import com.taobao.android.ultron.datamodel.imp.ParseResponseHelper;
import com.taobao.android.ultron.datamodel.imp.diff.ComponentDiffInfo;
import com.taobao.android.ultron.datamodel.imp.diff.DeleteDiffInfo;
import com.taobao.android.ultron.datamodel.imp.diff.InsertDiffInfo;
import com.taobao.android.ultron.datamodel.imp.diff.ReplaceDiffInfo;
import com.taobao.android.ultron.message.MessageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mtopsdk.mtop.domain.MtopResponse;

/**
 *
 * 持有一个viewEngine(管理view展现)、事件处理器和数据上下文
 *
 */
public class UltronInstance implements IUltronInstance {


    public static final String TAG = "UltronInstance";
    public static final int HEADER = 1;
    public static final int BODY = 2;
    public static final int FOOTER = 4;
    /**
     * A bit mask that contains the HEADER, BODY and FOOTER bits (1|2|4 = 7 lies within 31).
     * rebuild and refresh take such masks, and renderDeltaComponents combines the single bits with
     * |; for example, a header replace plus a footer replace gives 1|4 = 5.
     */
    public static final int ALL = 31;//全部更新：header，body，footer

    /**
     * Key in a component's event map whose events onBindData dispatches each time the component is
     * bound. The same key is set as the trigger area on those events.
     */
    public static final String KEY_EXPOSURE_ITEM = "exposureItem";

    //水印标识
    public final static int TYPE_WATER_MARK = 1001;
    /**
     * Mark types go to ViewEngine.setMarkType, either at init from the config (default
     * TYPE_WATER_MARK) or later through setMarkType.
     */
    public final static int TYPE_DIALOG_MARK = 1002;
    // 隐藏标识
    public final static int TYPE_NONE_MARK = 0;

    public ViewEngine mViewEngine;
    public UltronEventHandler mEventHandler;

    /**
     * resetDMContext replaces this wholesale. mResponseHelper is built over it, and init and
     * resetDMContext recreate the two together, so parsing writes into the current context.
     */
    public DMContext mDMContext;
    public ParseResponseHelper mResponseHelper;
    /**
     * Both parser maps are keyed by view type id, and registering the same id again overwrites the
     * earlier parser.
     */
    public Map<String, CustomSubscriberParser> mCustomSubscriberParsers = new HashMap<>();
    public Map<String, CustomLoadRenderParser> mCustomLoadRenderParsers = new HashMap<>();
    public final Map<String, Object> extraMap = new HashMap<>();
    /**
     * Accumulates every setBizDXParams call. After each put, the whole map is re-sent to the view
     * engine as "bizParams".
     */
    public Map<String, Object> bizDXContextMap = new HashMap<>();

    public UltronInstanceConfig mUltronInstanceConfig;

    public Context mContext;

    /**
     * The current loading dialog. showLoading sets it, and the reference is kept after hideLoading
     * dismisses it.
     */
    public Dialog mWindow;


    /**
     * A null config or context throws IllegalArgumentException. The fields are assigned before
     * init because init reads both of them to build the engine and the data context.
     */
    public static UltronInstance createUltronInstance(UltronInstanceConfig config, Context context) {
        if (config == null || context == null)
            throw new IllegalArgumentException("UltronInstance params can not be null");
        UltronInstance instance = new UltronInstance();
        instance.mUltronInstanceConfig = config;
        instance.mContext = context;
        instance.init();
        return instance;
    }

    /**
     * Order matters. The view engine is created first because every later step configures it, and
     * the event handler must exist before it is registered as the engine's dynamic event listener
     * and before subscribers are added to it. Calling init again replaces the engine, handler and
     * context, and drops anything registered on the old ones.
     */
    public final void init() {

        //create viewEngine
        mViewEngine = new ViewEngine(mContext, mUltronInstanceConfig.getModuleName());
        mEventHandler = new UltronEventHandler(this);
        mDMContext = new DMContext(mUltronInstanceConfig.getGzip(), mContext);
        mResponseHelper = new ParseResponseHelper(mDMContext);
        mViewEngine.setMarkType(mUltronInstanceConfig.getComponentDebugMark());
        mViewEngine.setUseRenderErrorAlert(mUltronInstanceConfig.isUseRenderErrorAlert());

        mViewEngine.registerDynamicEventListener(mEventHandler);

        initSubsriber();

        initLifecycleCallback();

    }

    public final void initLifecycleCallback() {
        mViewEngine.setComponentLifecycleCallback(new ComponentLifecycleCallback() {
            @Override
            public void onCreateViewHolder(ViewGroup parent, int viewTypeId, Map<String, Object> extraMap) {

            }

            // Fires exposure events on every bind. For each event listed under exposureItem, a new
            // UltronEvent carries the event's type, the component, the bind extras and the event
            // itself as params. Example: a list of [null, type "", type "x"] dispatches one event,
            // of type x.
            @Override
            public void onBindData(RecyclerViewHolder holder, IDMComponent component, Map<String, Object> extraMap) {
                if (component == null) {
                    return;
                }
                Map<String, List<IDMEvent>> eventMap = component.getEventMap();
                if (eventMap == null) {
                    return;
                }
                List<IDMEvent> eventList = eventMap.get(KEY_EXPOSURE_ITEM);
                if (eventList == null) {
                    return;
                }
                UltronEventHandler eventHandler = getEventHandler();
                for (int i = 0; i < eventList.size(); i++) {
                    IDMEvent event = eventList.get(i);
                    if (event == null) {
                        continue;
                    }
                    String eventType = event.getType();
                    if (TextUtils.isEmpty(eventType)) {
                        continue;
                    }
                    UltronEvent ultronEvent = eventHandler.buildUltronEvent().setEventType(eventType);
                    ultronEvent.setComponent(component);
                    ultronEvent.setExtraData(extraMap);
                    ultronEvent.setTriggerArea(KEY_EXPOSURE_ITEM);
                    ultronEvent.setEventParams(event);
                    eventHandler.dispatchEvent(ultronEvent);
                }

            }
        });
    }

    /**
     * Creates one subscriber per registered event name through each class's no-argument
     * constructor. The try wraps the whole loop, so the first class that fails to instantiate ends
     * registration silently, and the entries after it in map order are not added.
     */
    public final void initSubsriber() {
        Map<String, Class<? extends ISubscriber>> eventInfos = BaseEventSubscribeUtil.getEventsToSubscribe();
        if(eventInfos == null || eventInfos.isEmpty()){
            return;
        }
        try {
            for (Map.Entry<String, Class<? extends ISubscriber>> entry : eventInfos.entrySet()) {
                mEventHandler.addSubscriber(entry.getKey(), entry.getValue().newInstance());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * dataSource must not be null, because getAllList is called on it. Message channels are wired
     * right after the engine takes the source, across all of its components.
     */
    public final void setDataSource(DataSource dataSource) {
        mViewEngine.setDataSource(dataSource);
        setupMessageChannel(dataSource.getAllList());
    }

    public DataSource getDataSource(){
        return mViewEngine.getDataSource();
    }

    /**
     * The adapter is created after the containers are bound. It takes the engine, which holds the
     * data source it draws from.
     */
    public void initView(LinearLayout containerHeader, @NonNull RecyclerView containerBody, LinearLayout containerFooter) {
        mViewEngine.bindViewTree(containerHeader, containerBody, containerFooter);
        mViewEngine.setAdapter(new RecyclerViewAdapter(mViewEngine));
    }

    /**
     * type is a mask of HEADER, BODY and FOOTER bits, such as ALL; refresh below takes the same
     * kind of mask.
     */
    public void rebuild(int type) {
        mViewEngine.rebuild(type);
    }

    public void refresh(int type) {
        mViewEngine.refresh(type);
    }

    public void registerNativeViewHolderCreator(String viewTypeName, IViewHolderCreator holderCreator) {
        mViewEngine.registerNativeViewHolderCreator(viewTypeName, holderCreator);
    }

    public void destroy() {
        mViewEngine.destroy();
    }

    /**
     * The same map object is passed each time, so earlier keys stay in it and a repeated key
     * replaces its value.
     */
    public void setBizDXParams(String key, Object data) {
        bizDXContextMap.put(key, data);
        mViewEngine.addDinamicContextData("bizParams", bizDXContextMap);
    }

    public void registerDynamicEventListener(OnDynamicEventListener onDynamicEventListener) {
        mViewEngine.registerDynamicEventListener(onDynamicEventListener);
    }

    /**
     * DinamicX v3 registrations are keyed by a long identifier and go straight to the engine's DX
     * engine. The v2 ones below use a string name, and a DinamicException there is logged and not
     * rethrown.
     */
    public void v3RegisterDinamicXParser(long name, @NonNull IDXDataParser dinamicDataParser) {
        mViewEngine.getDinamicXEngineManager().getDxEngine().registerDataParser(name, dinamicDataParser);
    }

    public void v3RegisterDinamicXView(long name, @NonNull IDXBuilderWidgetNode widgetNode) {
        mViewEngine.getDinamicXEngineManager().getDxEngine().registerWidget(name, widgetNode);
    }

    public void v2RegisterDinamicXParser(String name, @NonNull AbsDinamicDataParser dinamicDataParser) {
        try {
            mViewEngine.getDinamicXEngineManager().getDxEngine().v2RegisterParser(name, dinamicDataParser);
        } catch (DinamicException e) {
            UnifyLog.e(TAG, "v2RegisterDinamicXParser error: " + e.getMessage());
        }
    }

    public void v2registerDinamicXView(String name, @NonNull DinamicViewAdvancedConstructor viewAdvancedConstructor) {
        try {
            mViewEngine.getDinamicXEngineManager().getDxEngine().v2RegisterView(name, viewAdvancedConstructor);
        } catch (DinamicException e) {
            UnifyLog.e(TAG, "v2registerDinamicXView error: " + e.getMessage());
        }
    }

    public void setMarkType(int type) {
        mViewEngine.setMarkType(type);
    }

    public void setComponentLifecycleCallback(ComponentLifecycleCallback lifeCycleCallback) {
        mViewEngine.setComponentLifecycleCallback(lifeCycleCallback);
    }

    /**
     * Gzip is read from the config again here. The view engine's data source is untouched, so the
     * screen keeps the old components until the next processDataSource, while lookups through
     * getDataContext already use the new context.
     */
    public void resetDMContext() {
        mDMContext = new DMContext(mUltronInstanceConfig.getGzip(), mContext);
        mResponseHelper = new ParseResponseHelper(mDMContext);
    }

    /**
     * A null response throws. Parsing fills mDMContext and may record diff infos. A non-empty diff
     * list takes the partial path; otherwise the data source is rebuilt from all components and
     * every section is redrawn.
     */
    public void renderData(JSONObject response, IProcessor processor) {
        if (response == null) {
            throw new IllegalArgumentException("response can not be null");
        }
        mResponseHelper.parseResponse(response);
        if (mDMContext.getDiffInfos() != null && !mDMContext.getDiffInfos().isEmpty()) {
            renderDeltaComponents(mDMContext.getDiffInfos(), processor);
        } else {
            processDataSource(processor);
            rebuild(ALL);
        }
    }

    /**
     * 按差量信息局部刷新，差量类型混杂或替换不连续时整体重建
     */
    public final void renderDeltaComponents(List<ComponentDiffInfo> diffList, IProcessor processor) {

        // Header and footer replacements are applied in place on the current lists, and each leads
        // to a rebuild of that whole section.
        boolean fullRefreshHeader = false;
        boolean fullRefreshFooter = false;

        List<IDMComponent> replaceList = null;
        List<IDMComponent> deleteList = null;
        List<IDMComponent> insertList = null;
        IDMComponent insertPosition = null;
        // Body index of the previous replaced component; it stays -1 until one is found in the
        // body.
        int lastIdx = -1;
        // Set when the diffs cannot be applied as one partial update; it leads to a full rebuild.
        boolean isContinue = false;
        // Lists of the DataSource currently held by the view engine.
        List<IDMComponent> bodyComponentList = getDataSource().getBodyList();
        List<IDMComponent> headerComponentList = getDataSource().getHeaderList();
        List<IDMComponent> footerComponentList = getDataSource().getFooterList();
        Iterator<ComponentDiffInfo> diffInfoIterator = diffList.iterator();
        while (diffInfoIterator.hasNext()) {
            ComponentDiffInfo diffInfo = diffInfoIterator.next();
            int diffCount = 0;
            if (replaceList != null){
                diffCount ++;
            }
            if(deleteList != null){
                diffCount ++;
            }
            if(insertList != null){
                diffCount ++;
            }

            // The count only covers earlier diffs, so a kind mixed in by the final diff is not
            // caught here; it is checked again after the loop.
            if(diffCount > 1){///一个刷新不规范，或者其他原因引起的不连续刷新，全部重新构建
                isContinue = true;
                break;
            }
            if(diffInfo instanceof ReplaceDiffInfo){
                if(replaceList == null){
                    replaceList = new ArrayList<>();
                }
                ReplaceDiffInfo temp = (ReplaceDiffInfo) diffInfo;
                IDMComponent newComponent = temp.getComponent();
                IDMComponent oldComponent = temp.getReplaced();
                //刷新整个头部和底部
                if (headerComponentList.contains(oldComponent)) {
                    int index = headerComponentList.indexOf(oldComponent);
                    headerComponentList.remove(index);
                    headerComponentList.add(index, newComponent);
                    fullRefreshHeader = true;
                } else if (footerComponentList.contains(oldComponent)) {
                    int index = footerComponentList.indexOf(oldComponent);
                    footerComponentList.remove(index);
                    footerComponentList.add(index, newComponent);
                    fullRefreshFooter = true;
                } else {
                    // When the old component is not in the body, nothing is added and indexOf
                    // gives -1. lastIdx then drops back to -1, so the next body replacement is not
                    // compared against anything.
                    if(bodyComponentList.contains(oldComponent)){
                        replaceList.add(newComponent);
                    }
                    int index;
                    // A body replacement after an earlier one is checked for adjacency. The first
                    // replacement records its real position, so gaps are measured from it.
                    if (lastIdx >= 0 && replaceList.size() > 0) {
                        index = bodyComponentList.indexOf(oldComponent);
                        // Worked example: replacements at body indexes 3 then 4 give |4-3| = 1 and
                        // stay partial, while 3 then 6 gives 3 > 1 and the whole instance is
                        // rebuilt. The check works in either direction, so 4 then 3 also passes.
                        if ((Math.abs(index - lastIdx) > 1)) {
                            //不连续替换，刷新所有
                            isContinue = true;
                            break;
                        }
                    } else {
                        index = bodyComponentList.indexOf(oldComponent);
                    }
                    lastIdx = index;
                }
            }
            // Deletes and inserts are only collected; their positions are not compared.
            if(diffInfo instanceof DeleteDiffInfo){
                if(deleteList == null){
                    deleteList = new ArrayList<>();
                }
                DeleteDiffInfo temp = (DeleteDiffInfo) diffInfo;
                deleteList.add(temp.getComponent());
            }
            if(diffInfo instanceof InsertDiffInfo){
                if(insertList == null){
                    insertList = new ArrayList<>();
                }
                InsertDiffInfo temp = (InsertDiffInfo) diffInfo;
                // Each insert diff overwrites insertPosition, so every collected component is
                // inserted at the position of the last insert diff.
                insertPosition = temp.getPosition();
                insertList.addAll(temp.getComponents());
            }


        }
        // Catches a mix of kinds that includes the last diff. For example, a replace followed by a
        // final delete sets both replaceList and deleteList, so the sum is 2 and everything is
        // rebuilt from mDMContext.
        if(isContinue || (replaceList != null ? 1 : 0) + (deleteList != null ? 1 : 0) + (insertList != null ? 1 : 0) > 1){
            processDataSource(processor);
            rebuild(ALL);
            return;
        }

        // Only the header and footer bits are set; the body is left to the partial calls below.
        // Example: one header replace plus body replaces gives flag = HEADER = 1. rebuild runs
        // even when flag is 0.
        int flag = 0;
        if (fullRefreshHeader) {
            flag = flag | HEADER;
        }
        if (fullRefreshFooter) {
            flag = flag | FOOTER;
        }
        rebuild(flag);
        if (replaceList != null) {
            // Replacements rebuild the DataSource from mDMContext first, so the engine holds the
            // new components before they are refreshed. Deletes and inserts go to the engine
            // without rebuilding the DataSource.
            processDataSource(processor);
            refreshComponents(replaceList);
        } else if (deleteList != null) {
            removeComponents(deleteList);
        } else if (insertList != null) {
            insertComponents(insertList, insertPosition);
        }
    }

    /**
     * Sets the root key before parsing. Unlike the two-argument form, this one has no null check
     * and ignores diff infos, and it always rebuilds every section.
     */
    public void renderData(JSONObject response, String parentKey, IProcessor processor) {
        mDMContext.setRootComponentKey(parentKey);
        mResponseHelper.parseResponse(response);
        processDataSource(processor);
        rebuild(ALL);
    }

    /**
     * A null requester throws, and a null callback is allowed. On success the response is parsed
     * and every section rebuilt before the caller's onSuccess runs. On error only the callback is
     * told, and the view is left as it was.
     */
    public void renderRequestData(IDMRequester requester, Object params, final IRequestCallback callback, final IProcessor processor) {
        if (requester == null) {
            throw new IllegalArgumentException("requester can not be null");
        }
        requester.execute(params, new AbsRequestCallback() {
            @Override
            public void onSuccess(int id, MtopResponse mtopResponse, Object baseModel, IDMContext requestContext, Map<String, ?> extraInfo) {
                mResponseHelper.parseResponse(mtopResponse);
                processDataSource(processor);
                rebuild(ALL);
                if (callback != null) {
                    callback.onSuccess(id, mtopResponse, baseModel, requestContext, extraInfo);
                }
            }

            @Override
            public void onError(int i, MtopResponse mtopResponse, Object requestContext, boolean isCache, Map<String, ?> extraInfo) {
                if (callback != null) {
                    callback.onError(i, mtopResponse, requestContext, isCache, extraInfo);
                }
            }
        });
    }

    /**
     * Builds a fresh DataSource on every call from all components in mDMContext, falling back to
     * DefaultDataProcessor when processor is null. It only hands the source to the engine and
     * wires message channels, so callers follow it with rebuild or a partial refresh to draw.
     */
    public final void processDataSource(IProcessor processor) {
        DataSource dataSource = new DataSource();
        if (processor == null) {
            processor = new DefaultDataProcessor();
        }
        processor.onProcess(mDMContext.getComponents(), dataSource, mDMContext);
        dataSource.setDynamicTemplateList(mDMContext.getDynamicTemplateList());
        setDataSource(dataSource);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public IDMContext getDataContext() {
        return mDMContext;
    }

    /**
     * Refreshes rather than rebuilds, over all sections, with the current data source.
     */
    @Override
    public void refreshCurrentContainer() {
        //刷新整个容器
        mViewEngine.refresh(ALL);
    }

    @Override
    public UltronEventHandler getEventHandler() {
        return mEventHandler;
    }

    public CustomSubscriberParser getCustomSubscriberParser(String viewType) {
        return mCustomSubscriberParsers.get(viewType);
    }

    public CustomLoadRenderParser getCustomLoadRenderParser(String viewType) {
        return mCustomLoadRenderParsers.get(viewType);
    }

    public void registerCustomSubscriberParser(String viewTypeId, CustomSubscriberParser parser) {
        mCustomSubscriberParsers.put(viewTypeId, parser);
    }

    public void registerCustomLoadRenderParser(String viewTypeId, CustomLoadRenderParser parser) {
        mCustomLoadRenderParsers.put(viewTypeId, parser);
    }


    @Override
    public void refreshComponents(List<IDMComponent> components) {
        mViewEngine.refreshComponents(components);
    }

    public void removeComponents(List<IDMComponent> components) {
        mViewEngine.removeComponents(components);
    }

    public void insertComponents(List<IDMComponent> components, IDMComponent insertPosition) {
        mViewEngine.insertComponents(components, insertPosition);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        mEventHandler.handleActivityResult(requestCode, resultCode, data);
    }

    public void scrollToPosition(int position) {
        mViewEngine.scrollToPosition(position);
    }

    /**
     * The creator is called at once with this instance's engine, so the provider is tied to the
     * current engine.
     */
    public void addViewHolderProvider(String viewTypeId, ViewHolderProviderCreator viewHolderProviderCreator) {
        IViewHolderProvider provider = viewHolderProviderCreator.create(mViewEngine);
        mViewEngine.addViewHolderProvider(viewTypeId, provider);
    }

    /**
     * Links components through their message channels. For each component whose listener JSON is
     * present, every key is taken as the name of a target component in the current data context,
     * and the listening component's channel is added as an observer of the target's. Example: A
     * with listener {"B": ...} makes A's channel an observer of B's. Keys with no matching
     * component, and components without channels, are skipped; listener values are not read here.
     */
    public final void setupMessageChannel(List<IDMComponent> components) {
        if (components == null) {
            return;
        }
        for (IDMComponent component : components) {
            JSONObject listener = IDMComponentUtils.getListener(component);
            if (listener == null) {
                continue;
            }
            Set<String> targetKeys = listener.keySet();
            for (String targetKey : targetKeys) {
                IDMComponent targetComponent = getDataContext().getComponentByName(targetKey);
                if (targetComponent != null &&
                        targetComponent.getMessageChannel() != null &&
                        component.getMessageChannel() != null) {
                    targetComponent.getMessageChannel().addObserver(component.getMessageChannel());
                }
            }
        }
    }

    @Override
    public void respondToLinkage(IDMComponent triggerComponent, UltronEvent event) {

    }

    @Override
    public void respondToLinkage(IDMComponent triggerComponent) {

    }

    // 请求过程中等待loading
    @Override
    public void showLoading(String msg) {

        try {
            // A new dialog is created on each call and overwrites mWindow. A dialog still showing
            // from an earlier call is dismissed first.
            hideLoading();
            // Each call builds a dialog with the status-container style and the loading layout. A
            // non-empty msg replaces the text in the view with id text.
            mWindow = new Dialog(getContext(), R.style.Dialog_Status_Container);
            View view = View.inflate(getContext(), R.layout.ultron_loading, null);
            mWindow.setContentView(view);
            if (!TextUtils.isEmpty(msg)) {
                TextView textView = (TextView) mWindow.findViewById(R.id.text);
                textView.setText(msg);
            }
            // The window fills the screen, centred, with no dimming behind it.
            Window w = mWindow.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.0f;
            w.setAttributes(lp);
            // Shrinks the height by the status bar only when both sizes are known and the result
            // is positive, for example 2340 - 80 = 2260. Otherwise the window keeps MATCH_PARENT
            // height.
            int screenHeight = ViewUtil.getScreenHeight(getContext());
            int statusBarHeight = ViewUtil.getStatusBarHeight(getContext());
            int height = screenHeight - statusBarHeight;
            if (screenHeight > 0 && statusBarHeight > 0 && height > 0) {
                mWindow.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
            }
            // Cancelling, for example with the back key, dismisses the dialog.
            mWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();// 手动关闭时也要关闭弹层
                }
            });
            mWindow.show();
        } catch (Throwable e) {
            UnifyLog.e(TAG, e.toString());
        }


    }

    // 请求完成隐藏loading
    @Override
    public void hideLoading() {
        try {
            // Dismisses the dialog only if it is showing. mWindow keeps the reference, and errors
            // are logged.
            if (mWindow != null && mWindow.isShowing()) {
                mWindow.dismiss();
            }
        } catch (Throwable e) {
            UnifyLog.e(TAG, e.toString());
        }
    }

    @Override
    public Map<String, Object> getExtraMap() {
        return extraMap;
    }

    @Override
    public String getBizName() {
        // Returns "default" when the engine is null, such as before init.
        if (mViewEngine != null) {
            return mViewEngine.getBizName();
        }
        return "default";
    }

    @Override
    public MessageManager getMessageManager(){
        return mViewEngine.getMessageManager();
    }

    /**
     * Sorts components by position into header, footer, stickyTop, stickyBottom and body lists,
     * keeping input order. Sticky components go to both their sticky list and the body. Example:
     * [h header, s stickyTop, b none, f footer] gives header [h], footer [f], stickyTop [s] and
     * body [s, b]. It returns early, leaving the lists of dataSource unset, when the outer
     * mDMContext or components is null; the context argument is not used.
     */
    public class DefaultDataProcessor implements IProcessor {
        public final void onProcess(List<IDMComponent> components, DataSource dataSource, final DMContext context) {

            if (mDMContext == null || components == null) {
                return;
            }
            List<IDMComponent> headerList = new ArrayList<>();
            List<IDMComponent> footerList = new ArrayList<>();
            List<IDMComponent> stickyTopList = new ArrayList<>();
            List<IDMComponent> stickyBottomList = new ArrayList<>();
            List<IDMComponent> bodyList = new ArrayList<>();


            for (IDMComponent component : components) {
                if (component != null) {
                    // header、footer 只放入各自列表，其余组件都进入 body
                    String position = ParseModule.getComponentPosition(component);
                    if ("footer".equals(position)) {
                        footerList.add(component);
                        continue;
                    } else if ("header".equals(position)) {
                        headerList.add(component);
                        continue;
                    } else if ("stickyTop".equals(position)) {
                        stickyTopList.add(component);
                    } else if ("stickyBottom".equals(position)) {
                        stickyBottomList.add(component);
                    }
                }
                bodyList.add(component);
            }
            dataSource.setHeaderList(headerList);
            dataSource.setFooterList(footerList);
            dataSource.setStickyTopList(stickyTopList);
            dataSource.setStickyBottomList(stickyBottomList);
            dataSource.setBodyList(bodyList);

        }
    }

    /**
     * Contract used by processDataSource: fill the given DataSource from the parsed components,
     * after which the result is handed to the view engine.
     */
    public interface IProcessor {
        void onProcess(List<IDMComponent> components, DataSource dataSource, final DMContext context);
    }


}
