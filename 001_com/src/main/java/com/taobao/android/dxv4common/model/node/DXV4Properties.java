/*
 * Gathers the data behind one widget node: event and dynamic property tables, expression bytecode,
 * constants, commands, effects, state and change-notification hooks, loaded logic modules, a
 * native logic engine, runtime variables, animation models and transform attributes. deepClone
 * makes a copy that shares all template-level tables by reference. On request it also gives the
 * runtime variables and animation models their own copies. Logic data and the native engine sit
 * inside wrapper objects, so setting them on one copy updates every copy that shares the wrapper.
 */
package com.taobao.android.dxv4common.model.node;

import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.RestrictTo;

import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.model.DXReadWriteLongSparseArray;
import com.taobao.android.dinamicx_v4.loader.DXExtensionSectionLoader;
import com.taobao.android.dxv4common.logic.dex.bridge.DXNativeLogicEngine;
import com.taobao.android.dxv4common.model.animation.DXAnimationModel;
import com.taobao.android.dxv4common.model.command.DXCommandInfo;
import com.taobao.android.dxv4common.model.responsive.IDXChangeNotificationProtocol;
import com.taobao.android.dxv4common.model.responsive.IDXStateProtocol;
import com.taobao.android.dxv4common.model.variable.DXVariableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DX节点的一系列的Property的整合
 */
public class DXV4Properties {

    /**
     * Holds the logic module list one level down, so that clones sharing this object all see a
     * list that is set later through any one of them.
     */
    public class LogicDataWrapper {
        List<Pair<String, byte[]>> logicData;
    }

    /**
     * Same indirection for the native logic engine: setDxNativeLogicEngine on any clone updates
     * every node that shares this wrapper.
     */
    public class DXNativeLogicEngineWrapper {
        DXNativeLogicEngine dxNativeLogicEngine;
    }

    /**
     * 事件属性Map
     */
    DXReadWriteLongSparseArray<IDXEventProperty> eventPropertyMap;

    /**
     * 动态属性Map
     */
    DXLongSparseArray<IDXDynamicProperty> dynamicPropertyMap;

    /**
     * 表达式byteCode list
     */
    SparseArray<byte[]> exprGroupArray;

    /**
     * 常量内容
     */
    SparseArray<Object> constantContent;

    /**
     * 数据源里面的变量名称 <br/>
     * key 变量的名称 <br/>
     * value 对应的数据 <br/>
     */
    Map<String, DXVariableInfo> variableNameMap = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * 命令解析
     */
    List<DXCommandInfo> dxCommandInfoList = new ArrayList<>();

    /**
     * effect列表
     */
    Map<Integer, List<DXExtensionSectionLoader.DXEffectBase>> effectBaseListMap;

    /**
     * logic数据，克隆时共享同一个wrapper
     */
    LogicDataWrapper logicDataWrapper = new LogicDataWrapper();

    /**
     * native engine的wrapper，克隆时共享同一个wrapper
     */
    DXNativeLogicEngineWrapper dxNativeLogicEngineWrapper = new DXNativeLogicEngineWrapper();

    /**
     * Copied by reference in deepClone, so every clone reads and writes the same state map.
     */
    Map<String, IDXStateProtocol> stateMap;

    /**
     * Also shared by reference with clones.
     */
    IDXChangeNotificationProtocol idxChangeNotificationProtocol;

    /**
     * 动画模型列表
     */
    List<DXAnimationModel> animationModels;

    /**
     * Transform defaults are the identity: scale 1, with zero translation and rotation;
     * translation is stored as an int while the other attributes are floats.
     */
    float scaleXAttr = 1f;
    float scaleYAttr = 1f;
    int translationXAttr = 0;
    int translationYAttr = 0;
    float rotationXAttr = 0f;
    float rotationYAttr = 0f;
    float rotationZAttr = 0f;

    public DXReadWriteLongSparseArray<IDXEventProperty> getEventPropertyMap() {
        return eventPropertyMap;
    }

    /**
     * Null until setLogicData runs; DXJSLogicBytesTask.asyncLoadData treats any non-null value as
     * already loaded.
     */
    public List<Pair<String, byte[]>> getLogicData() {
        return logicDataWrapper.logicData;
    }

