/*
 * Shows the user's certification state: the real-name review status and phone number from the
 * cached expert, and the certification type last saved. The type starts as unverified and is
 * replaced by the server's value. The guide button hands the current ID card paths, ids and type
 * to UploadGuideActivity, and its result updates them, so the next visit there starts from the
 * saved data. When no expert is cached, no request is sent and the labels keep their layout text.
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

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
import cn.zalvoria.entity.PersonResp;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 认证中心：实名认证的审核状态、手机号，和导游/达人/商家认证（UploadGuideActivity）
 */
public class CertActivity extends BaseActivity implements View.OnClickListener {

    private Expert expert;
    private TextView tv_guide;
    /** 身份证正反面的地址和图片 id，交给 UploadGuideActivity，它保存后再带回 */
    private String[] cardPaths, cardIds;
    /**
     * True while the card paths are server URLs. After a result it is false when the first path
     * starts with "/", that is, a local file path.
     */
    private boolean isRemote = true;
    /** 认证类型：20 导游，10 达人，30 商家，0 未认证 */
    private String category = "0";

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), CertActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_cert);
        expert = WCache.getCacheExpert();
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);
        tv_guide = (TextView) findViewById(R.id.tv_guide);
        if (expert != null) {
            ((TextView) findViewById(R.id.tv_card)).setText(checkName(expert.getCheck_expert()));
            ((TextView) findViewById(R.id.tv_phone)).setText(expert.getExpert_account());
            List<Expert.CardPhoto> cards = expert.getId_card_photo();
            // Both arrays stay null unless exactly two card photos exist; in that case
            // UploadGuideActivity receives null.
            if (cards != null && cards.size() == 2) {
                cardPaths = new String[] { cards.get(0).getUrl(), cards.get(1).getUrl() };
                cardIds = new String[] { cards.get(0).getId(), cards.get(1).getId() };
            }
            // Shows the unverified label first; getCategory replaces it when the server answers.
            showCategory(category);
            getCategory();
        }
    }

    /**
     * Unknown codes and null fall through to the pending label, since equals is called on the
     * literals.
     */
    private static String checkName(String check) {
        if ("10".equals(check)) return "审核中";
        if ("20".equals(check)) return "审核通过";
        if ("30".equals(check)) return "审核未通过";
        return "待审核";
    }

    private void showCategory(String category) {
        // Stored so the guide button passes the type currently shown.
        this.category = category;
        if ("20".equals(category)) {
            tv_guide.setText("导游认证");
        } else if ("10".equals(category)) {
            tv_guide.setText("达人认证");
        } else if ("30".equals(category)) {
            tv_guide.setText("商家认证");
        } else {
            tv_guide.setText("未认证");
        }
    }

    /** 上次保存的认证类型（expert_category） */
    private void getCategory() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        PublicReq.request("https://api.appserver.example/v1/b/expert/get-expert-verify", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PersonResp respData = GsonHelper.parseObject(response, PersonResp.class);
                // Only code 0 with an expert updates the label; other replies are ignored
                // silently, keeping the current type.
                if (respData != null && respData.getCode() == 0 && respData.getExpert() != null) {
                    showCategory(String.valueOf(respData.getExpert().getExpert_category()));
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_guide:
                startActivityForResult(UploadGuideActivity.newIntent(cardPaths, isRemote, cardIds, category),
                        UploadGuideActivity.UPLOAD_CARD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepted only for UPLOAD_CARD with result GUIDE_RESULT and RESULT_GUIDE set to 1; any
        // other return leaves paths, ids and type unchanged.
        if (requestCode == UploadGuideActivity.UPLOAD_CARD && resultCode == UploadGuideActivity.GUIDE_RESULT
                && data != null && data.getIntExtra(UploadGuideActivity.RESULT_GUIDE, 0) == 1) {
            cardIds = data.getStringArrayExtra(UploadGuideActivity.ID_CARDS);
            cardPaths = data.getStringArrayExtra(UploadGuideActivity.ID_CARDS_PATH);
            isRemote = !cardPaths[0].startsWith("/");
            // The type returned by the upload screen replaces both the label and the stored
            // category.
            showCategory(data.getStringExtra(UploadGuideActivity.ID_TYPE));
        }
    }
}
