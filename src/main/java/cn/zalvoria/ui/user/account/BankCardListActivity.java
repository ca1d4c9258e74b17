/*
 * Shows the cached expert's bank cards in a swipeable list and returns the chosen card to the
 * caller as an activity result. On each resume it posts the expert's id and access token to the
 * card-list endpoint and hands a successful parsed reply to fillData. fillData builds the adapter
 * on the first non-empty reply and passes later lists to it. Opening a row to the side and
 * clicking its right view calls delCard, which drops that row once the server confirms. Tapping a
 * row, or pressing back with no cards listed, finishes with result code BANKCARD_LIST and extras
 * under the three string keys.
 */
package cn.zalvoria.ui.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.AndroidUtil;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.SwipeListView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.BankCardListResp;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Resp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.user.account.adapter.BankCardListAdapter;

import java.util.HashMap;
import java.util.Map;

public class BankCardListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the result code in both setResult calls instead of RESULT_OK, so a caller has to
     * compare against this value to read the extras.
     */
    public static final int BANKCARD_LIST = 20000;
    /**
     * Keys of the result Intent extras: bank name, last four characters of the card number, and
     * card id; all three hold empty strings when back is pressed with no cards listed.
     */
    public static final String BANKCARD_MSG = "bankcard_msg";
    public static final String BANKCARD_NUM = "bankcard_num";
    public static final String BANKCARD_ID = "bankcard_id";
    private SwipeListView listView;
    private BankCardListAdapter adapter;
    private TextView tv_tip;
    /**
     * Read once from the cache in onCreate; while it is null neither the list request nor the
     * delete request is sent, and the layout stays as inflated.
     */
    private Expert expert;

    /**
     * Builds an explicit Intent from the application context with no extras, since the activity
     * reads its expert from the cache rather than from the Intent.
     */
    public static Intent newIntent() {
        Intent intent = new Intent(GlobalContext.getInstance(), BankCardListActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard_list);
        expert = WCache.getCacheExpert();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the list again each time the activity comes
        // back to the foreground, for example after the screen opened by btn_addCard closes.
        getBnakCardList();
    }

    /**
     * Sends expert_id and access_token through PublicReq; only a reply whose isSuccess is true
     * reaches fillData, a parsed failure changes nothing on screen, and a network error shows the
     * network_error toast.
     */
    private void getBnakCardList() {

        if (expert != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            PublicReq.request("https://api.petapp.example/v1/b/expert/get-expert-bank-card", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    BankCardListResp parseObject = GsonHelper.parseObject(response, BankCardListResp.class);
                    if (parseObject.isSuccess()) {
                        fillData(parseObject);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);
        }

    }

    /**
     * Shows the list and hides tv_tip when the reply holds at least one card, otherwise does the
     * reverse. The first non-empty reply creates the adapter and attaches it; later ones go
     * through adapter.addAll.
     */
    protected void fillData(BankCardListResp entities) {

        if (entities.getBankCardEntities() != null && entities.getBankCardEntities().size() > 0) {
            listView.setVisibility(View.VISIBLE);
            tv_tip.setVisibility(View.GONE);
            // Replaces the dip2px(200) width set in initView with 150, and this is the value the
            // adapter receives for sizing every row's right view.
            listView.setRightViewWidth(150);
            if (adapter == null) {
                adapter = new BankCardListAdapter(BankCardListActivity.this, listView.getRightViewWidth(),
                        entities.getBankCardEntities(), new BankCardListAdapter.IOnItemRightClickListener() {

                            @Override
                            public void onRightClick(View v, int position) {
                                // The position is the one bound to the row in the adapter's
                                // getView, so the entity and index handed to delCard belong to the
                                // same row.
                                BankCardListResp.BankCardEntity bankCardEntity = adapter.get(position);
                                delCard(bankCardEntity, position);
                            }
                        });
                listView.setAdapter(adapter);
            } else {
                adapter.addAll(entities.getBankCardEntities());
            }
        } else {
            listView.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wires the back and add-card buttons to onClick and gives the list an initial 200dp right
     * width, which fillData later replaces.
     */
    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_addCard).setOnClickListener(this);
        listView = (SwipeListView) findViewById(R.id.listview);
        listView.setRightViewWidth(AndroidUtil.dip2px(200));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes fillData has created the adapter, which holds as long as rows exist only
                // after a successful load.
                BankCardListResp.BankCardEntity bankCardEntity = adapter.get(position);

                Intent intent = new Intent();
                intent.putExtra(BANKCARD_MSG, bankCardEntity.getBank_name());
                // Keeps only the last four characters of the card number, so 1234567890123456 is
                // returned as 3456.
                intent.putExtra(BANKCARD_NUM, bankCardEntity.getCard_num().subSequence(
                        bankCardEntity.getCard_num().length() - 4, bankCardEntity.getCard_num().length()));
                intent.putExtra(BANKCARD_ID, bankCardEntity.getId());
                // Finishing right after setResult delivers the tapped card's name, number tail and
                // id to the caller.
                setResult(BANKCARD_LIST, intent);
                finish();

            }
        });
        tv_tip = (TextView) findViewById(R.id.tv_tip);
    }

    /**
     * Posts the card's id together with the expert's credentials; the row at the position captured
     * by the click is removed locally only when the reply's code is 0. Any other code leaves the
     * list untouched, and a network error shows a toast.
     */
    private void delCard(BankCardListResp.BankCardEntity bankCardEntity, final int position) {
        if (expert != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("card_id", bankCardEntity.getId());
            PublicReq.request("https://api.petapp.example/v1/b/expert/delete-expert-bank-card", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Resp parseObject = GsonHelper.parseObject(response, Resp.class);
                    if (parseObject.getCode() == 0) {
                        ToastUtil.showMes("删除成功");
                        listView.hiddenPreRight();
                        adapter.del(position);
                        // When the last card is deleted, switches to the empty tip just as
                        // fillData does for an empty response.
                        if (adapter != null && adapter.getCount() == 0) {
                            listView.setVisibility(View.GONE);
                            tv_tip.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Empty-string extras are set only when no cards are listed; with cards present
                // the activity finishes without setResult, so the caller gets RESULT_CANCELED and
                // no data.
                if (adapter == null || adapter.getCount() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra(BANKCARD_MSG, "");
                    intent.putExtra(BANKCARD_NUM, "");
                    intent.putExtra(BANKCARD_ID, "");
                    setResult(BANKCARD_LIST, intent);
                }
                finish();
                break;
            case R.id.btn_addCard:
                startActivity(AccountDetailActivity.newIntent());
                break;
            default:
                break;
        }
    }
}
