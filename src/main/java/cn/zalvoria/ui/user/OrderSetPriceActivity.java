/*
 * Lets an expert set morning, afternoon and night prices for chosen weekdays of the week around a
 * date passed in through the intent. On create it reads the cached expert, requests that date's
 * saved prices to prefill the three price fields, and tags seven weekday checkboxes with the
 * week's dates. On save, each checked weekday is expanded by getTime into every date of its own
 * month that falls on the same weekday. Those dates, the non-blank prices and a status taken from
 * two more checkboxes are posted, and the screen closes when the server reports success.
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.OrderDate;
import cn.zalvoria.net.RespData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.popup.SuggestPopupWindow;
import cn.zalvoria.ui.req.PublicReq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OrderSetPriceActivity
 * 类描述： 设置价格
 */

public class OrderSetPriceActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Fixed-width yyyy-MM-dd layout; getTime slices the checkbox tags by character position, so it
     * depends on this exact pattern.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private SuggestPopupWindow suggestPopupWindow;
    private CheckBox chk_1;
    private CheckBox chk_2;
    private CheckBox chk_3;
    private CheckBox chk_4;
    private CheckBox chk_5;
    private CheckBox chk_6;
    private CheckBox chk_7;
    /**
     * chk_10 and chk_20 are not tied to dates; saveOrderDate only reads them to choose the status
     * value.
     */
    private CheckBox chk_10;
    private CheckBox chk_20;

    private EditText et_am_price;
    private EditText et_pm_price;
    private EditText et_night_price;
    /**
     * Set once in onCreate from the intent; both the week shown and the first price lookup are
     * based on it.
     */
    private Date selectedDate = null;
    /**
     * Taken from the cache; when it is null neither request is sent, so nothing loads and saving
     * does nothing.
     */
    private Expert expert = null;

    /**
     * The date travels as a Serializable extra under SET_DATE, the key onCreate reads back.
     */
    public static Intent newIntent(Date date) {
        Intent intent = new Intent(GlobalContext.getInstance(), OrderSetPriceActivity.class);
        intent.putExtra("SET_DATE", date);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_order_set_price);
        expert = WCache.getCacheExpert();

        // Precondition: the activity must be started with the SET_DATE extra, as newIntent does;
        // without it selectedDate is null and formatting it on the next line fails.
        selectedDate = (Date) getIntent().getExtras().get("SET_DATE");
        // The reply fills the price fields, which are only bound in initView below, so the
        // response must be handled after initView has run.
        getOrderDate(formatter.format(selectedDate));

        initView();
        initPopup();
    }

    /**
     * 取本周
     */
    public static List<Date> dateToWeek(Date date) {
        // Date.getDay counts Sunday as 0, so Sunday is remapped to 7; b is then the weekday with
        // Monday as 1.
        int b = date.getDay() == 0 ? 7 : date.getDay();
        List<Date> listDate = new ArrayList<Date>();
        // Steps back b days; adding 1 to 7 days below then gives Monday through Sunday. For a
        // Wednesday, b is 3, so the list starts two days earlier, on Monday; for a Sunday, b is 7,
        // so it starts six days earlier.
        Long fTime = date.getTime() - b * 24 * 3600000;
        for (int a = 1; a <= 7; a++) {
            Date fDate = new Date();
            fDate.setTime(fTime + (a * 24 * 3600000));
            listDate.add(a - 1, fDate);
        }
        return listDate;
    }

    private void initView() {
        // Index 0 is Monday and index 6 is Sunday, so chk_1 to chk_7 map to Monday through Sunday.
        List<Date> dates = dateToWeek(selectedDate);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.ig_suggest).setOnClickListener(this);

        chk_1 = (CheckBox) findViewById(R.id.chk_1);
        // The tag stores the formatted date string that getDateArr later passes to getTime.
        chk_1.setTag(formatter.format(dates.get(0)));
        chk_2 = (CheckBox) findViewById(R.id.chk_2);
        chk_2.setTag(formatter.format(dates.get(1)));
        chk_3 = (CheckBox) findViewById(R.id.chk_3);
        chk_3.setTag(formatter.format(dates.get(2)));
        chk_4 = (CheckBox) findViewById(R.id.chk_4);
        chk_4.setTag(formatter.format(dates.get(3)));
        chk_5 = (CheckBox) findViewById(R.id.chk_5);
        chk_5.setTag(formatter.format(dates.get(4)));
        chk_6 = (CheckBox) findViewById(R.id.chk_6);
        chk_6.setTag(formatter.format(dates.get(5)));
        chk_7 = (CheckBox) findViewById(R.id.chk_7);
        chk_7.setTag(formatter.format(dates.get(6)));

        chk_10 = (CheckBox) findViewById(R.id.chk_10);
        chk_20 = (CheckBox) findViewById(R.id.chk_20);

        et_am_price = (EditText) findViewById(R.id.et_am_price);
        et_pm_price = (EditText) findViewById(R.id.et_pm_price);
        et_night_price = (EditText) findViewById(R.id.et_night_price);
    }

    private void initPopup() {
        suggestPopupWindow = new SuggestPopupWindow(this);
    }

    /**
     * 校验输入内容
     */
    private boolean checkInput() {
        // Passes only when at least one weekday is checked and at least one of the three price
        // fields is not blank; each failure shows its own error toast.
        boolean result = false;
        List<String> arr = getDateArr();
        if (arr.isEmpty()) {
            ToastUtil.showError(R.string.user_order_date_tip);
        } else {
            String am_price = et_am_price.getText().toString();
            String pm_price = et_pm_price.getText().toString();
            String night_price = et_night_price.getText().toString();

            if (StringUtils.isBlank(am_price) && StringUtils.isBlank(pm_price) && StringUtils.isBlank(night_price)) {
                ToastUtil.showError("至少输入一个时段的价格");
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Goes through the boxes from Monday to Sunday and appends every expanded date of each checked
     * one. The list is empty when none is checked, and boxes in a week that spans two months each
     * expand within their own month.
     */
    private List<String> getDateArr() {
        List<String> arr = new ArrayList<String>();

        if (chk_1.isChecked()) {
            arr.addAll(getTime(chk_1.getTag().toString()));
        }
        if (chk_2.isChecked()) {
            arr.addAll(getTime(chk_2.getTag().toString()));
        }
        if (chk_3.isChecked()) {
            arr.addAll(getTime(chk_3.getTag().toString()));
        }
        if (chk_4.isChecked()) {
            arr.addAll(getTime(chk_4.getTag().toString()));
        }
        if (chk_5.isChecked()) {
            arr.addAll(getTime(chk_5.getTag().toString()));
        }
        if (chk_6.isChecked()) {
            arr.addAll(getTime(chk_6.getTag().toString()));
        }
        if (chk_7.isChecked()) {
            arr.addAll(getTime(chk_7.getTag().toString()));
        }

        return arr;
    }

    private void saveOrderDate() {
        if (null != expert) {
            // Sent as form parameters, with the expert's id and access token identifying the
            // caller.
            Map<String, String> radioData = new HashMap<String, String>();
            radioData.put("expert_id", expert.getId().toString());
            radioData.put("access_token", expert.getAccess_token());
            List<String> arr = getDateArr();
            // Each date becomes its own indexed key, date[0], date[1] and so on, in the order
            // getDateArr produced them.
            for (int i = 0; i < arr.size(); i++) {
                radioData.put("date[" + i + "]", arr.get(i));
            }

            // Blank price fields are left out entirely rather than sent empty.
            if (!StringUtils.isBlank(et_am_price.getText().toString())) {
                radioData.put("morning_price", et_am_price.getText().toString());
            }
            if (!StringUtils.isBlank(et_pm_price.getText().toString())) {
                radioData.put("afternoon_price", et_pm_price.getText().toString());
            }
            if (!StringUtils.isBlank(et_night_price.getText().toString())) {
                radioData.put("night_price", et_night_price.getText().toString());
            }

            // Both boxes checked and neither checked both give "0"; exactly one checked gives "10"
            // for chk_10 or "20" for chk_20.
            String status = "0";
            if(chk_10.isChecked() && chk_20.isChecked()){
                status = "0";
            } else  if(chk_10.isChecked()){
                status = "10";
            } else if(chk_20.isChecked()){
                status = "20";
            }

            radioData.put("status", status);
            showProgress();
            // On success the activity finishes; a parsed failure shows the server's message, and a
            // reply that does not parse shows the data-error toast. The progress indicator is
            // hidden on every path.
            PublicReq.request("https://api.petapp.example/v1/b/service-date/save-service-date", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println(response);
                    hideProgress();
                    RespData respData = GsonHelper.parseObject(response, RespData.class);
                    if (null != respData) {
                        if (respData.isSuccess()) {
                            finish();
                        } else {
                            ToastUtil.showError(respData.getMsg());
                        }
                    } else {
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    ToastUtil.showError(R.string.network_error);
                }

            }, radioData);
        }
    }

    private void getOrderDate(String date) {
        if (null != expert) {
            Map<String, String> radioData = new HashMap<String, String>();
            radioData.put("expert_id", expert.getId().toString());
            radioData.put("access_token", expert.getAccess_token());

            // A single yyyy-MM-dd date; onCreate passes the formatted selectedDate.
            radioData.put("date", date);
            PublicReq.request("https://api.petapp.example/v1/b/service-date/get-service-date", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    System.out.println(response);
                    // A reply that can't be parsed leaves the fields as they are.
                    OrderDate orderDate = GsonHelper.parseObject(response, OrderDate.class);
                    if (orderDate != null && orderDate.isSuccess()) {
                        // date_info is keyed by slot code: "10" fills the morning field, "20" the
                        // afternoon and "30" the night. A missing key leaves that field as it is.
                        if (null != orderDate.getDate().getDate_info().get("10")) {
                            et_am_price.setText("" +orderDate.getDate().getDate_info().get("10").getPrice());
                        }
                        if (null != orderDate.getDate().getDate_info().get("20")) {
                            et_pm_price.setText("" +orderDate.getDate().getDate_info().get("20").getPrice());
                        }
                        if (null != orderDate.getDate().getDate_info().get("30")) {
                            et_night_price.setText("" +orderDate.getDate().getDate_info().get("30").getPrice());
                        }
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed lookup only shows a toast, and the price fields stay blank.
                    ToastUtil.showError(R.string.network_error);
                }

            }, radioData);
        }
    }


    /**
     * 取同一月份中与给定日期同为星期几的所有日期
     */
    private List<String> getTime(String time) {
        // With the yyyy-MM-dd layout, a tag of the form YYYY-05-15 gives dayText "15", monthPrefix
        // "YYYY-05-", monthText "05" and yearText "YYYY".
        String dayText = (String) time.subSequence(time.length() - 2, time.length());
        String monthPrefix = (String) time.subSequence(0, time.length() - 2);
        String monthText = (String) time.subSequence(time.length() - 5, time.length() - 3);
        String yearText = (String) time.subSequence(0, 4);
        List<String> list = new ArrayList<String>();
        // The list starts with the given date, then the earlier matching days in descending order,
        // then the later ones in ascending order. For day 15 in May that is 15, 08, 01, 22, 29.
        list.add(time);
        int day = Integer.parseInt(dayText);
        int year = Integer.parseInt(yearText);
        int prevDay = day - 7;
        int nextDay = day + 7;

        while (prevDay > 0) {
            // Days below 10 are zero-padded so every result keeps the two-digit yyyy-MM-dd form.
            if (prevDay < 10) {
                list.add(monthPrefix + "0" + prevDay);
            } else {
                list.add(monthPrefix + prevDay);
            }
            prevDay = prevDay - 7;
        }

        // The upper bound for later days is the month's length: 31 here, 30 for April, June,
        // September and November, 29 for a leap February and 28 otherwise.
        if ("01".equals(monthText) || "03".equals(monthText) || "05".equals(monthText) || "07".equals(monthText)
                || "08".equals(monthText) || "10".equals(monthText) || "12".equals(monthText)) {
            while (nextDay <= 31) {
                if (nextDay < 10) {
                    list.add(monthPrefix + "0" + nextDay);
                } else {
                    list.add(monthPrefix + nextDay);
                }
                nextDay = nextDay + 7;
            }
        } else if ("04".equals(monthText) || "06".equals(monthText) || "09".equals(monthText) || "11".equals(monthText)) {
            while (nextDay <= 30) {
                if (nextDay < 10) {
                    list.add(monthPrefix + "0" + nextDay);
                } else {
                    list.add(monthPrefix + nextDay);
                }
                nextDay = nextDay + 7;
            }
        } else if ("02".equals(monthText) && ((year % 4 == 0 && year % 100 != 0 || year % 400 == 0))) {
            while (nextDay <= 29) {
                if (nextDay < 10) {
                    list.add(monthPrefix + "0" + nextDay);
                } else {
                    list.add(monthPrefix + nextDay);
                }
                nextDay = nextDay + 7;
            }
        } else {
            // Reached by February in non-leap years and by any month text not matched above, which
            // are all capped at 28.
            while (nextDay <= 28) {
                if (nextDay < 10) {
                    list.add(monthPrefix + "0" + nextDay);
                } else {
                    list.add(monthPrefix + nextDay);
                }
                nextDay = nextDay + 7;
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_save:
            // Validation runs first, so saveOrderDate can assume at least one date and one price
            // exist.
            if (checkInput()) {
                saveOrderDate();
            }
            break;
        case R.id.ig_suggest:
            // The suggestion popup is shown anchored to the tapped icon.
            suggestPopupWindow.showPop(v);
            break;

        default:
            break;
        }
    }
}
