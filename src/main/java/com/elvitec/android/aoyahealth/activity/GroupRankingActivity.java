/*
 * Shows a group's rankings in two tabs: a health-score list, and a step-count list fetched per
 * day, week or month with prev, next and today buttons. The launching intent picks the starting
 * tab and period. Each period request posts the group id, the login user id and a date string. Its
 * success callback writes the period the server actually returned into shared fields (selected and
 * loaded dates, calendars, year and month), and it replaces the list adapter. The first successful
 * response in each mode also fixes the latest period the next button may reach, and per-mode idle
 * flags, set by responses and cleared by navigation clicks, keep date steps in step with replies.
 */
package com.elvitec.android.aoyahealth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.GroupRankingAdapter;
import com.elvitec.android.aoyahealth.adapter.HealthRankingAdapter;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.GroupHealthRankingEntity;
import com.elvitec.android.aoyahealth.entity.GroupHealthRankingListEntity;
import com.elvitec.android.aoyahealth.entity.GroupRunRankingEntity;
import com.elvitec.android.aoyahealth.entity.GroupRunRankingListEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class GroupRankingActivity extends BaseActivity {

    private ListView healthListView;
    /**
     * This layout and dateLayout are visible only while the exercise tab is selected; the health
     * tab hides both because its ranking has no period.
     */
    private LinearLayout runningDateLayout;
    private LinearLayout dateLayout;

    private String groupId;
    /**
     * Each list holds only the entries of the last successful response of its kind and is
     * replaced, not merged, on every reload.
     */
    private List<GroupHealthRankingListEntity> healthRankingList;
    private List<GroupRunRankingListEntity> runRankingList;
    private ListView runListView;
    private TextView healthTab;
    private TextView exerciseTab;
    private KYunHealthApplication app;
    private TextView selfRankText;
    private RelativeLayout dayTab;
    private RelativeLayout weekTab;
    private RelativeLayout monthTab;
    private TextView dayText;
    private TextView weekText;
    private TextView monthText;
    private View dayLine;
    private View weekLine;
    private View monthLine;

    /**
     * Day and week positions as midnight dates. The selected value is the one the buttons step
     * from. The loaded value is the last period a 200 response confirmed and is the rollback
     * target on error. The max value is the newest period next may reach, fixed on the first
     * successful load of that mode.
     */
    private Date selectedDay;
    private Date maxDay;
    private Date loadedDay;
    private Date selectedWeekStart;
    private Date loadedWeekStart;
    private Date maxWeekStart;

    /**
     * Each flag is cleared after the first response of its mode whose date parses. While the flag
     * is true, that response also sets the mode's upper bound, and the month error handler skips
     * its rollback because no month has been loaded yet.
     */
    private boolean dayFirstLoad = true;
    private boolean weekFirstLoad = true;
    private boolean monthFirstLoad = true;

    /**
     * Each flag is true only after that mode's last request returned code 200 or after a failed
     * request was rolled back to the last loaded period, and it is cleared
     * just before a prev, next or today request. While it is false those three buttons do nothing,
     * so a second click cannot step the date again before the first response arrives. Tab clicks
     * neither check nor clear it.
     */
    private boolean dayIdle = false;
    private boolean weekIdle = false;
    private boolean monthIdle = false;
    /**
     * 上一页
     **/
    private TextView prevButton;
    /**
     * 下一页
     **/
    private TextView nextButton;
    /**
     * 今天
     **/
    private TextView todayButton;
    /**
     * 日期
     **/
    private TextView dateText;
    /**
     * Holds the positionDate extra, which is sent unchanged as the first request's date for
     * positions 1 to 3; when it is empty, the server chooses the period.
     */
    private String initialDate = "";
    /**
     * Holds the position extra: 0 is day with no date, 1 day, 2 week, 3 month, 4 health. Position
     * 0 together with an empty initialDate also makes each mode's first returned period its upper
     * bound.
     */
    private int initialPosition = 0;

    private String tabMode = "";//"isDay" "isWeek" "isMonth"
    /**
     * Holds the last day string sent by a nav button or returned by the server. It is empty after
     * the exercise tab is opened until the first day response arrives, and while it is empty the
     * day back button does nothing.
     */
    private String dayText2 = "";
    /**
     * The shared yyyy-MM-dd pattern for request dates, labels and parsing; formatting a Date and
     * parsing it back is how the code drops the time of day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the start date string of the shown week as returned by the server. While it is empty,
     * the week back button does nothing and getWeekEndDate returns an empty string.
     */
    private String weekStartText = "";

    private String yearText = "";
    private String monthText2 = "";
    /**
     * year and month hold the month being shown or requested, with month from 1 to 12. maxYear and
     * maxMonth bound the next button, and loadedYear and loadedMonth are what the month error
     * handler restores.
     */
    private int year;
    private int month;
    private int maxYear;
    private int maxMonth;
    private int loadedYear;
    private int loadedMonth;

    Calendar calendar = Calendar.getInstance();
    /**
     * dayCalendar and weekCalendar are the stepping cursors moved by prev and next, and each
     * successful response resets them to the server's date; monthCalendar is only zeroed in
     * onClick.
     */
    Calendar dayCalendar = Calendar.getInstance();
    Calendar weekCalendar = Calendar.getInstance();
    Calendar monthCalendar = Calendar.getInstance();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_ranking;
    }

    @Override
    protected void setBackListener() {
        findViewById(R.id.group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        healthTab = (TextView) findViewById(R.id.group_health_ranking);
        healthTab.setOnClickListener(this);
        exerciseTab = (TextView) findViewById(R.id.group_exercise_ranking);
        exerciseTab.setOnClickListener(this);

        selfRankText = (TextView) findViewById(R.id.group_ranking_self);
        healthListView = (ListView) findViewById(R.id.group_ranking_listview);

        dateLayout = (LinearLayout) findViewById(R.id.ranking_date);

        runListView = (ListView) findViewById(R.id.group_run_ranking_listview);

        dayTab = (RelativeLayout) findViewById(R.id.group_ranking_day);
        dayTab.setOnClickListener(this);
        dayText = (TextView) findViewById(R.id.day_text);
        dayLine = findViewById(R.id.day_line);
        weekTab = (RelativeLayout) findViewById(R.id.group_ranking_week);
        weekTab.setOnClickListener(this);
        weekText = (TextView) findViewById(R.id.week_text);
        weekLine = findViewById(R.id.week_line);
        monthTab = (RelativeLayout) findViewById(R.id.group_ranking_month);
        monthTab.setOnClickListener(this);
        monthText = (TextView) findViewById(R.id.month_text);
        monthLine = findViewById(R.id.month_line);

        runningDateLayout = (LinearLayout) findViewById(R.id.ranking_running_date);
        prevButton = (TextView) findViewById(R.id.btn_back);
        dateText = (TextView) findViewById(R.id.date);
        nextButton = (TextView) findViewById(R.id.btn_next);
        todayButton = (TextView) findViewById(R.id.go_today);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);

    }

    @Override
    protected void initDefaults() {

    }

    @Override
    protected void loadInitialState() {
        Bundle bundle = getIntent().getExtras();
        groupId = bundle.getString("groupId");
        initialDate = bundle.getString("positionDate", "");
        initialPosition = bundle.getInt("position", 0);
        app = KYunHealthApplication.getInstance();
        LogUtils.d("wkk", "position:" + initialPosition + "  positionDate:" + initialDate);

        if (initialPosition == 4) {
            healthTab.setSelected(true);
            exerciseTab.setSelected(false);
            dateLayout.setVisibility(View.GONE);
            runningDateLayout.setVisibility(View.GONE);
            healthListView.setVisibility(View.VISIBLE);
            runListView.setVisibility(View.GONE);
            loadHealthRanking(groupId, app);
        } else {
            exerciseTab.setSelected(true);
            dateLayout.setVisibility(View.VISIBLE);
            runningDateLayout.setVisibility(View.VISIBLE);
            // Keeping the day string empty leaves the day back button disabled until the first day
            // response supplies a date.
            dayText2 = "";//需要传空日期
            switch (initialPosition) {
                case 0:
                    tabMode = "isDay";
                    dayText.setTextColor(getResources().getColor(R.color.group_bg_color));
                    dayLine.setBackgroundColor(getResources().getColor(R.color.group_bg_color));
                    weekText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                    weekLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                    monthText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                    monthLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                    loadDayRanking("");
                    break;
                case 1:
                    tabMode = "isDay";
                    dayText.setTextColor(getResources().getColor(R.color.group_bg_color));
                    dayLine.setBackgroundColor(getResources().getColor(R.color.group_bg_color));
                    weekText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                    weekLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                    monthText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                    monthLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                    loadDayRanking(initialDate);
                    break;
                case 2:
                    tabMode = "isWeek";
                    weekText.setTextColor(getResources().getColor(R.color.group_bg_color));
                    weekLine.setBackgroundColor(getResources().getColor(R.color.group_bg_color));
                    dayText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                    dayLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                    monthText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                    monthLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                    loadWeekRanking(initialDate);
                    break;
                case 3:
                    tabMode = "isMonth";
                    monthText.setTextColor(getResources().getColor(R.color.group_bg_color));
                    monthLine.setBackgroundColor(getResources().getColor(R.color.group_bg_color));
                    weekText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                    weekLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                    dayText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                    dayLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                    loadMonthRanking(initialDate);
                    break;
            }
        }
    }

    /**
     * Gives one period tab (1 day, 2 week, 3 month) the accent color on its text and underline and
     * greys the other two; any other value changes nothing. It only changes appearance, so callers
     * set tabMode and send the request themselves.
     */
    private void updateTabHighlight(int i) {
        switch (i) {
            case 1:
                dayText.setTextColor(getResources().getColor(R.color.group_bg_color));
                dayLine.setBackgroundColor(getResources().getColor(R.color.group_bg_color));
                weekText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                weekLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                monthText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                monthLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                break;
            case 2:
                weekText.setTextColor(getResources().getColor(R.color.group_bg_color));
                weekLine.setBackgroundColor(getResources().getColor(R.color.group_bg_color));
                dayText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                dayLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                monthText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                monthLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                break;
            case 3:
                monthText.setTextColor(getResources().getColor(R.color.group_bg_color));
                monthLine.setBackgroundColor(getResources().getColor(R.color.group_bg_color));
                weekText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                weekLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                dayText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
                dayLine.setBackgroundColor(getResources().getColor(R.color.default_white));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dayCalendar.set(Calendar.MINUTE, 0);
        dayCalendar.set(Calendar.SECOND, 0);
        dayCalendar.set(Calendar.MILLISECOND, 0);
        weekCalendar.set(Calendar.HOUR_OF_DAY, 0);
        weekCalendar.set(Calendar.MINUTE, 0);
        weekCalendar.set(Calendar.SECOND, 0);
        weekCalendar.set(Calendar.MILLISECOND, 0);
        if (selectedWeekStart != null) {
            weekCalendar.setTime(selectedWeekStart);
        }
        monthCalendar.set(Calendar.HOUR_OF_DAY, 0);
        monthCalendar.set(Calendar.MINUTE, 0);
        monthCalendar.set(Calendar.SECOND, 0);
        monthCalendar.set(Calendar.MILLISECOND, 0);
        switch (view.getId()) {
            // Opening the exercise tab always restarts at the day view with an empty date,
            // whatever period was shown before.
            case R.id.group_exercise_ranking:
                exerciseTab.setSelected(true);
                healthTab.setSelected(false);
                dateLayout.setVisibility(View.VISIBLE);
                runningDateLayout.setVisibility(View.VISIBLE);
                runListView.setVisibility(View.VISIBLE);
                healthListView.setVisibility(View.GONE);
                dayText2 = "";//需要传空日期
                updateTabHighlight(1);
                loadDayRanking("");
                tabMode = "isDay";
                break;
            // tabMode and the idle flags are left unchanged here; going back through the exercise
            // tab resets them to the day view anyway.
            case R.id.group_health_ranking:
                healthTab.setSelected(true);
                exerciseTab.setSelected(false);
                dateLayout.setVisibility(View.GONE);
                runningDateLayout.setVisibility(View.GONE);
                healthListView.setVisibility(View.VISIBLE);
                runListView.setVisibility(View.GONE);
                loadHealthRanking(groupId, app);
                break;
            // Period tabs always request the server's default period with an empty date, not the
            // previously selected one, and they neither check nor clear the idle flags.
            case R.id.group_ranking_day:
                tabMode = "isDay";
                updateTabHighlight(1);
                loadDayRanking("");
                break;
            case R.id.group_ranking_week:
                tabMode = "isWeek";
                updateTabHighlight(2);
                loadWeekRanking("");
                break;
            case R.id.group_ranking_month:
                tabMode = "isMonth";
                updateTabHighlight(3);
                loadMonthRanking("");
                break;
            case R.id.btn_back: {
                if ("isDay".equals(tabMode)) {
                    // Needs a day string from an earlier response and an idle day mode; there is
                    // no lower bound. Example: from a loaded day D the calendar moves to D minus
                    // one day, that day is formatted and sent, and dayIdle stays false until the
                    // reply.
                    if (!TextUtils.isEmpty(dayText2) && dayIdle) {
                        dayIdle = false;
                        dayCalendar.add(Calendar.DATE, -1);
                        selectedDay = dayCalendar.getTime();
                        dayText2 = dateFormat.format(selectedDay);
                        loadDayRanking(dayText2);
                    }
                } else if ("isWeek".equals(tabMode)) {
                    // Moves the week start 7 days earlier from weekCalendar, which onClick has
                    // just anchored on selectedWeekStart.
                    if (!TextUtils.isEmpty(weekStartText) && weekIdle) {
                        weekIdle = false;
                        weekCalendar.add(Calendar.DATE, -7);
                        selectedWeekStart = weekCalendar.getTime();
                        weekStartText = dateFormat.format(selectedWeekStart);
                        loadWeekRanking(weekStartText);
                    }
                } else if ("isMonth".equals(tabMode)) {
                    // Month back has no empty-string check because year and month are ints; it
                    // relies on monthIdle, which stays false until the first month response.
                    if (monthIdle) {
                        monthIdle = false;
                        // January steps back to December of the previous year, so month 1 of year
                        // Y becomes month 12 of Y-1.
                        if (month == 1) {
                            month = 12;
                            year--;
                        } else {
                            month--;
                        }
                        yearText = String.valueOf(year);
                        monthText2 = String.valueOf(month);
                        // Pads single-digit months, so for March the request date ends in -03.
                        if (monthText2.length() == 1) {
                            monthText2 = "0" + monthText2;
                        }
                        String positionDate = yearText + "-" + monthText2;
                        loadMonthRanking(positionDate);
                    }
                }
            }
            break;
            case R.id.btn_next: {
                if ("isDay".equals(tabMode)) {
                    // The step is applied first and undone if it passes maxDay; in that case
                    // dayIdle stays true because nothing was sent. Example: when the loaded day
                    // equals maxDay, adding one day gives the next midnight, which is after
                    // maxDay, so the calendar steps back and a toast is shown.
                    if (dayIdle) {
                        dayCalendar.add(Calendar.DATE, 1);
                        if (dayCalendar.getTime().after(maxDay)) {
                            dayCalendar.add(Calendar.DATE, -1);
                            ToastUtils.show(GroupRankingActivity.this, "明天还没有数据");
                        } else {
                            dayIdle = false;
                            selectedDay = dayCalendar.getTime();
                            dayText2 = dateFormat.format(selectedDay);
                            loadDayRanking(dayText2);
                        }
                    }

                } else if ("isWeek".equals(tabMode)) {
                    if (weekIdle) {
                        // Uses the same apply-and-undo check as the day case, against
                        // maxWeekStart. Both values are midnight week starts, and forward steps
                        // move in multiples of 7 days, so the bound week is the last one
                        // reachable.
                        weekCalendar.add(Calendar.DATE, 7);
                        if (weekCalendar.getTime().after(maxWeekStart)) {
                            weekCalendar.add(Calendar.DATE, -7);
                            ToastUtils.show(GroupRankingActivity.this, "下周还没有数据");
                        } else {
                            weekIdle = false;
                            selectedWeekStart = weekCalendar.getTime();
                            weekStartText = dateFormat.format(selectedWeekStart);
                            loadWeekRanking(weekStartText);
                        }
                    }
                } else if ("isMonth".equals(tabMode)) {
                    if (monthIdle) {
                        // Month 12 of year Y rolls to month 1 of Y+1 before the bound check.
                        // Example: with maxYear Y and maxMonth 12, that step gives year Y+1, which
                        // exceeds maxYear, so year and month are set to the bound and a toast is
                        // shown without a request.
                        if (month == 12) {
                            month = 1;
                            year++;
                        } else {
                            month++;
                        }
                        if (year > maxYear || (year == maxYear && month > maxMonth)) {
                            year = maxYear;
                            month = maxMonth;
                            ToastUtils.show(this, "下月还没有数据");
                        } else {
                            monthIdle = false;
                            yearText = String.valueOf(year);
                            monthText2 = String.valueOf(month);
                            if (monthText2.length() == 1) {
                                monthText2 = "0" + monthText2;
                            }
                            String positionDate2 = yearText + "-" + monthText2;
                            loadMonthRanking(positionDate2);
                        }
                    }
                }
            }
            break;
            case R.id.go_today: {
                // In day mode, today sends the device's current date rather than maxDay and skips
                // the bound check used by next.
                if ("isDay".equals(tabMode)) {
                    if (dayIdle) {
                        dayIdle = false;
                        selectedDay = new Date();
                        dayText2 = dateFormat.format(selectedDay);
                        loadDayRanking(dayText2);
                    }
                } else if ("isWeek".equals(tabMode)) {
                    // In week mode, today jumps to maxWeekStart, the bound fixed by the first week
                    // response.
                    if (weekIdle) {
                        weekIdle = false;
                        selectedWeekStart = maxWeekStart;
                        weekStartText = dateFormat.format(selectedWeekStart);
                        loadWeekRanking(weekStartText);
                    }
                } else if ("isMonth".equals(tabMode)) {
                    // In month mode, today jumps to maxYear and maxMonth, the bound fixed by the
                    // first month response.
                    if (monthIdle) {
                        monthIdle = false;
                        year = maxYear;
                        month = maxMonth;
                        yearText = String.valueOf(year);
                        monthText2 = String.valueOf(month);
                        if (monthText2.length() == 1) {
                            monthText2 = "0" + monthText2;
                        }
                        String monthText3 = yearText + "-" + monthText2;
                        loadMonthRanking(monthText3);
                    }
                } else {
                    // This branch runs when tabMode is still empty, which it is after a launch in
                    // position 4 until a period tab or the exercise tab is clicked.
                    LogUtils.d("wkk", "错误的" + tabMode);
                }
            }
            break;
        }
    }

    /**
     * Posts the month ranking request, with date in yyyy-MM form or empty for the server's default
     * month. Without a network it shows a toast and sends nothing, so neither callback runs.
     */
    private void loadMonthRanking(String date) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/group/rank/sport/month/" + groupId)
                    .addParams("userId", app.getLoginUserId())
                    .addParams("date", date)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    ToastUtils.show(GroupRankingActivity.this, R.string.default_toast_net_request_failed);
                    // Rolls back only a nav step after the first load, since only prev, next and
                    // today clear monthIdle. Restoring loadedYear and loadedMonth and setting the
                    // flag again makes the next step start from the month still on screen.
                    if (!monthIdle && !monthFirstLoad) {
                        year = loadedYear;
                        month = loadedMonth;
                        monthIdle = true;
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity<GroupRunRankingEntity> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<GroupRunRankingEntity>>() {
                    }.getType());
                    // Any code other than "200" shows the server's description and leaves
                    // monthIdle and the shown month unchanged.
                    if ("200".equals(entity.getCode())) {
                        monthIdle = true;
                        GroupRunRankingEntity detail = entity.getDetail();
                        // Zero steps shows the no-rank text instead of the server's rank; the week
                        // and day handlers do the same.
                        if (detail.getRunSteps() == 0) {
                            selfRankText.setText("您走了" + 0 + "步，暂无排名！");
                        } else {
                            selfRankText.setText("您走了" + detail.getRunSteps() + "步，名次为：第" + detail.getRank() + "名！");
                        }
                        // The server's date, expected in yyyy-MM form, replaces year and month, so
                        // the shown month is the one the server answered, not the one asked for. A
                        // date without a month part throws inside the try, which skips the rest of
                        // that block, including the bound and first-load updates.
                        String date = detail.getDate();
                        String[] split = date.split("-");
                        try {
                            yearText = split[0];
                            monthText2 = split[1];
                            year = Integer.parseInt(split[0]);
                            month = Integer.parseInt(split[1]);
                            loadedYear = year;
                            loadedMonth = month;
                            // On the first month load the upper bound is the returned month when
                            // the screen opened in position 0 without a date. Otherwise it is the
                            // device's current year and month, read from the formatted current
                            // date.
                            if (monthFirstLoad) {
                                if (TextUtils.isEmpty(initialDate) && initialPosition == 0) {
                                    maxYear = Integer.parseInt(split[0]);
                                    maxMonth = Integer.parseInt(split[1]);
                                } else {
                                    maxYear = Integer.parseInt(dateFormat.format(new Date()).split("-")[0]);
                                    maxMonth = Integer.parseInt(dateFormat.format(new Date()).split("-")[1]);
                                }
                            }
                            monthFirstLoad = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Pads one-character parts, so month 3 is shown as 03 in the label.
                        if (yearText.length() <= 1) {
                            yearText = "0" + yearText;
                        }
                        if (monthText2.length() <= 1) {
                            monthText2 = "0" + monthText2;
                        }
                        dateText.setText(yearText + "年" + "-" + monthText2 + "月");
                        runRankingList = detail.getList();
                        // The last adapter argument is "3" here, "2" for week and "1" for day.
                        runListView.setAdapter(new GroupRankingAdapter(GroupRankingActivity.this, runRankingList, app.getLoginUserId(), detail.getDate(), "3"));
                    } else {
                        ToastUtils.show(GroupRankingActivity.this, entity.getDescription());
                    }
                }
            });
        } else {
            ToastUtils.show(this, R.string.connect_failuer_toast);
        }
    }

    /**
     * Follows the same flow as the month request, keyed by startDate in yyyy-MM-dd form, or empty
     * for the server's default week.
     */
    private void loadWeekRanking(String startDate) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/group/rank/sport/week/" + groupId)
                    .addParams("userId", app.getLoginUserId())
                    .addParams("startDate", startDate)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    ToastUtils.show(GroupRankingActivity.this, R.string.default_toast_net_request_failed);
                    // Rolls back to the last loaded week only while a nav request is pending and a
                    // week has already loaded. weekCalendar needs no reset here because onClick
                    // re-anchors it on selectedWeekStart before every step.
                    if (!weekIdle && loadedWeekStart != null) {
                        selectedWeekStart = loadedWeekStart;
                        weekStartText = dateFormat.format(loadedWeekStart);
                        weekIdle = true;
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity<GroupRunRankingEntity> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<GroupRunRankingEntity>>() {
                    }.getType());
                    if ("200".equals(entity.getCode())) {
                        weekIdle = true;
                        GroupRunRankingEntity detail = entity.getDetail();
                        if (detail.getRunSteps() == 0) {
                            selfRankText.setText("您走了" + 0 + "步，暂无排名！");
                        } else {
                            selfRankText.setText("您走了" + detail.getRunSteps() + "步，名次为：第" + detail.getRank() + "名！");
                        }
                        // The server's start date drives all week state: it is parsed to midnight,
                        // re-anchors weekCalendar and becomes the rollback point.
                        weekStartText = detail.getStartDate();
                        try {
                            selectedWeekStart = dateFormat.parse(weekStartText);
                            weekCalendar.setTime(selectedWeekStart);
                            loadedWeekStart = selectedWeekStart;
                            if (weekFirstLoad) {
                                if (TextUtils.isEmpty(initialDate) && initialPosition == 0) {
                                    maxWeekStart = dateFormat.parse(weekStartText);
                                } else {
                                    // Otherwise the bound is the Monday of the current week as
                                    // Calendar defines it for the default locale, formatted and
                                    // parsed back to drop the time of day.
                                    Calendar newCalendar = Calendar.getInstance();
                                    newCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                    maxWeekStart = dateFormat.parse(dateFormat.format(newCalendar.getTime()));
                                }
                            }
                            // The label reads start~end, where end is six days after
                            // selectedWeekStart.
                            dateText.setText(weekStartText + "~" + getWeekEndDate());
                            weekFirstLoad = false;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        runRankingList = detail.getList();
                        runListView.setAdapter(new GroupRankingAdapter(GroupRankingActivity.this, runRankingList, app.getLoginUserId(), detail.getStartDate(), "2"));
                    } else {
                        ToastUtils.show(GroupRankingActivity.this, entity.getDescription());
                    }
                }
            });
        } else {
            ToastUtils.show(this, R.string.connect_failuer_toast);
        }
    }

    /**
     * Day variant of the same flow: date is in yyyy-MM-dd form or empty, and the response's date
     * becomes selectedDay, dayCalendar and loadedDay.
     */
    private void loadDayRanking(String date) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/group/rank/sport/day/" + groupId)
                    .addParams("userId", app.getLoginUserId())
                    .addParams("date", date)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    ToastUtils.show(GroupRankingActivity.this, R.string.default_toast_net_request_failed);
                    // Unlike the week handler, this also resets dayCalendar, because onClick
                    // zeroes its time but never re-anchors it on selectedDay.
                    if (!dayIdle && loadedDay != null) {
                        selectedDay = loadedDay;
                        dayText2 = dateFormat.format(loadedDay);
                        dayCalendar.setTime(loadedDay);
                        dayIdle = true;
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity<GroupRunRankingEntity> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<GroupRunRankingEntity>>() {
                    }.getType());
                    if ("200".equals(entity.getCode())) {
                        dayIdle = true;
                        GroupRunRankingEntity detail = entity.getDetail();
                        if (detail.getRunSteps() == 0) {
                            selfRankText.setText("您走了" + 0 + "步，暂无排名！");
                        } else {
                            selfRankText.setText("您走了" + detail.getRunSteps() + "步，名次为：第" + detail.getRank() + "名！");
                        }
                        // The label shows the server's date string as received; parsing it gives
                        // the midnight Date used for stepping and bounds.
                        dayText2 = detail.getDate();
                        dateText.setText(dayText2);
                        try {
                            selectedDay = dateFormat.parse(dayText2);
                            dayCalendar.setTime(selectedDay);
                            loadedDay = selectedDay;
                            if (dayFirstLoad) {
                                // The first day load sets the bound: the returned day when the
                                // screen opened in position 0 without a date, otherwise today at
                                // midnight.
                                if (TextUtils.isEmpty(initialDate) && initialPosition == 0) {
                                    maxDay = dateFormat.parse(dayText2);
                                } else {
                                    maxDay = dateFormat.parse(dateFormat.format(new Date()));
                                }
                            }
                            dayFirstLoad = false;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        runRankingList = detail.getList();
                        runListView.setAdapter(new GroupRankingAdapter(GroupRankingActivity.this, runRankingList, app.getLoginUserId(), detail.getDate(), "1"));
                    } else {
                        ToastUtils.show(GroupRankingActivity.this, entity.getDescription());
                    }
                }
            });
        } else {
            ToastUtils.show(this, R.string.connect_failuer_toast);
        }
    }

    /**
     * Returns the date six days after selectedWeekStart; for example, a start on a Monday gives
     * the following Sunday. It returns an empty string while no week start string is set, and it
     * relies on the week response setting weekStartText and selectedWeekStart together.
     */
    private String getWeekEndDate() {
        String endDate = "";
        if (!TextUtils.isEmpty(weekStartText)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedWeekStart);
            calendar.add(Calendar.DATE, 6);
            endDate = dateFormat.format(calendar.getTime());
        }
        return endDate;
    }

    /**
     * Fetches the group's health-score ranking with no date and no network check. A failure shows
     * a toast, and any code other than "200" leaves the screen as it was. The parameters shadow
     * the fields of the same names, and every caller passes those fields.
     */
    private void loadHealthRanking(String groupId, final KYunHealthApplication app) {
        HttpUtils.post("/group/rank/health/" + groupId)
                .addParams("userId", app.getLoginUserId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                ToastUtils.show(GroupRankingActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<GroupHealthRankingEntity> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<GroupHealthRankingEntity>>() {
                }.getType());
                if ("200".equals(entity.getCode())) {
                    GroupHealthRankingEntity detail = entity.getDetail();
                    // A score of 0 is shown as having no rank, whatever rank the server sent.
                    if (detail.getScore() == 0) {
                        selfRankText.setText("您得了" + 0 + "分，暂无排名！");
                    } else {
                        selfRankText.setText("您得了" + detail.getScore() + "分，名次为：第" + detail.getRank() + "名！");
                    }
                    healthRankingList = detail.getList();
                    healthListView.setAdapter(new HealthRankingAdapter(GroupRankingActivity.this, healthRankingList, app.getLoginUserId()));
                }
            }
        });
    }
}
