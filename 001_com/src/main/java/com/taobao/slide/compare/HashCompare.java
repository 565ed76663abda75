/*
 * Decides whether a property value falls into a hash bucket: the test string gives a modulus and
 * an inclusive range, and the property's hash modulo that number must land inside it.
 */
package com.taobao.slide.compare;

import com.taobao.slide.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashCompare extends DefCompare{
    public static Pattern p=  Pattern.compile("\\d+");
    @Override
    public boolean equals(String propValue, String testValue) {

        // testValue carries three numbers: modulus, lower bound, upper bound (inclusive)
        Matcher matcher = p.matcher(testValue);

        List<Integer> digits = new ArrayList<Integer>();
        while(matcher.find()){
            digits.add(Integer.parseInt(matcher.group()));
        }
        if(digits.size() != 3){
            throw new IllegalArgumentException("did_hash exp format is illegal");
        }
        // E.g. test "100,0,49" with a hash of 1234 gives 34, which matches; a modulus of 0 throws
        // ArithmeticException.
        long hashCal = CommonUtil.hash(propValue) % digits.get(0);

        return (hashCal >= digits.get(1) && hashCal <= digits.get(2));
    }
}
