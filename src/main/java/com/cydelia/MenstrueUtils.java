/*
 * Builds a list of day entries for one calendar month from a month date, the start date of a
 * period, the period length mensdays and the cycle length cycledays. Each entry holds a 1-based
 * day index, a weekday number and a type code. The day difference between the two dates, taken
 * modulo cycledays, places day 1 within the cycle, and one branch is picked by which date is later
 * and by that offset. Each branch appends consecutive runs: period days (type 1 when lastdate is
 * after the month date, type 2 otherwise), type 3 days, and ten-day type 5 runs with type 6 on a
 * run's sixth day. The private add() appends an entry only when its index is not yet in the list,
 * and the loops stop at the month's last day or the list is cut to it with subList.
 */
package com.cydelia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds only static methods and no fields, so calls share no state and need no instance; each call
 * builds its own list.
 */
public class MenstrueUtils {


    /**
     * Returns null if either date fails to parse. cycledays must not be zero: the modulo would
     * throw ArithmeticException, and only ParseException is caught.
     */
    public static List<Menstrue> getMenstrues(String month, String lastdate, int mensdays, int cycledays) {

        // Declared outside the try so the catch can set it to null and the single return at the
        // end serves both outcomes.
        List<Menstrue> list = null;
        try {
            // Each entry's position in this list is its dayIndex minus one; the loops below rely
            // on that by continuing from list.size() + 1, and add() relies on it to tell whether
            // an index is already taken.
            list = new ArrayList<>();
            // Both date strings are read with this pattern in the default time zone, so each lands
            // at local midnight and their millisecond difference is close to a whole number of
            // days.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // 获取当前月第一天：
            Calendar startCal = Calendar.getInstance();
            // startCal keeps the parsed date itself, not the first of its month, and its
            // DAY_OF_WEEK is the base for every entry's weekday number; with Calendar's Sunday as
            // 1 and Saturday as 7, a Sunday base gives day 1 the value 1 and day 7 the value 0, so
            // 0 stands for Saturday and 6 for Friday when the parsed date is the month's first
            // day.
            startCal.setTime(sdf.parse(month));

            // 获取当前月最后一天
            Calendar time = Calendar.getInstance();
            // clear() drops the current time and every field, so only the year and month set next
            // count; the day of month then defaults to 1 and getActualMaximum reports the length
            // of exactly that month.
            time.clear();
            time.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
            time.set(Calendar.MONTH, startCal.get(Calendar.MONTH));
            // day is the month's length, 28 to 31, with 29 for a leap-year February; it bounds the
            // list, and several branches lower it to the list's size before trimming.
            int day = time.getActualMaximum(time.DAY_OF_MONTH);


            // The month date is parsed again here for epoch milliseconds; the Calendar above is
            // used only for year, month and weekday.
            long longmonth = sdf.parse(month).getTime();
            long longlastday = sdf.parse(lastdate).getTime();
            // daynum ends up as the day difference modulo cycledays in both branches, and every
            // branch test below is made on it alone.
            int daynum = 0;

            // Strictly greater, so equal dates go to the else branch with daynum 0, where the
            // first test, daynum <= mensdays, takes them. In this branch a period is taken to
            // start on day index daynum + 1, which is lastdate moved back by whole cycles, and
            // period days get type 1.
            if (longlastday > longmonth) {

                // 1000 * 60 * 60 * 24 = 86,400,000 ms per day; the difference is rounded, since a
                // daylight-saving change makes a day an hour shorter or longer. Whole days
                // are taken modulo the cycle, so daynum is 0 to cycledays - 1. For example, 40
                // days with cycledays 28 gives 12.
                daynum = (int) (Math.round((longlastday - longmonth) / (1000.0 * 60 * 60 * 24)) % cycledays);
                // The tests run from the largest daynum down, so the four ranges 24 and up, 21 to
                // 23, 11 to 20, and 0 to 10 cover every value without overlap. This branch needs
                // cycledays of at least 25, because daynum is always below cycledays.
                if (daynum >= 24) {

                    // The period starts on day daynum + 1. With cycledays 28, mensdays 5 and daynum
                    // 26: days 1-3 are type 1, 4-6 type 3, 7-16 type 5 with 12 as type 6, 17-26
                    // type 3, and 27-31 type 1. Days after the period are type 3 up to the next
                    // cycle's type 5 run at daynum + cycledays - 19.
                    for (int i = 1; i <= daynum - cycledays + mensdays; i++) {//正常期
                        Menstrue menstrue = new Menstrue();
                        // Each entry gets its day index, the weekday number counted from startCal,
                        // and its type; the setters are chained, so each returns the entry for the
                        // next call.
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(1);
                        list.add(menstrue);
                    }
                    // Starting at list.size() + 1 continues right after whatever period days were
                    // added; the bound daynum - 19 stops before the type 5 run, and i <= day keeps
                    // a short month from being overrun.
                    for (int i = list.size() + 1; i < daynum - 19 && i <= day; i++) {

                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // The type 5 run covers daynum - 19 through daynum - 10, ten days ending nine
                    // days before the period. It goes through add(), so an index the previous
                    // period's tail already holds keeps its type 1.
                    for (int i = daynum - 19; i < daynum - 9 && i <= day; i++) {
                        Menstrue menstrue = new Menstrue();
                        // daynum - 14 is the sixth day of the ten-day run that starts at daynum -
                        // 19.
                        if (i == daynum - 14) {
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        } else {
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }
                        add(list, menstrue);
                    }
                    // daynum - 9 through daynum, the ten days just before the period, are type 3;
                    // add() again leaves any index already taken unchanged.
                    for (int i = daynum - 9; i <= daynum && i <= day; i++) {

                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        add(list, menstrue);
                    }
                    // The ternary cuts the period at the month's end: with day 30, daynum 27 and
                    // mensdays 5, 30 - 27 = 3 is not over 5, so only 28 to 30 are added instead of
                    // 28 to 32.
                    for (int i = daynum + 1; i <= (day-daynum > mensdays? daynum + mensdays:day); i++) {//正常期
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(1);
                        list.add(menstrue);
                    }
                    // Type 3 after the period until the next cycle's type 5 run would start at
                    // daynum + cycledays - 19; with daynum 24 or more and cycledays of at least 25
                    // that index is 30 or higher, so few days or none are added.
                    for(int i = list.size()+1;i<day+1 && i<daynum+cycledays-19;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // Any days left between that bound and day become type 5.
                    for(int i = list.size()+1;i<day+1;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(5);
                        list.add(menstrue);
                    }
                } else if (daynum > 20 && daynum <= 23) {

                    // Type 1 while the previous cycle's period reaches day 1, then type 3 up to
                    // daynum - 20, before the type 5 run.
                    for (int i = 1; i <= daynum - cycledays + mensdays; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(1);
                        list.add(menstrue);
                    }
                    // daynum - 20 is 1 to 3 here, the last day before the type 5 run; a previous
                    // period tail that reaches that far leaves this loop empty.
                    for (int i = list.size() + 1; i <= daynum - 20; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // These bounds carry no i <= day check; with daynum at most 23 the run ends by
                    // day 13, inside any month.
                    for (int i = daynum - 19; i <= daynum - 10; i++) {
                        Menstrue menstrue = new Menstrue();
                        if (i == daynum - 14) {
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        } else {
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }
                        add(list, menstrue);
                    }
                    // Type 3 for daynum - 9 through daynum, ending by day 23 at the latest, right
                    // before the period on daynum + 1.
                    for (int i = daynum - 9; i <= daynum; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        add(list, menstrue);
                    }
                    // The same month-end cut as in the branch above: when day - daynum is mensdays
                    // or less, the period runs only to day.
                    for (int i = daynum + 1; i <= (day-daynum > mensdays? daynum + mensdays:day); i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(1);
                        list.add(menstrue);
                    }
                    // Starting from list.size() + 1 keeps indices consecutive whatever the
                    // previous loop added. The type 3 run stops before the next cycle's type 5
                    // run at daynum + cycledays - 19, and that run, type 6 at daynum + cycledays - 14,
                    // fills up to and including day.
                    for(int i = list.size()+1;i<day+1 && i<daynum+cycledays-19;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);

                    }
                    for(int i = list.size()+1;i<day+1;i++){
                        Menstrue menstrue = new Menstrue();
                        // With cycledays 28 and daynum 22 the next run starts at 31 and its type 6
                        // day would be 36, so a 31-day month ends on one type 5 day.
                        if(i == daynum + cycledays - 14){
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        }else{
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }
                        list.add(menstrue);
                    }
                } else if (daynum > 10 && daynum <= 20) {

                    // Type 6 at daynum - 14 can only occur when daynum is at least 15, because
                    // smaller values put it below index 1. Type 1 first while the previous
                    // cycle's period reaches day 1.
                    for (int i = 1; i <= daynum - cycledays + mensdays; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(1);
                        list.add(menstrue);
                    }
                    // This loop starts at 1 rather than list.size() + 1 and goes through add(), so
                    // days the previous period's tail covers keep type 1 and the rest of the run
                    // follows them.
                    for (int i = 1; i <= daynum - 10; i++) {
                        Menstrue menstrue = new Menstrue();
                        if(i == daynum - 14){
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        }else{
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }

                        add(list, menstrue);
                    }
                    // Type 3 for the ten days up to daynum; add() leaves any index the period tail
                    // already holds.
                    for (int i = daynum -9; i <= daynum; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        add(list, menstrue);
                    }
                    // With cycledays 28, daynum 15 and mensdays 5: days 1-5 are type 5 with 1 as
                    // type 6, 6-15 type 3, 16-20 type 1, 21-23 type 3, 24-31 type 5 with 29 as
                    // type 6.
                    for (int i = daynum + 1; i <= daynum+ mensdays && i <= day; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(1);
                        list.add(menstrue);
                    }
                    // Starts at daynum + mensdays + 1 directly rather than list.size() + 1; when
                    // the period was cut at the month's end this start is past day, and the loop
                    // adds nothing.
                    for(int i =daynum + mensdays + 1; i< day+1 && i<daynum+cycledays-19; i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // The next cycle's type 5 run and the type 3 days after it, as far as the
                    // month goes.
                    for(int i = list.size()+1; i< day+1 && i<daynum+cycledays-9; i++){
                        Menstrue menstrue = new Menstrue();
                        if(i == daynum + cycledays - 14){
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        }else{
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }
                        list.add(menstrue);
                    }
                    // Type 3 for the days after the next run ends at daynum + cycledays - 10; with
                    // cycledays 28 and daynum 11 the run ends at 29, leaving days 30 and 31 for
                    // this loop.
                    for(int i = list.size()+1; i< day+1; i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                } else if(daynum <= 10){

                    // The period starts on day daynum + 1. The runs up to the next period are
                    // daynum + cycledays entries, and that period, the type 3 days after it and
                    // the next type 5 run fill the month before trimming.
                    for(int i=1;i<=daynum;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // Period days run from daynum + 1 through daynum + mensdays; with daynum 3 and
                    // mensdays 5 that is days 4 to 8.
                    for(int i=daynum+1;i<daynum+mensdays+1;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(1);
                        list.add(menstrue);
                    }
                    // Type 3 until the next type 5 run at daynum + cycledays - 19; with daynum 3,
                    // mensdays 5 and cycledays 28 that is days 9 to 11.
                    for(int i = daynum+mensdays+1;i < daynum+cycledays-19; i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }

                    // j counts the run's days from 1, so j == 6 is its sixth day, the same index
                    // as daynum + cycledays - 14; with daynum 3 and cycledays 28 the run is 12 to
                    // 21 and day 17 is type 6.
                    int j =1;
                    for(int i = daynum+cycledays-19;i < daynum+cycledays-9; i++){
                        Menstrue menstrue = new Menstrue();
                        if(j ==6){
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        }else{
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }
                        ++j;
                        add(list, menstrue);
                    }
                    // Type 3 for the ten days through daynum + cycledays, the day before the next
                    // period; 22 to 31 in the same example.
                    for(int i = daynum+cycledays-9;i < daynum+cycledays+1; i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        add(list, menstrue);
                    }
                    // The next period starts exactly cycledays after the first, at daynum +
                    // cycledays + 1, which is 32 in the example, so in a 31-day month the trim
                    // removes it.
                    for(int i = daynum+cycledays+1;i < daynum+cycledays+mensdays+1; i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(1);
                        list.add(menstrue);
                    }
                    // From here the loops resume at list.size() + 1 and stop at day, filling only
                    // what a short cycle leaves; daynum + 2 * cycledays - 19 is where the run
                    // after the second period starts.
                    for(int i = list.size()+1;i<day+1 && i<daynum+cycledays+cycledays-19;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // Each pass adds one entry, so list.size() is at least day when this loop
                    // ends, which lets the subList below take exactly day entries.
                    for(int i = list.size()+1;i<day+1;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(i == daynum + cycledays + cycledays - 14 ? 6 : 5);
                        list.add(menstrue);
                    }
                    // subList returns a view backed by the full ArrayList that holds only the
                    // first day entries, indices 1 through day.
                    list =list.subList(0, day);
                }
            } else {//最近一次发生经期开始日小于月初所在日
                // The same rounding and modulo as above, with the dates in the other order so the
                // difference stays positive; a 30-day gap with cycledays 28 gives daynum 2.
                daynum = (int) (Math.round((longmonth - longlastday) / (1000.0 * 60 * 60 * 24)) % cycledays);

                // The four tests here also cover every daynum. A value of cycledays - 19 goes to
                // the third, whose type 5 run starts before day 1.
                if (daynum <= mensdays  ) {


                    // With cycledays 28, mensdays 5 and daynum 2: days 1-3 are type 2, 4-6 type 3,
                    // 7-16 type 5 with 12 as type 6, 17-26 type 3, 27-31 type 2, 32-34 type 3, and
                    // 35-44 type 5 with 40 as type 6.
                    for (int i = 1; i <= mensdays - daynum ; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(2);
                        list.add(menstrue);
                    }
                    // mensdays - daynum is how many period days remain on day 1; when daynum
                    // equals mensdays the type 2 loop above adds nothing and this one starts at 1.
                    for (int i = mensdays-daynum + 1; i < cycledays - 19 - daynum; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    int j= 1;
                    // The ten-day run starts at cycledays - 19 - daynum. It goes through add(),
                    // which leaves the remaining period days type 2 where the two meet; that
                    // happens only when cycledays is under mensdays + 20.
                    for (int i = cycledays - 19 - daynum; i < cycledays - 9 - daynum; i++) {
                        Menstrue menstrue = new Menstrue();
                        if(j == 6){
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        }else{
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }
                        ++j;
                        add(list, menstrue);
                    }
                    // 10 - daynum + cycledays - 9 equals cycledays - daynum + 1, the next period's
                    // first day, so this type 3 run is the ten days right before it.
                    for (int i = cycledays - 9 - daynum; i < 10 - daynum+cycledays -9; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        add(list, menstrue);
                    }
                    // The next period, type 2, for mensdays days from cycledays - daynum + 1.
                    for (int i = 10 - daynum +cycledays -9; i < 10 - daynum +cycledays -9 + mensdays; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(2);
                        list.add(menstrue);
                    }
                    // A gap of cycledays - mensdays - 20 type 3 days puts the following run
                    // exactly cycledays after the first; it is 3 days for cycledays 28 and
                    // mensdays 5. When the gap is zero or negative the loop adds nothing, and
                    // add() in the next run leaves any days the period holds.
                    for (int i = 10 - daynum +cycledays -9 + mensdays; i < 10 - daynum +cycledays -9+ mensdays + (cycledays - mensdays - 20); i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    j= 1;
                    for (int i = 10 - daynum +cycledays -9+ mensdays + (cycledays - mensdays - 20); i < 10 - daynum +cycledays -9+ mensdays + (cycledays - mensdays - 20) + 10; i++) {
                        Menstrue menstrue = new Menstrue();
                        if(j == 6){
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        }else{
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }
                        ++j;
                        add(list, menstrue);
                    }
                    // Type 3 after that run, where a short cycle ends it inside the month.
                    for(int i = list.size()+1;i<day+1;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // The loops above do not stop at day, and the fill loop leaves at least day
                    // entries, so this keeps exactly the month.
                    list = list.subList(0,day);
                } else if(daynum > mensdays && daynum < cycledays - 19){
                    // With cycledays 28, mensdays 5 and daynum 7: day 1 is type 3, 2-11 type 5
                    // with 7 as type 6, 12-21 type 3, 22-26 type 2, 27-29 type 3, and 30-31 type 5.
                    for (int i = 1; i < cycledays - 19 -  daynum; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    int j=1;
                    // The type 3 loop above ends at cycledays - 20 - daynum, so this run begins
                    // right at list.size() + 1 and its ten days can be appended with list.add in
                    // order.
                    for (int i = cycledays - 19 -daynum; i < cycledays - 19 -daynum + 10; i++) {
                        Menstrue menstrue = new Menstrue();
                        if(j ==6){
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        }else{
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }
                        ++j;
                        list.add(menstrue);
                    }
                    // cycledays - 10 - daynum + 11 is cycledays - daynum + 1, the next period's
                    // first day, so this type 3 run covers the ten days before it.
                    for (int i = cycledays - 19 -  daynum + 10; i < cycledays -  10 - daynum + 11; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // In this branch the type 2 run starts at cycledays - daynum + 1, which is 22 in
                    // the example above.
                    for (int i = cycledays -  10 - daynum +11; i < cycledays -  10 - daynum +11+ mensdays; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(2);
                        list.add(menstrue);
                    }
                    for (int i = cycledays -  10 - daynum +11 + mensdays; i < cycledays -  10 - daynum +11+ mensdays + (cycledays - mensdays - 20); i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    j=1;
                    for (int i = cycledays -  10 - daynum +11+ mensdays + (cycledays - mensdays - 20); i < cycledays -  10 - daynum +11+ mensdays + (cycledays - mensdays - 20) + 10; i++) {
                        Menstrue menstrue = new Menstrue();
                        if(j ==6){
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                        }else{
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                        }
                        ++j;
                        list.add(menstrue);
                    }
                    // Nothing in this branch extends the list to day, so when it is shorter, day
                    // is lowered to its size to keep the subList end in range, and the result then
                    // has fewer entries than the month has days.
                    if(list.size() < day){
                        day = list.size();
                    }
                    list = list.subList(0,day);
                }else if(daynum >= cycledays -19 && daynum<= cycledays - 10){
                    // The count cycledays - 10 - daynum is 0 to 9 here.
                    for (int i = 1; i <= cycledays - 10 -  daynum; i++) {
                        // With cycledays - 10 - daynum days of the run left, day i is run day ten
                        // minus that count plus i, which is the sixth day when the count minus i
                        // equals 4. When the count is 4 or less the sixth day came before day 1,
                        // so all these days are type 5. With a count of 6, day 2 is type 6.
                        if(cycledays - 10 -  daynum <= 4){
                            Menstrue menstrue = new Menstrue();
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                            list.add(menstrue);
                        }else if(cycledays - 10 -  daynum - i == 4){
                            Menstrue menstrue = new Menstrue();
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                            list.add(menstrue);
                        }else{
                            Menstrue menstrue = new Menstrue();
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                            list.add(menstrue);
                        }

                    }
                    // With cycledays 28, mensdays 5 and daynum 12: days 1-6 are type 5 with 2 as
                    // type 6, 7-16 type 3, 17-21 type 2, 22-24 type 3, 25-34 type 5 with 30 as
                    // type 6, and type 3 to the month's end.
                    for (int i = cycledays - 10 -  daynum + 1; i <= cycledays -  daynum; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // The next period, type 2, starts at cycledays - daynum + 1, right after the
                    // ten type 3 days above.
                    for (int i =  cycledays -  daynum + 1; i < cycledays -  daynum + 1 + mensdays; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(2);
                        list.add(menstrue);
                    }
                    for (int i =  cycledays -  daynum + 1 + mensdays; i < cycledays -  daynum + 1 + mensdays +(cycledays - mensdays -20); i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // j restarts at 1 for the run below. When cycledays is under mensdays + 20 the
                    // gap loop above is empty and the run starts inside the period, where add()
                    // leaves those days type 2.
                    int j= 1;
                    // Ten days here. The sixth one, counted by j, is type 6.
                    for (int i = cycledays -  daynum + 1 + mensdays +(cycledays - mensdays -20); i < cycledays -  daynum + 1 + mensdays +(cycledays - mensdays -20)+10; i++) {


                        if(j ==6){
                            Menstrue menstrue = new Menstrue();
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                            add(list, menstrue);
                        }else{
                            Menstrue menstrue = new Menstrue();
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                            add(list, menstrue);
                        }
                        ++j;
                    }
                    // Entries are added only when the run above ends before day, as happens with a
                    // short cycle.
                    for(int i = list.size()+1;i<day+1;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    if(list.size() < day){
                        day = list.size();
                    }
                    list = list.subList(0,day);

                }else if(daynum > cycledays -10) {
                    // With cycledays 28, mensdays 5 and daynum 25: days 1-3 are type 3, 4-8 type
                    // 2, 9-11 type 3, 12-21 type 5 with 17 as type 6, 22-31 type 3, and 32-36 type 2.
                    for (int i = 1; i < cycledays - daynum + 1; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    for (int i = cycledays - daynum + 1; i < cycledays - daynum + 1+mensdays; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(2);
                        list.add(menstrue);
                    }
                    // The gap of cycledays - mensdays - 20 days puts the run at 2 * cycledays -
                    // daynum - 19, twenty days before the period that follows at 2 * cycledays -
                    // daynum + 1; with cycledays 28 and daynum 25 that is 12, and that period
                    // starts at 32.
                    for (int i = cycledays - daynum + 1+mensdays; i < cycledays - daynum + 1+mensdays+(cycledays  - mensdays - 20); i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    int j= 1;
                    // The <= with + 9 bound gives the same ten days as < with + 10, and j == 6
                    // marks the sixth of them.
                    for (int i = cycledays - daynum + 1+mensdays+(cycledays  - mensdays - 20); i <= cycledays - daynum + 1+mensdays+(cycledays  - mensdays - 20)+9; i++) {
                        if(j == 6){
                            Menstrue menstrue = new Menstrue();
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(6);
                            add(list, menstrue);
                        }else{
                            Menstrue menstrue = new Menstrue();
                            menstrue
                                    .setDayIndex(i)
                                    .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                    .setType(5);
                            add(list, menstrue);
                        }
                        ++j;
                    }
                    // Ten type 3 days ending on 2 * cycledays - daynum, the day before the second
                    // period.
                    for (int i = cycledays - daynum + 1+mensdays+(cycledays  - mensdays - 20)+10; i < cycledays - daynum + 1+mensdays+(cycledays  - mensdays - 20)+20; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        add(list, menstrue);
                    }
                    // The second period starts at 2 * cycledays - daynum + 1; since daynum is at
                    // most cycledays - 1, that is at least cycledays + 2, so it can fall past day.
                    for (int i = cycledays - daynum + 1+mensdays+(cycledays  - mensdays - 20)+20; i < cycledays - daynum + 1+mensdays+(cycledays  - mensdays - 20)+20+mensdays; i++) {
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(2);
                        list.add(menstrue);
                    }
                    // The long bound sums to 3 * cycledays - daynum - 19, where the third run
                    // starts; it is 40 for cycledays 28 and daynum 25. This loop and the next
                    // resume at list.size() + 1 and stop at day.
                    for(int i = list.size()+1;i<day+1 && i<cycledays - daynum + 1+mensdays+(cycledays  - mensdays - 20)+20+mensdays+(cycledays  - mensdays - 20);i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(3);
                        list.add(menstrue);
                    }
                    // A third fertile run, whose sixth day is type 6, when a short cycle brings it
                    // into the month.
                    for(int i = list.size()+1;i<day+1;i++){
                        Menstrue menstrue = new Menstrue();
                        menstrue
                                .setDayIndex(i)
                                .setDayOfWeek((startCal.get(Calendar.DAY_OF_WEEK) + i - 1) % 7)
                                .setType(i == 3 * cycledays - daynum - 14 ? 6 : 5);
                        list.add(menstrue);
                    }
                    if(list.size() < day){
                        day = list.size();
                    }
                    // Keeps the first day entries, since the loops before the fill loops do not
                    // stop at day.
                    list = list.subList(0,day);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Every parse runs before the first entry is added, so on failure the list is still
            // empty; setting it to null makes the caller see null rather than an empty month.
            list = null;
        }
        return list;
    }

    // One entry a day: where a run starts inside the days already listed (a fertile run inside the
    // period before it, when cycledays is under mensdays + 20), those days keep their mark.
    private static void add(List<Menstrue> list, Menstrue menstrue) {
        // Relies on the entry for day k sitting at position k - 1: an index at or below
        // list.size() is already taken, and the new entry is dropped. dayIndex is read as a field
        // directly.
        if (menstrue.dayIndex > list.size()) {
            list.add(menstrue);
        }
    }
}