    public void setLogicData(List<Pair<String, byte[]>> logicData) {
        this.logicDataWrapper.logicData = logicData;
    }

    public void setEventPropertyMap(DXReadWriteLongSparseArray<IDXEventProperty> eventPropertyMap) {
        this.eventPropertyMap = eventPropertyMap;
    }

    public DXLongSparseArray<IDXDynamicProperty> getDynamicPropertyMap() {
        return dynamicPropertyMap;
    }

    public void setDynamicPropertyMap(DXLongSparseArray<IDXDynamicProperty> dynamicPropertyMap) {
        this.dynamicPropertyMap = dynamicPropertyMap;
    }

    public SparseArray<byte[]> getExprGroupArray() {
        return exprGroupArray;
    }

    public void setExprGroupArray(SparseArray<byte[]> exprGroupArray) {
        this.exprGroupArray = exprGroupArray;
    }

    public SparseArray<Object> getConstantContent() {
        return constantContent;
    }

    public void setConstantContent(SparseArray<Object> constantContent) {
        this.constantContent = constantContent;
    }

    public Map<Integer, List<DXExtensionSectionLoader.DXEffectBase>> getEffectBaseListMap() {
        return effectBaseListMap;
    }

    public void setEffectBaseListMap(Map<Integer, List<DXExtensionSectionLoader.DXEffectBase>> effectBaseListMap) {
        this.effectBaseListMap = effectBaseListMap;
    }

    public void setAnimationModels(List<DXAnimationModel> animationModels) {
        this.animationModels = animationModels;
    }

    public List<DXAnimationModel> getAnimationModels() {
        return animationModels;
    }

    /**
     * Returns the effect list stored under key 1, or null when there is no effect map or no entry
     * for that key.
     */
    public List<DXExtensionSectionLoader.DXEffectBase> getDXLaunchedEffectList() {
       if (effectBaseListMap == null) {
           return null;
       } else {
           return effectBaseListMap.get(1);
       }
    }

