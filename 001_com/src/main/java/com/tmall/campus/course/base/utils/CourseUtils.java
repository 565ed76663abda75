/*
 * Turns course-schedule numbers into Chinese numeral text and turns a space-separated list of week
 * numbers into readable week-range labels. Each numeral method rebuilds its lookup list on every
 * call and indexes it with a 1-based argument.
 */
package com.tmall.campus.course.base.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 课表工具类
 */
public class CourseUtils {

    /**
     * 根据数字返回【一、二、三】即周几
     */
    public static String getWeekWithNum(int index) {
        // Valid indexes are 1 to 7, where 7 maps to "日". Any other index throws
        // IndexOutOfBoundsException from get.
        List<String> numberList = new ArrayList<>();
        numberList.add("一");
        numberList.add("二");
        numberList.add("三");
        numberList.add("四");
        numberList.add("五");
        numberList.add("六");
        numberList.add("日");
        return numberList.get(index - 1);
    }

    /**
     * 根据数字返回【一、二、三】即第x周,类似一二三四五六七八九十
     */
    public static String getStringWithNum(int index) {
        // Covers weeks 1 to 25. For example, 12 gives "十二". Index 0 or anything above 25 throws
        // IndexOutOfBoundsException.
        List<String> numberList = new ArrayList<>();
        numberList.add("一");
        numberList.add("二");
        numberList.add("三");
        numberList.add("四");
        numberList.add("五");
        numberList.add("六");
        numberList.add("七");
        numberList.add("八");
        numberList.add("九");
        numberList.add("十");
        numberList.add("十一");
        numberList.add("十二");
        numberList.add("十三");
        numberList.add("十四");
        numberList.add("十五");

        numberList.add("十六");
        numberList.add("十七");
        numberList.add("十八");
        numberList.add("十九");

        numberList.add("二十");
        numberList.add("二十一");
        numberList.add("二十二");
        numberList.add("二十三");
        numberList.add("二十四");
        numberList.add("二十五");
        return numberList.get(index - 1);
    }

    /**
     * 获取课程在哪些周上课
     */
    public static String getWeeks(String weeks) {

        // Null or empty input yields a single space, not an empty string.
        if (weeks == null || TextUtils.isEmpty(weeks)) {
            return " ";
        }
        // The three shortcuts match only these exact strings. Any other spacing or ordering goes
        // to the general grouping below.
        if (weeks.equals("1 3 5 7 9 11 13 15 17 19 21 23 25")) {
            return "第1-25周（单周）";
        }
        if (weeks.equals("2 4 6 8 10 12 14 16 18 20 22 24")) {
            return "第1-25周（双周）";
        }
        if (weeks.equals("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25")) {
            return "第1-25周";
        }
        List<String> weeksArray = new ArrayList<>();
        // Splitting is on single spaces. Every token after the first is parsed as an integer, so
        // an empty or non-numeric token there throws NumberFormatException.
        List<String> weeksList = new ArrayList<>(Arrays.asList(weeks.split(" ")));
        List<String> onWeeks = new ArrayList<>();

        // Groups runs of consecutive weeks. For example, "1 2 3 5 7 8": 1, 2 and 3 build a run; 5
        // breaks it and emits "第1-3周"; 7 emits "第5周"; 8 extends the run to 7-8.
        for (int i = 0; i < weeksList.size(); i++) {
            if (onWeeks.isEmpty()) {
                onWeeks.add(weeksList.get(i));
            } else {
                int lastWeek = Integer.parseInt(onWeeks.get(onWeeks.size() - 1));
                String this_week = weeksList.get(i);
                if (lastWeek + 1 == Integer.parseInt(this_week)) {
                    onWeeks.add(this_week);
                } else {
                    if (!onWeeks.isEmpty()) {
                        if (onWeeks.size() > 1) {
                            weeksArray.add("第" + onWeeks.get(0) + "-" + onWeeks.get(onWeeks.size() - 1) + "周");
                        } else {
                            weeksArray.add("第" + onWeeks.get(0) + "周");
                        }
                    }
                    // 清空 onWeeks
                    onWeeks.clear();
                    // The week that broke the run starts the next run.
                    onWeeks.add(this_week);
                }
            }
        }
        // 处理剩余 onWeeks 的数据
        if (onWeeks.size() > 1) {
            // Flushes the final run, which the loop never emits. In the example this adds "第7-8周".
            weeksArray.add("第" + onWeeks.get(0) + "-" + onWeeks.get(onWeeks.size() - 1) + "周");
        } else if(onWeeks.size() == 1){
            weeksArray.add("第" + onWeeks.get(0) + "周");
        }
        // Joins the labels, giving "第1-3周 | 第5周 | 第7-8周" for the example.
        return String.join(" | ", weeksArray);
    }

}
