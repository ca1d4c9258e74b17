/*
 * Runs a keyword search over the cached expert's orders and shows the results in a pull-to-refresh
 * list that can be paged. A search action from the keyboard or a pull-down loads page 1 and
 * replaces the rows, while a pull-up asks for the next page and appends it. Every request goes
 * through getOrder, and they all share current_page. Each reply is handed to notifyAdapter, which
 * builds the adapter once and adds rows to it after that. Tapping a row opens that order's detail
 * screen.
 */
package cn.zalvoria.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PullToRefreshHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Order;
import cn.zalvoria.entity.OrderResp;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.order.adapter.OrderAdapter;
import cn.zalvoria.ui.req.PublicReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFindActivity extends BaseFragmentActivity implements View.OnClickListener
{

    private PullToRefreshListView listView;
    private OrderAdapter adapter;
    private Expert expert;
    /**
     * Page number sent as page_id, starting at 1. A new search or a pull-down sets it back to 1, a
     * pull-up adds one, and a failed pull-up takes that one back.
     */
    private int current_page = 1;
    private EditText editText;
    private TextView tv_tip;
    /**
     * Stays true only until the first onResume, so the forced keyboard is shown just once.
     */
    private Boolean isFirst = true;

    /**
     * Builds a plain intent with no extras, because the activity reads its expert from WCache
     * instead.
     */
    public static Intent newIntent()
    {
        Intent intent = new Intent(GlobalContext.getInstance(), OrderFindActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_find);
        // Can be null; getOrder then sends nothing, so the list is never filled.
        expert = WCache.getCacheExpert();
        initView();
        
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	 // On first entry the keyboard opens so a query can be typed at once, and on later returns
    	 // it is kept hidden.
    	 if (isFirst)
    	{
    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    		isFirst = false;
    	}else {
    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
    }

    private void initView()
    {
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.listView = (PullToRefreshListView)this.findViewById(R.id.list);
        // BOTH turns on both pull directions: pulling down reloads page 1 and pulling up fetches
        // the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        PullToRefreshHelper.initIndicator(listView);
        PullToRefreshHelper.initIndicatorStart(listView);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refershData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The page is raised before the request so that page_id carries the new page. For
                // example, 2 becomes 3, and a failure returns it to 2.
                current_page++;
                // Type 2 makes the reply add to the rows already shown.
                getOrder("https://api.shop.example/v1/b/expert-order/search-order", editText.getText().toString(), 2); 

            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Order order = (Order)parent.getAdapter().getItem(position);
                OrderFindActivity.this.startActivity(OrderDetailActivity.newIntetent(order.getId(), order.getUser_id(),
                        1));

            }
        });

        this.editText = (EditText)this.findViewById(R.id.editText);
        this.tv_tip = (TextView)this.findViewById(R.id.tv_tip);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                // IME_NULL also catches Enter from keyboards that send no search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)
                {
                    current_page = 1;
                    getOrder("https://api.shop.example/v1/b/expert-order/search-order", editText.getText().toString(), 1); 
                    editText.clearFocus();
                }

                // Returning false leaves the event unconsumed, so the system's default handling of
                // the action still runs.
                return false;
            }
        });

    }

    public void refershData()
    {

        // The list is emptied at once, so old results vanish before the reply comes back.
        if (adapter != null && adapter.getOrders() != null)
        {
            adapter.getOrders().clear();
            adapter.notifyDataSetChanged();
        }
        current_page = 1;
        getOrder("https://api.shop.example/v1/b/expert-order/search-order", editText.getText().toString(), 1); 

    }

    private void getOrder(String url, String keyword, final int type)
    {
        if (expert != null)
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("keyword", keyword);
            // The page goes out as a decimal string, for example "1".
            params.put("page_id", "" + current_page);
            PublicReq.request(url, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    // The refresh indicator is stopped before the body is looked at, so it ends
                    // whatever the reply contains.
                    listView.onRefreshComplete();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
                    // A reply that cannot be parsed gives null, which shows the generic data-error
                    // toast.
                    OrderResp respData = GsonHelper.parseObject(response, OrderResp.class);
                    if (respData!=null ) {
                        if (respData.isSuccess())
						{
                        	 // For type 1 the old rows are cleared first, so the reply replaces
                        	 // the list instead of adding to it.
                        	 if (type == 1)
                             {
                                 if (adapter != null) {
                                 adapter.getOrders().clear();
                                 adapter.notifyDataSetChanged();
                             }
                             }
                        	 notifyAdapter(respData.getOrder());
					}else {
						ToastUtil.showError(respData.getMsg()); 
					}
                    	
					}else {
						ToastUtil.showError(R.string.network_data_error);
					}
                   

                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    listView.onRefreshComplete();
                    // A failed pull-up gives its page back, so the next pull-up asks for it again.
                    if (type == 2)
                    {
                        current_page--;
                    }
                    // On any network failure the window is set to keep the keyboard hidden.
                    OrderFindActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    ToastUtil.showError(R.string.network_error); 

                }
            }, params);
        }

    }

    /**
     * The first call hands the received list itself to a new adapter, and later calls add onto
     * that adapter's list. For example, 10 orders on page 1 and then 5 on page 2 give 15 rows.
     */
    private void notifyAdapter(List<Order> orders)
    {

        // An empty or null page shows the tip and hides the list, and any other page does the
        // reverse.
        if (orders != null && orders.size() != 0)
        {
            tv_tip.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else {
			tv_tip.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
		}
        
        if (adapter == null)
        {
            adapter = new OrderAdapter(getApplicationContext(), orders, 1);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
        else
        {
            if (orders != null)
            {
                adapter.getOrders().addAll(orders);
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v)
    {
        // Only the back button has this activity as its click listener, and it closes the screen.
        switch (v.getId())
        {
            case R.id.btn_back:
                this.finish();
                break;
            default:
                break;
        }
    }

}
