/*
 * Lets the user pick up to five profile tags from six fixed buttons and any number of custom ones,
 * then returns the picks as an activity result. Two lists are shared by every handler. tagList
 * holds the selected labels in click order and is what btn_back returns under SEND_ARRAY with
 * result code TAG_RESULT. stringList holds every label shown and is used to reject duplicate
 * custom tags. onCreate must call initView before it replays the incoming selection, and each
 * button's view tag (BTN_SELECT or BTN_NO_SELECT) records its own state.
 */
package cn.zalvoria.ui.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.AndroidUtil;
import cn.zalvoria.app.util.KeyBoardUtils;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.layout.FlowLayout;
import cn.zalvoria.base.BaseActivity;

import java.util.ArrayList;

public class TagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The six numbered buttons toggle through onClick, while btn_add opens the custom tag dialog.
     */
    private Button btn_add, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6;
    private FlowLayout lay_flow;

    /**
     * Stored as view tags and compared by reference against Integer.valueOf. This holds because
     * autoboxing small ints returns cached Integer instances, so these values must stay within
     * -128..127.
     */
    private static final int BTN_SELECT = 0;
    private static final int BTN_NO_SELECT = 1;
    /**
     * Used as the result code instead of RESULT_OK; the caller must match it before reading
     * SEND_ARRAY.
     */
    public static final int TAG_RESULT = 10041;
    public static final String SEND_ARRAY = "send_array";
    public static final String GET_ARRAY = "get_array";

    // 用户选择的信息标签
    private ArrayList<String> tagList;
    // 父布局下的所有标签
    private ArrayList<String> stringList;

    /**
     * The list passed here becomes the starting selection; a null list would make addAll in
     * onCreate throw.
     */
    public static Intent newIntent(ArrayList<String> stringArrayList) {
        Intent intent = new Intent(GlobalContext.getInstance(), TagActivity.class);
        intent.putStringArrayListExtra(GET_ARRAY, stringArrayList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        tagList = new ArrayList<>();
        // Replaces the empty list with the caller's list, which is cleared below and refilled as
        // the selection is replayed.
        tagList = getIntent().getStringArrayListExtra(GET_ARRAY);

        // Copies the incoming labels before tagList is emptied. Replaying a fixed button's click
        // appends its label to tagList, so without the clear each preselected label would appear
        // twice.
        ArrayList<String> incomingTags = new ArrayList<>();
        incomingTags.addAll(tagList);
        tagList.clear();

        stringList = new ArrayList<>();
        stringList.add("活地图");
        stringList.add("老司机");
        stringList.add("美食达人");
        stringList.add("潜水");
        stringList.add("户外小能手");
        stringList.add("暖男");
        // Incoming labels are appended so that a custom tag from an earlier visit counts as
        // existing in the add dialog's duplicate check. Labels that match a fixed button end up
        // listed twice, which that check tolerates.
        stringList.addAll(incomingTags);
        // Must run before the replay loop, which reads the fixed buttons' text, relies on their
        // listeners and adds custom buttons to lay_flow.
        initView();

        // 处理数据
        if (incomingTags.size() > 0) {
            // Each incoming label is compared with the fixed buttons' displayed text in order. The
            // first match is forced to BTN_NO_SELECT and clicked, so onClick selects it and
            // appends it to tagList. Any label that matches no button becomes a new,
            // already-selected custom button. Example: for incoming [潜水, X], if btn_4 shows 潜水,
            // btn_4 is clicked, then a button for X is built, leaving tagList = [潜水, X].
            for (String s : incomingTags) {
                if (s.equals(btn_1.getText().toString())) {
                    btn_1.setTag(BTN_NO_SELECT);
                    btn_1.performClick();
                } else if (s.equals(btn_2.getText().toString())) {
                    btn_2.setTag(BTN_NO_SELECT);
                    btn_2.performClick();
                } else if (s.equals(btn_3.getText().toString())) {
                    btn_3.setTag(BTN_NO_SELECT);
                    btn_3.performClick();
                } else if (s.equals(btn_4.getText().toString())) {
                    btn_4.setTag(BTN_NO_SELECT);
                    btn_4.performClick();
                } else if (s.equals(btn_5.getText().toString())) {
                    btn_5.setTag(BTN_NO_SELECT);
                    btn_5.performClick();
                } else if (s.equals(btn_6.getText().toString())) {
                    btn_6.setTag(BTN_NO_SELECT);
                    btn_6.performClick();
                } else {
                    // 处理自定义的标签
                    // 直接创建按钮放入流布局中
                    final Button btn_tag = new Button(TagActivity.this);
                    // Custom buttons get a fixed 105 by 40 dp size with 5 dp margins on every
                    // side, passed through AndroidUtil.dip2px.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AndroidUtil.dip2px(105), AndroidUtil.dip2px(40));
                    params.setMargins(AndroidUtil.dip2px(5), AndroidUtil.dip2px(5), AndroidUtil.dip2px(5), AndroidUtil.dip2px(5));
                    btn_tag.setLayoutParams(params);
                    btn_tag.setGravity(Gravity.CENTER);
                    btn_tag.setTextSize(13);
                    btn_tag.setText(s);
                    // Starts in the selected style and colour, matching the BTN_SELECT tag set
                    // below.
                    btn_tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                    btn_tag.setTextColor(Color.rgb(16, 189, 205));
                    // Appended directly, without the fewer-than-five check that clicks apply, so
                    // the replayed custom labels are not capped at this point.
                    tagList.add(s);
                    btn_tag.setTag(BTN_SELECT);

                    final Button fbtn = btn_tag;
                    btn_tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same toggle as the fixed buttons in onClick. Deselecting restyles
                            // the button grey and removes the first equal label from tagList.
                            // Selecting appends the label only while fewer than five are selected;
                            // otherwise it only shows a toast.
                            if (fbtn.getTag() == Integer.valueOf(BTN_SELECT)) {
                                fbtn.setTag(BTN_NO_SELECT);
                                fbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_no_selector));
                                fbtn.setTextColor(Color.rgb(72, 72, 72));
                                tagList.remove(fbtn.getText().toString());
                            } else {
                                if (tagList != null && tagList.size() < 5) {
                                    // 按钮未被选中
                                    fbtn.setTag(BTN_SELECT);
                                    fbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                                    fbtn.setTextColor(Color.rgb(16, 189, 205));
                                    tagList.add(fbtn.getText().toString());
                                } else {
                                    ToastUtil.showError("最多可以添加5个标签～～");
                                }
                            }
                        }
                    });
                    // The replayed button joins lay_flow, so it counts toward the 20-child limit
                    // that btn_add checks.
                    lay_flow.addView(btn_tag);
                }
            }
        }
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);
        btn_5 = (Button) findViewById(R.id.btn_5);
        btn_6 = (Button) findViewById(R.id.btn_6);
        btn_add.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_1.setTag(BTN_NO_SELECT);
        btn_2.setOnClickListener(this);
        btn_2.setTag(BTN_NO_SELECT);
        btn_3.setOnClickListener(this);
        btn_3.setTag(BTN_NO_SELECT);
        btn_4.setOnClickListener(this);
        btn_4.setTag(BTN_NO_SELECT);
        btn_5.setOnClickListener(this);
        btn_5.setTag(BTN_NO_SELECT);
        btn_6.setOnClickListener(this);
        btn_6.setTag(BTN_NO_SELECT);

        lay_flow = (FlowLayout) findViewById(R.id.lay_flow);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: btn_back returns the selection, the six fixed buttons toggle, and
        // btn_add opens the input dialog. Custom buttons have their own listeners and never reach
        // this method.
        switch (view.getId()) {
            case R.id.btn_back:
                // Pressing back with nothing selected only shows a toast; the activity stays open
                // and no result is set.
                if (tagList.size() == 0) {
                    ToastUtil.showError("至少选择一个标签～～");
                } else {
                    Intent intent = new Intent();
                    // Labels are returned in selection order. Example: selecting btn_3 and then
                    // btn_1 returns [text of btn_3, text of btn_1].
                    intent.putStringArrayListExtra(SEND_ARRAY, tagList);
                    setResult(TAG_RESULT, intent);
                    finish();
                }
                break;
            case R.id.btn_1:
                // All six cases share this toggle. A selected button turns grey and its label is
                // removed from tagList. An unselected button is selected and its label appended
                // only when fewer than five are selected, so a sixth pick only shows a toast.
                // Example: with five selected, clicking btn_6 leaves its tag at BTN_NO_SELECT and
                // tagList unchanged.
                if (btn_1.getTag() == Integer.valueOf(BTN_SELECT)) {
                    btn_1.setTag(BTN_NO_SELECT);
                    btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_no_selector));
                    btn_1.setTextColor(Color.rgb(72, 72, 72));
                    tagList.remove(btn_1.getText().toString());
                } else {
                    if (tagList != null && tagList.size() < 5) {
                        // 按钮未被选中
                        btn_1.setTag(BTN_SELECT);
                        btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                        btn_1.setTextColor(Color.rgb(16, 189, 205));
                        tagList.add(btn_1.getText().toString());
                    } else {
                        ToastUtil.showError("最多可以添加5个标签～～");
                    }
                }
                break;
            case R.id.btn_2:
                if (btn_2.getTag() == Integer.valueOf(BTN_SELECT)) {
                    btn_2.setTag(BTN_NO_SELECT);
                    btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_no_selector));
                    btn_2.setTextColor(Color.rgb(72, 72, 72));
                    tagList.remove(btn_2.getText().toString());
                } else {
                    if (tagList != null && tagList.size() < 5) {
                        // 按钮未被选中
                        btn_2.setTag(BTN_SELECT);
                        btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                        btn_2.setTextColor(Color.rgb(16, 189, 205));
                        tagList.add(btn_2.getText().toString());
                    } else {
                        ToastUtil.showError("最多可以添加5个标签～～");
                    }
                }
                break;
            case R.id.btn_3:
                if (btn_3.getTag() == Integer.valueOf(BTN_SELECT)) {
                    btn_3.setTag(BTN_NO_SELECT);
                    btn_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_no_selector));
                    btn_3.setTextColor(Color.rgb(72, 72, 72));
                    tagList.remove(btn_3.getText().toString());
                } else {
                    if (tagList != null && tagList.size() < 5) {
                        // 按钮未被选中
                        btn_3.setTag(BTN_SELECT);
                        btn_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                        btn_3.setTextColor(Color.rgb(16, 189, 205));
                        tagList.add(btn_3.getText().toString());
                    } else {
                        ToastUtil.showError("最多可以添加5个标签～～");
                    }
                }
                break;
            case R.id.btn_4:
                if (btn_4.getTag() == Integer.valueOf(BTN_SELECT)) {
                    btn_4.setTag(BTN_NO_SELECT);
                    btn_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_no_selector));
                    btn_4.setTextColor(Color.rgb(72, 72, 72));
                    tagList.remove(btn_4.getText().toString());
                } else {
                    if (tagList != null && tagList.size() < 5) {
                        // 按钮未被选中
                        btn_4.setTag(BTN_SELECT);
                        btn_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                        btn_4.setTextColor(Color.rgb(16, 189, 205));
                        tagList.add(btn_4.getText().toString());
                    } else {
                        ToastUtil.showError("最多可以添加5个标签～～");
                    }
                }
                break;
            case R.id.btn_5:
                if (btn_5.getTag() == Integer.valueOf(BTN_SELECT)) {
                    btn_5.setTag(BTN_NO_SELECT);
                    btn_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_no_selector));
                    btn_5.setTextColor(Color.rgb(72, 72, 72));
                    tagList.remove(btn_5.getText().toString());
                } else {
                    if (tagList != null && tagList.size() < 5) {
                        // 按钮未被选中
                        btn_5.setTag(BTN_SELECT);
                        btn_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                        btn_5.setTextColor(Color.rgb(16, 189, 205));
                        tagList.add(btn_5.getText().toString());
                    } else {
                        ToastUtil.showError("最多可以添加5个标签～～");
                    }
                }
                break;
            case R.id.btn_6:
                if (btn_6.getTag() == Integer.valueOf(BTN_SELECT)) {
                    btn_6.setTag(BTN_NO_SELECT);
                    btn_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_no_selector));
                    btn_6.setTextColor(Color.rgb(72, 72, 72));
                    tagList.remove(btn_6.getText().toString());
                } else {
                    if (tagList != null && tagList.size() < 5) {
                        // 按钮未被选中
                        btn_6.setTag(BTN_SELECT);
                        btn_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                        btn_6.setTextColor(Color.rgb(16, 189, 205));
                        tagList.add(btn_6.getText().toString());
                    } else {
                        ToastUtil.showError("最多可以添加5个标签～～");
                    }
                }
                break;
            case R.id.btn_add:
                // The dialog opens only while fewer than five tags are selected and lay_flow holds
                // fewer than 20 children. Otherwise the else branch toasts for the limit that was
                // hit, checking the five-tag limit first.
                if (tagList != null && tagList.size() < 5
                        && lay_flow.getChildCount() < 20) {
                    final AlertDialog dialog = new AlertDialog.Builder(TagActivity.this).create();
                    View inputView = LayoutInflater.from(TagActivity.this).inflate(
                            R.layout.dialog_tag_input, null);
                    final EditText et_tag = (EditText) inputView.findViewById(R.id.et_tag);
                    et_tag.setMaxLines(5);
                    et_tag.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Keeps only the first five characters. The setText call fires this
                            // watcher again with length 5, which fails the check, so the recursion
                            // stops there. Example: pasting 7 characters keeps the first 5 and
                            // shows one toast.
                            if (s.length() > 5) {
                                ToastUtil.showError("每个标签最多5个字～～");
                                et_tag.setText(s.subSequence(0, 5));
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    inputView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    // 打开软键盘
                    KeyBoardUtils.openKeybord(et_tag, getApplicationContext());
                    inputView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Empty or whitespace-only input only shows a toast, and the dialog
                            // stays open for another try.
                            if (StringUtils.isNotBlank(et_tag.getText().toString())) {
                                // 先判断 输入框的内容 是否已经是存在的标签了
                                boolean isCheck = false;
                                // Compares the text as typed, before trimming, against every label
                                // in stringList. That list covers the six fixed labels, the
                                // incoming labels and every custom tag added so far.
                                for (String s : stringList) {
                                    if (s.equals(et_tag.getText().toString())) {
                                        isCheck = true;
                                        break;
                                    }
                                }
                                if (isCheck) {
                                    ToastUtil.showError("该标签已经添加");
                                } else {
                                    // 直接创建按钮放入流布局中
                                    final Button btn_tag = new Button(TagActivity.this);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AndroidUtil.dip2px(105), AndroidUtil.dip2px(40));
                                    params.setMargins(AndroidUtil.dip2px(5), AndroidUtil.dip2px(5), AndroidUtil.dip2px(5), AndroidUtil.dip2px(5));
                                    btn_tag.setLayoutParams(params);
                                    btn_tag.setGravity(Gravity.CENTER);
                                    btn_tag.setTextSize(14);
                                    btn_tag.setText(et_tag.getText().toString().trim());
                                    btn_tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                                    btn_tag.setTextColor(Color.rgb(16, 189, 205));
                                    // The trimmed label goes into both lists. tagList selects it
                                    // at once, and stringList makes a later identical entry count
                                    // as a duplicate. Selecting immediately fits the five-tag
                                    // limit because btn_add only opened the dialog with fewer than
                                    // five selected.
                                    tagList.add(et_tag.getText().toString().trim());
                                    stringList.add(et_tag.getText().toString().trim());
                                    btn_tag.setTag(BTN_SELECT);

                                    final Button fbtn = btn_tag;
                                    // Added before its listener is set; the order does not matter,
                                    // since clicks only arrive after this handler returns.
                                    lay_flow.addView(btn_tag);
                                    btn_tag.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Same toggle and five-tag cap as the replayed custom
                                            // buttons and the fixed buttons.
                                            if (fbtn.getTag() == Integer.valueOf(BTN_SELECT)) {
                                                fbtn.setTag(BTN_NO_SELECT);
                                                fbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_no_selector));
                                                fbtn.setTextColor(Color.rgb(72, 72, 72));
                                                tagList.remove(fbtn.getText().toString());
                                            } else {
                                                if (tagList != null && tagList.size() < 5) {
                                                    // 按钮未被选中
                                                    fbtn.setTag(BTN_SELECT);
                                                    fbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tag_selector));
                                                    fbtn.setTextColor(Color.rgb(16, 189, 205));
                                                    tagList.add(fbtn.getText().toString());
                                                } else {
                                                    ToastUtil.showError("最多可以添加5个标签～～");
                                                }
                                            }
                                        }
                                    });

                                    // The dialog closes only after a successful add. The window's
                                    // soft input mode is then set to keep hidden the keyboard that
                                    // was opened for the dialog.
                                    dialog.cancel();
                                    TagActivity.this.getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                }
                            } else {
                                ToastUtil.showError("请输入要添加的标签～～");
                            }
                        }
                    });
                    // Zero spacing lets inputView fill the dialog. Here the view is set before
                    // show(), unlike replacing the content afterwards.
                    dialog.setView(inputView, 0, 0, 0, 0);
                    dialog.show();

                } else {
                    if (tagList != null && tagList.size() >= 5) {
                        ToastUtil.showError("最多可以添加5个标签～～");
                    } else if (lay_flow.getChildCount() >= 20) {
                        ToastUtil.showError("自定义标签数量已达上限");
                    }
                }
                break;
        }
    }
}
