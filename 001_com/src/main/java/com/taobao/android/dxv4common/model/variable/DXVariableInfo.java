/*
 * A DX variable pairs an attribute object with a result object. The attribute holds the name
 * index, kind, value type, responsive info, annotation list and animation list; the result holds
 * the value. Subclasses set the value type and result in their constructors, and each implements
 * deepClone by creating an empty instance and calling cloneContent. convertToExpressionVar picks a
 * DXExpressionVar factory from the result's type code. Two nested read-only holders describe
 * linked animations and responsive binding.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.constant.DXRelevanceAnimationType;
import com.taobao.android.dxv4common.model.variable.annotation.DXAnnotationInfo;
import com.taobao.android.dxv4common.model.variable.result.DXVariableResult;

import java.util.List;
import java.util.Map;

/**
 * DX变量基类
 */
public class DXVariableInfo {

    // 变量属性
    DXVariableAttribute variableAttribute;
    // 变量结果
    DXVariableResult variableResult;

    /**
     * Each instance starts with its own attribute object, with kind 1 and value type 0. Every
     * getter and setter below reads and writes through that object.
     */
    public DXVariableInfo() {
        this.variableAttribute = new DXVariableAttribute();
    }

    public int getNameIndex() {
        return this.variableAttribute.nameIndex;
    }

    public void setNameIndex(int nameIndex) {
        this.variableAttribute.nameIndex = nameIndex;
    }

    public byte getVariableKind() {
        return variableAttribute.variableKind;
    }

    public short getVariableValueType() {
        return variableAttribute.variableValueType;
    }

    public void setVariableValueType(short variableValueType) {
        this.variableAttribute.variableValueType = variableValueType;
    }

    public void setVariableKind(byte variableKind) {
        this.variableAttribute.variableKind = variableKind;
    }

    public List<DXAnnotationInfo> getDxAnnotationInfoList() {
        return variableAttribute.dxAnnotationInfoList;
    }

    public void setDxAnnotationInfoList(List<DXAnnotationInfo> dxAnnotationInfoList) {
        this.variableAttribute.dxAnnotationInfoList = dxAnnotationInfoList;
    }

    public DXResponsiveInfo getDxResponsiveInfo() {
        return this.variableAttribute.dxResponsiveInfo;
    }

    public void setDxResponsiveInfo(DXResponsiveInfo dxResponsiveInfo) {
        this.variableAttribute.dxResponsiveInfo = dxResponsiveInfo;
    }

    public List<DXAnimationInfo> getDxAnimationInfo() {
        return this.variableAttribute.dxAnimationInfoList;
    }

    public void setDxAnimationInfoList(List<DXAnimationInfo> animationInfoList) {
        this.variableAttribute.dxAnimationInfoList = animationInfoList;
    }

    public DXVariableResult getVariableResult() {
        return variableResult;
    }

    public void setVariableResult(DXVariableResult variableResult) {
        this.variableResult = variableResult;
    }

    /**
     * The factory is chosen from the result's type code, not the attribute's. Codes 1 and 2 go to
     * ofInt, 3 to ofDouble, 4 to ofString, 8 to ofArray, 9 to ofMap, 14 to ofJavaObject, 15 to
     * ofBool and 17 to ofFloat. A null result, or any other code such as 11, 12 or 18, falls
     * through to ofNull.
     */
    public DXExpressionVar convertToExpressionVar() {
        if (variableResult != null) {
            short type = variableResult.getVariableValueType();
            // 1: int, 2: long
            if (type == 1 || type == 2) {
                return DXExpressionVar.ofInt(variableResult.getIntValue());
            } else if (type == 3) {
                return DXExpressionVar.ofDouble(variableResult.getDoubleValue());
            } else if (type == 4) {
                if (variableResult.getValue() != null) {
                    return DXExpressionVar.ofString(variableResult.getValue().toString());
                } else {
                    return DXExpressionVar.ofString(null);
                }
            } else if (type == 8) {
                // These casts are unchecked: the stored value must actually be a List for code 8,
                // or a Map for code 9, otherwise the cast throws ClassCastException.
                return DXExpressionVar.ofArray((List<Object>) variableResult.getValue());
            } else if (type == 9) {
                return DXExpressionVar.ofMap((Map<String, Object>) variableResult.getValue());
            } else if (type == 14) {
                return DXExpressionVar.ofJavaObject(variableResult.getValue());
            } else if (type == 15) {
                return DXExpressionVar.ofBool(variableResult.getBoolValue());
            } else if (type == 17) {
                return DXExpressionVar.ofFloat(variableResult.getFloatValue());
            }
        }


        return DXExpressionVar.ofNull();
    }

    /**
     * 深度Copy
     */
    public DXVariableInfo deepClone() {
        // The base class returns null. Each subclass overrides this to build an empty instance of
        // its own type and fill it with cloneContent.
        return null;
    }

    /**
     * The attribute object is shared by reference, so a later setter call such as setNameIndex on
     * either variable shows on both. The result is replaced by its own deepClone, or set to null
     * when this variable has no result.
     */
    public void cloneContent(DXVariableInfo cloneVariableInfo) {
        cloneVariableInfo.variableAttribute = this.variableAttribute;
        if (variableResult == null) {
            cloneVariableInfo.variableResult = null;
        } else {
            cloneVariableInfo.variableResult = this.variableResult.deepClone();
        }

    }

    /**
     * 动画信息
     */
    public static class DXAnimationInfo {

        // 关联变量在数组内部的下标
        private final int relationAnimationIndex;

        // 关联的动画类型
        @DXRelevanceAnimationType
        private final byte relationAnimationType;


        /**
         * Both fields are final, so the index and type of the linked animation cannot change after
         * construction.
         */
        public DXAnimationInfo(int index, byte type) {
            this.relationAnimationIndex = index;
            this.relationAnimationType = type;
        }


        public int getRelationAnimationIndex() {
            return relationAnimationIndex;
        }

        @DXRelevanceAnimationType
        public byte getRelationAnimationType() {
            return relationAnimationType;
        }
    }

    /**
     * 响应式信息
     */
    public static class DXResponsiveInfo {

        // 响应式的类型
        private byte responsiveType;

        // 是否需要写回
        private boolean needWriteBack;

        // 关联的注解类型
        private short associatedAnnotationType;

        // 原始Key Path信息
        private String keyPath;


        /**
         * The four values are stored as given, with no validation. The class exposes getters only,
         * so the values stay fixed after construction.
         */
        public DXResponsiveInfo(byte responsiveType, boolean needWriteBack, short associatedAnnotationType,
                String keyPath) {
            this.responsiveType = responsiveType;
            this.needWriteBack = needWriteBack;
            this.associatedAnnotationType = associatedAnnotationType;
            this.keyPath = keyPath;

        }


        public byte getResponsiveType() {
            return responsiveType;
        }

        public boolean isNeedWriteBack() {
            return needWriteBack;
        }

        public short getAssociatedAnnotationType() {
            return associatedAnnotationType;
        }

        public String getKeyPath() {
            return keyPath;
        }
    }

}