    /**
     * Starts as a synchronized insertion-ordered map, but deep clones get a plain LinkedHashMap,
     * and setVariableNameMap installs whatever map it is given.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Map<String, DXVariableInfo> getVariableNameMap() {
        return variableNameMap;
    }

    public void setVariableNameMap(Map<String, DXVariableInfo> variableNameMap) {
        this.variableNameMap = variableNameMap;
    }

    public List<DXCommandInfo> getDxCommandInfoList() {
        return dxCommandInfoList;
    }

    public void setDxCommandInfoList(List<DXCommandInfo> dxCommandInfoList) {
        this.dxCommandInfoList = dxCommandInfoList;
    }

    public DXNativeLogicEngine getDxNativeLogicEngine() {
        return dxNativeLogicEngineWrapper.dxNativeLogicEngine;
    }

    public void setDxNativeLogicEngine(DXNativeLogicEngine dxNativeLogicEngine) {
        this.dxNativeLogicEngineWrapper.dxNativeLogicEngine = dxNativeLogicEngine;
    }

    /**
     * deepCloneOfRuntimeVariable chooses between copying and sharing the variable map and
     * animation models; all other tables are shared either way. Example: with true and two
     * variables, the clone gets a new map with the same two keys in the same order, each value
     * taken from DXVariableInfo.deepClone, and each animation model cloned with its animator still
     * shared.
     */
    public DXV4Properties deepClone(boolean deepCloneOfRuntimeVariable) {
        DXV4Properties dxv4Properties = new DXV4Properties();

        /**
         * 以下结构浅拷贝
         */
        dxv4Properties.eventPropertyMap = eventPropertyMap;
        dxv4Properties.dynamicPropertyMap = dynamicPropertyMap;
        dxv4Properties.exprGroupArray = exprGroupArray;
        dxv4Properties.constantContent = constantContent;
        // Overwrites the fresh empty command list the new instance was built with, so both objects
        // use one list.
        dxv4Properties.dxCommandInfoList = dxCommandInfoList;
        dxv4Properties.stateMap = stateMap;
        dxv4Properties.idxChangeNotificationProtocol = idxChangeNotificationProtocol;
        // The wrapper object itself is shared, not just the list inside it, which is why a later
        // setLogicData on either object shows up in both.
        dxv4Properties.logicDataWrapper = logicDataWrapper;
        dxv4Properties.effectBaseListMap = effectBaseListMap;
        dxv4Properties.dxNativeLogicEngineWrapper = dxNativeLogicEngineWrapper;

        // With no variable map the clone returns here: its variable map stays the new empty one,
        // animation models stay null, and the transform attributes keep their defaults instead of
        // taking the source's values.
        if (variableNameMap == null) {
            return dxv4Properties;
        }

        /**
         * deepCloneOfRuntimeVariable为true 深拷贝变量和动画模型
         * deepCloneOfRuntimeVariable为false 复用原来的变量和动画模型
         */
        if (deepCloneOfRuntimeVariable) {
            /**
             * 深拷贝variable result
             */
            dxv4Properties.variableNameMap = new LinkedHashMap<>();
            for (Map.Entry<String, DXVariableInfo> variableInfo : variableNameMap.entrySet()) {
                // Every value must be non-null, since deepClone is called on each one; keys are
                // copied in the source map's iteration order.
                DXVariableInfo clonedVarialblInfo = variableInfo.getValue().deepClone();
                dxv4Properties.variableNameMap.put(variableInfo.getKey(), clonedVarialblInfo);
            }

            // A null animation list stays null in the clone rather than becoming an empty list.
            if (animationModels != null) {
                /**
                 * 深拷贝动画模型
                 */
                dxv4Properties.animationModels = new ArrayList<>();
                for (DXAnimationModel animationModel : animationModels) {
                    dxv4Properties.animationModels.add(animationModel.deepClone());
                }
            }
        } else {

            /**
             * 复用运行时数据
             */
            dxv4Properties.variableNameMap = variableNameMap;
            // Because these are shared, a variable or animation change made through the clone also
            // changes this object, and the reverse.
            dxv4Properties.animationModels = animationModels;
        }

        // Transform attributes are primitives, so copying them makes the clone independent for
        // these values.
        dxv4Properties.scaleXAttr = scaleXAttr;
        dxv4Properties.scaleYAttr = scaleYAttr;
        dxv4Properties.translationXAttr = translationXAttr;
        dxv4Properties.translationYAttr = translationYAttr;
        dxv4Properties.rotationXAttr = rotationXAttr;
        dxv4Properties.rotationYAttr = rotationYAttr;
        dxv4Properties.rotationZAttr = rotationZAttr;

        return dxv4Properties;
    }

    public Map<String, IDXStateProtocol> getStateMap() {
        return stateMap;
    }

    public void setStateMap(Map<String, IDXStateProtocol> stateMap) {
        this.stateMap = stateMap;
    }

    public IDXChangeNotificationProtocol getIdxChangeNotificationProtocol() {
        return idxChangeNotificationProtocol;
    }

    public void setIdxChangeNotificationProtocol(IDXChangeNotificationProtocol idxChangeNotificationProtocol) {
        this.idxChangeNotificationProtocol = idxChangeNotificationProtocol;
    }

    public float getScaleXAttr() {
        return scaleXAttr;
    }

    public void setScaleXAttr(float scaleXAttr) {
        this.scaleXAttr = scaleXAttr;
    }

    public float getScaleYAttr() {
        return scaleYAttr;
    }

    public void setScaleYAttr(float scaleYAttr) {
        this.scaleYAttr = scaleYAttr;
    }

    public int getTranslationXAttr() {
        return translationXAttr;
    }

    public void setTranslationXAttr(int translationXAttr) {
        this.translationXAttr = translationXAttr;
    }

    public int getTranslationYAttr() {
        return translationYAttr;
    }

    public void setTranslationYAttr(int translationYAttr) {
        this.translationYAttr = translationYAttr;
    }

    public float getRotationXAttr() {
        return rotationXAttr;
    }

    public void setRotationXAttr(float rotationXAttr) {
        this.rotationXAttr = rotationXAttr;
    }

    public float getRotationYAttr() {
        return rotationYAttr;
    }

    public void setRotationYAttr(float rotationYAttr) {
        this.rotationYAttr = rotationYAttr;
    }

    public float getRotationZAttr() {
        return rotationZAttr;
    }

    public void setRotationZAttr(float rotationZAttr) {
        this.rotationZAttr = rotationZAttr;
    }
}
