/*
 * Shows the expert's comments page by page. onCreate requests the first page, and onScroll asks
 * for another page whenever the last row becomes visible. loadPage is guarded by loading and more,
 * so at most one request is in flight, and requests stop once the server returns an empty page.
 * page counts the pages already appended, so each request asks for page + 1.
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.CommentResp;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.user.adapter.CommentAdapter;

/**
 * 全部评论：按页加载，滑到列表底部时取下一页，直到取到空页
 */
public class UserCommentActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private final List<CommentResp.Comment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    /**
     * Number of pages appended so far; 0 at the start, so the first request sends page_id "1".
     */
    private int page = 0;
    /**
     * True while a request is out; onScroll fires many times during one scroll, and this flag
     * stops duplicate requests for the same page.
     */
    private boolean loading = false;
    /**
     * Set to false when an empty page arrives and never set back here, so no more pages load while
     * this screen lives.
     */
    private boolean more = true;

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), UserCommentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_comment);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new CommentAdapter(this, R.layout.user_comment_item_black, comments);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        loadPage();
    }

    /** 取下一页评论 */
    private void loadPage() {
        Expert expert = WCache.getCacheExpert();
        if (expert == null || loading || !more) return;
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        // For example, after two pages have been appended page is 2 and this sends "3".
        params.put("page_id", String.valueOf(page + 1));
        PublicReq.request("https://api.petservice.example/v1/b/expert/get-expert-comment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared first on every reply, including bad or failed ones, so scrolling
                        // to the bottom again can retry.
                        loading = false;
                        CommentResp resp = GsonHelper.parseObject(response, CommentResp.class);
                        if (resp == null) {
                            ToastUtil.showError(R.string.network_data_error);
                        } else if (!resp.isSuccess()) {
                            ToastUtil.showError(resp.getMsg());
                        } else if (resp.getComment() == null || resp.getComment().isEmpty()) {
                            more = false;
                        } else {
                            // page advances only when rows actually arrive, so the next page_id
                            // follows what is shown.
                            page++;
                            adapter.addComments(resp.getComment());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error clears loading but keeps page and more, so the next
                        // scroll to the end asks for the same page again.
                        loading = false;
                        ToastUtil.showError(R.string.network_error);
                    }
                }, params);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with 10 rows, the first visible at 6 and 4 visible, 6 + 4 = 10 reaches the
        // end and loads more. With no rows the count is 0 and nothing is asked for, so only
        // onCreate starts the first load.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage();
        }
    }
}
