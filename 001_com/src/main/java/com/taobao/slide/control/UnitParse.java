/*
 * Turns one condition string such as "appVer>=5" into a key, an operator and a right-hand value,
 * or keeps the bare words ANY and NONE as a key alone. The static block builds a
 * symbol-to-operator map and the parsing regex from the operator enum, so a new enum constant
 * extends both. match then passes the property's current value and the stored value to the
 * property's own comparator, choosing the method by operator; ANY and NONE decide without looking
 * at the property.
 */
package com.taobao.slide.control;

import android.text.TextUtils;

import com.taobao.slide.compare.ICompare;
import com.taobao.slide.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单元素a>b解释对象
 * 
 */
public class UnitParse {

    public static final String EXP_NONE                    = "NONE";
    public static final String EXP_ANY                     = "ANY";
    public static final Map<String, OPERATOR> OPERATOR_SYMBOL_MAP = new HashMap<String, OPERATOR>();
    public static final Pattern BASE_FORMAT;
    static {
        // Symbols are collected in enum declaration order and turned into the operator part of the
        // pattern by CommonUtil.formatOperateSymbols.
        List<String> symbols = new ArrayList<String>();
        for (OPERATOR opr : OPERATOR.values()) {
            OPERATOR_SYMBOL_MAP.put(opr.getSymbol(), opr);
            symbols.add(opr.getSymbol());
        }

        // Group 1 is a word key, group 2 an operator symbol and group 3 everything after it; since
        // .+ is greedy, trailing spaces stay in group 3.
        BASE_FORMAT = Pattern.compile(String.format("^\\s*(\\w+)\\s*(%s)\\s*(.+)\\s*$",
            CommonUtil.formatOperateSymbols(symbols)));
    }


    public static UnitParse compile(String exp) {
        return new UnitParse(exp);
    }

    public String   key;
    public OPERATOR opr;
    public String   val;

    public UnitParse(String exp){
        // ANY and NONE leave opr and val null; match returns for these keys before the switch, and
        // toString tolerates the nulls.
        if(EXP_ANY.equals(exp) || EXP_NONE.equals(exp)){
            this.key = exp;
            return;
        }
        Matcher matcher = BASE_FORMAT.matcher(exp);
        if (!matcher.find()) {
            throw new IllegalArgumentException(String.format("fail parse exp:%s", exp));
        }
        this.key = matcher.group(1);
        this.opr = OPERATOR_SYMBOL_MAP.get(matcher.group(2));
        this.val = matcher.group(3);
        // A did_hash key accepts only =, since HashCompare does its bucket test in equals, e.g.
        // did_hash=100,0,49.
        if (this.key.equals("did_hash") && this.opr != OPERATOR.EQUALS) {
            throw new IllegalArgumentException(String.format("invalid hash exp:%s", exp));
        }
    }

    public boolean match(LocalProp prop) {
        if (key.equals(EXP_ANY)) {
            return true;
        } else if (key.equals(EXP_NONE)) {
            return false;
        }
        // A missing property or comparator never matches, whatever the operator.
        if (prop == null || prop.getCompare() == null) {
            return false;
        }
        ICompare compare = prop.getCompare();
        String curVal = prop.getValue();
        boolean result = false;
        switch (this.opr) {
            case EQUALS:
                result = compare.equals(curVal, this.val);
                break;
            case NOT_EQUALS:
                result = compare.equalsNot(curVal, this.val);
                break;
            case GREATER:
                result = compare.greater(curVal, this.val);
                break;
            case LESS:
                result = compare.less(curVal, this.val);
                break;
            case GREATER_EQUALS:
                result = compare.greaterEquals(curVal, this.val);
                break;
            case LESS_EQUALS:
                result = compare.lessEquals(curVal, this.val);
                break;
            case FUZZY:
                result = compare.fuzzy(curVal, this.val);
                break;
            case NOT_FUZZY:
                result = compare.fuzzyNot(curVal, this.val);
                break;
            case IN:
                result = compare.in(curVal, this.val);
                break;
            case NOT_IN:
                result = compare.notIn(curVal, this.val);
                break;
            default:
        }
        return result;

    }

    @Override
    public String toString() {
        // Null or empty parts are dropped, so an ANY expression prints as ANY and "a > 3" prints
        // as a>3.
        return String.format("%s%s%s", key, opr == null ? "" : opr.getSymbol(),
            !TextUtils.isEmpty(val) ? val : "");
    }


    public enum OPERATOR {
        /**相等 */
        EQUALS("="), /**大于等于 */
        GREATER_EQUALS(">="), /**小于等于 */
        LESS_EQUALS("<="), /**大于 */
        GREATER(">"), /**小于 */
        LESS("<"), /**不等于 */
        NOT_EQUALS("!="),  /**模糊比较 */
        FUZZY("~="), /**模糊反比较 */
        NOT_FUZZY("!~"),  /**在集合中 */
        /**
         * IN and NOT_IN use the Unicode subset signs, so expressions must contain those exact
         * characters.
         */
        IN("⊂"), /**不在集合中 */
        NOT_IN("⊄");
        private String symbol;               // 操作符符号

        public String getSymbol() {
            return this.symbol;
        }
        private OPERATOR(String symbol){
            this.symbol = symbol;
        }
    }
}
