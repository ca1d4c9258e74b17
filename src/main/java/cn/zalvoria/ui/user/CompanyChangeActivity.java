/*
 * Lists travel agencies from the server as a single-choice list, checks the current company, and
 * acts on the tapped one according to type. The loaded agencies are kept in travels in the same
 * order as the adapter's names, so a clicked position indexes both. Type 2 returns the choice to
 * the caller and closes. Any other type sends a change request with the cached user's credentials
 * and closes only if the server reports success.
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.entity.Travel;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 更换达人公司：type 2 以结果码 900002 返回 "company_id"、"company_name"；type 1 向后台提交更换申请
 */
public class CompanyChangeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Taken from WCache, then cleared and refilled in place when the list loads.
     */
    private final List<Travel> travels = WCache.getCahceTravel();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private String companyId;
    private int type;

    public static Intent newIntent(String companyId, String companyName, int type) {
        return new Intent(GlobalContext.getInstance(), CompanyChangeActivity.class).putExtra("company_id", companyId)
                .putExtra("company_name", companyName).putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_change);
        companyId = getIntent().getStringExtra("company_id");
        // A missing type extra defaults to 2, which returns the choice instead of submitting.
        type = getIntent().getIntExtra("type", 2);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadTravels();
    }

    private void loadTravels() {
        Map<String, String> params = new HashMap<>();
        // The request always asks with type 2, whatever this screen's own type is.
        params.put("type", "2");
        PublicReq.request("https://api.travelshop.example/v1/b/expert/get-travel-agency", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Travel> list = GsonHelper.parseObject(response, new TypeToken<List<Travel>>() {
                }.getType());
                // An unparsable reply leaves both the list and the adapter as they were.
                if (list == null) {
                    ToastUtil.showError(R.string.network_data_error);
                    return;
                }
                // Both lists are rebuilt from the same reply, keeping row positions aligned with
                // travels for onItemClick.
                travels.clear();
                travels.addAll(list);
                adapter.clear();
                for (int i = 0; i < list.size(); i++) {
                    adapter.add(list.get(i).getName());
                    // Ids are compared as strings, so an agency with id 12 is checked when
                    // companyId is "12"; if none matches, no row is checked.
                    if (String.valueOf(list.get(i).getId()).equals(companyId)) listView.setItemChecked(i, true);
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
        if (type == 2) {
            // The id is sent back as a string, the same form as the company_id extra this screen
            // reads.
            setResult(900002, new Intent().putExtra("company_id", String.valueOf(travel.getId()))
                    .putExtra("company_name", travel.getName()));
            finish();
        } else {
            submitChange(String.valueOf(travel.getId()));
        }
    }

    /**
     * 申请更换公司，原公司同意后生效
     */
    private void submitChange(String travelId) {
        // Without a cached user nothing is sent and the screen stays open.
        Expert expert = WCache.getCacheExpert();
        if (expert == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        params.put("travel_agency_id", travelId);
        PublicReq.request("https://api.sample.example/v1/b/expert/change-travel-agency", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Resp resp = GsonHelper.parseObject(response, Resp.class);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                    return;
                }
                // The server's message is shown whether or not the change succeeded; only success
                // closes the screen.
                ToastUtil.showMes(resp.getMsg());
                if (resp.isSuccess()) finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showError(R.string.network_error);
            }
        }, params);
    }
}
