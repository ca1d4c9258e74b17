/*
 * Lets the user pick one travel agency from a list loaded from the server and hands the choice
 * back to the caller. The id of the current choice arrives in the launching intent and is kept in
 * companyId, which the adapter uses to mark the matching row. loadTravels refills the travels list
 * in place from the reply and redraws the adapter. Tapping a row returns that agency's id, as a
 * string, and its name, then closes the screen.
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Travel;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 选择达人公司（旅行社）：结果码 900001，附 "company_id"、"company_name"；加载的列表存入 WCache
 */
public class CompanyChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Final, so loadTravels refills it with clear and addAll instead of reassigning it; the
     * adapter and onItemClick always read through this one reference.
     */
    private final List<Travel> travels = WCache.getCahceTravel();
    private String companyId;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return travels.size();
        }

        @Override
        public Object getItem(int position) {
            return travels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new row is inflated only when none is passed, with
            // attachToRoot false because the ListView adds the view itself.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.company_choose_adapter, parent, false);
            }
            Travel travel = travels.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(travel.getName());
            // The id is turned into a string to match the extra's format; for example, id 12 and
            // companyId "12" show the mark. When no extra was passed, companyId is null, equals is
            // false, and no row is marked.
            convertView.findViewById(R.id.tv_choose).setVisibility(
                    String.valueOf(travel.getId()).equals(companyId) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    };

    /**
     * Carries the currently chosen id so the list can mark it; the context comes from
     * GlobalContext, so callers need no Activity instance.
     */
    public static Intent newIntent(String companyId) {
        return new Intent(GlobalContext.getInstance(), CompanyChooseActivity.class).putExtra("company_id", companyId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_choose);
        // Read before loadTravels starts, so the first rows drawn from the reply can already show
        // the current choice.
        companyId = getIntent().getStringExtra("company_id");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadTravels();
    }

    private void loadTravels() {
        Map<String, String> params = new HashMap<>();
        // Only the fixed type=2 is sent; this request carries no expert id or access token, unlike
        // the account screens.
        params.put("type", "2");
        PublicReq.request("https://api.travelshop.example/v1/b/expert/get-travel-agency", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Travel> list = GsonHelper.parseObject(response, new TypeToken<List<Travel>>() {
                }.getType());
                // A null parse result counts as bad data and leaves the current rows untouched; a
                // parsed empty list clears them.
                if (list != null) {
                    travels.clear();
                    travels.addAll(list);
                    // Needed because the list was changed in place; without it the ListView keeps
                    // drawing the old count and rows.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showError(R.string.network_data_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showError(R.string.network_error);
            }
        }, params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Travel travel = travels.get(position);
        // Uses result code 900001 rather than RESULT_OK, so the caller must test for that code;
        // the id is a string in the same form as the incoming extra.
        setResult(900001, new Intent().putExtra("company_id", String.valueOf(travel.getId()))
                .putExtra("company_name", travel.getName()));
        finish();
    }
}
