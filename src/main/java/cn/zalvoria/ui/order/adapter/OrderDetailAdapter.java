/*
 * Backs an order-detail list in which an optional service row sits at position 0 and one row per
 * ordered product follows, each product row showing its name, date, headcount, price, refund
 * amount, check number and thumbnail. The product row's controls and status image depend on the
 * product status (OrderShopEnum) and on isB. Refund requests go through a chain of Volley calls
 * and dialogs: getPriProduct, then showHint, then getTicketNum or dialog, then getCancel.
 * Accepting or rejecting a refund goes through setBack. Every request is skipped when no Expert is
 * cached, and the response callbacks update the row whose holder was stored in mainholder by the
 * last click.
 */
package cn.zalvoria.ui.order.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.MaxRefundTicketResp;
import cn.zalvoria.entity.OrderDetail.OrderProduct;
import cn.zalvoria.entity.OrderDetail.OrderService;
import cn.zalvoria.entity.OrderEnum;
import cn.zalvoria.entity.OrderShopEnum;
import cn.zalvoria.entity.ProductDetail;
import cn.zalvoria.entity.ProductPriResp;
import cn.zalvoria.entity.Resp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.ProductDetailActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailAdapter extends BaseAdapter {

    /**
     * The row type ids are 0 and 1, below getViewTypeCount.
     */
    private static final int TYPE_SERVICE = 0;
    private static final int TYPE_PRODUCT = 1;

    /**
     * Inflates all rows and dialogs and starts ProductDetailActivity; getView also casts it to
     * Activity to read display metrics, so it must be an Activity.
     */
    private Context mContext;
    /**
     * Parent for the AlertDialogs built from product-row clicks; showHint uses mContext instead.
     */
    private Activity activity;
    /**
     * Product rows come from this list in order, offset by one when a service row is present.
     */
    private List<OrderProduct> mProducts;
    /**
     * Only the value "0" lets the cancel button show; any other value hides it after the status
     * branches run, whatever status the product has.
     */
    private String isB;
    /**
     * Holder of the most recently clicked row; getCancel and setBack update whichever row it
     * points to when their responses arrive, not necessarily the row whose request was sent.
     */
    private ViewHolder mainholder;
    /**
     * Read once from WCache at construction; when null every network method returns without
     * sending anything.
     */
    private Expert expert=null;//专家
    private boolean isOld = false;
    private OrderService service = null;
    /**
     * Parses the product finish date, for example "2020-03-05".
     */
    private SimpleDateFormat formatter_num = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the parsed date for display, so "2020-03-05" becomes "2020年03月05日".
     */
    private SimpleDateFormat formatter_num1 = new SimpleDateFormat("yyyy年MM月dd日");

    public OrderDetailAdapter(Context context, List<OrderProduct> products, OrderService service, Activity activity, String isB) {
        mContext = context;
        mProducts = products;
        this.service = service;
        this.activity=activity;
        this.isB=isB;
        expert=WCache.getCacheExpert();
    }

    @Override
    public int getCount() {
        // The service row adds one to the count; 3 products plus a service give 4 rows.
        return service == null ? mProducts.size() : mProducts.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // 服务多一的布局
        return service == null ? 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With a service, only position 0 is the service row and every other position is a
        // product.
        if (service != null) {
            switch (position) {
                case 0:
                    return TYPE_SERVICE;
                default:
                    return TYPE_PRODUCT;
            }
        }
        return TYPE_PRODUCT;
    }

    public List<OrderProduct> getProducts() {
        return mProducts;
    }

    public void setProducts(List<OrderProduct> products) {
        // The list is replaced without notifyDataSetChanged, so the caller has to trigger the
        // refresh.
        mProducts = products;
    }

    public boolean isOld() {
        return isOld;
    }

    @Override
    public Object getItem(int position) {
        // Product positions shift back by one when the service row exists: with a service,
        // position 2 reads mProducts.get(1).
        return getItemViewType(position) == TYPE_SERVICE ? service : mProducts.get(service == null ? position : position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Service rows are built separately and never reach the ViewHolder code below, so a
        // recycled view here is always a product row.
        if (getItemViewType(position) == TYPE_SERVICE) {
            return getServiceView(convertView, parent);
        }
        // A new view gets its children looked up once and cached in a ViewHolder tag; a recycled
        // view reuses that holder, so every visibility and text set below must be set again for
        // each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_detail_pro_item, parent, false);
            holder = new ViewHolder();
            holder.oder_cancel = (Button) convertView.findViewById(R.id.oder_cancel);
            holder.oder_title=(TextView)convertView.findViewById(R.id.oder_title);
            holder.oder_date = (TextView) convertView.findViewById(R.id.oder_date);
            holder.oder_num = (TextView)convertView.findViewById(R.id.oder_num);
            holder.oder_money = (TextView)convertView.findViewById(R.id.oder_money);
            holder.oder_cancel_money = (TextView) convertView.findViewById(R.id.oder_cancelmoney);
            holder.oder_hint=(ImageView)convertView.findViewById(R.id.oder_hint);
            holder.oder_img=(NetworkImageView)convertView.findViewById(R.id.oder_img);
            holder.btn_baok = (Button)convertView.findViewById(R.id.oder_baok);
            holder.btn_bacancel = (Button)convertView.findViewById(R.id.oder_bacancel);
            holder.oder_line=convertView.findViewById(R.id.oder_line);
            holder.order_checknum=(TextView)convertView.findViewById(R.id.oder_checknum);
            holder.lay_checknum = (LinearLayout) convertView.findViewById(R.id.lay_checknum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderProduct product=(OrderProduct) getItem(position);
        // "0" stands for "no check number" throughout the method, covering both a null and a blank
        // value.
        String checknum="0";
        if(product.getCheck_number()!=null&& StringUtils.isNotBlank(product.getCheck_number()))
            checknum =product.getCheck_number();
        holder.oder_title.setText(product.getPro_name());
        final String date=product.getFinish_date();
        // The refund amount line appears only for a nonzero amount; for example 50 shows "有50元退款".
        if(product.getRefund_money()!=0){
            holder.oder_cancel_money.setVisibility(View.VISIBLE);
            holder.oder_cancel_money.setText(String.format("有%d元退款",product.getRefund_money()));
        }else
            holder.oder_cancel_money.setVisibility(View.GONE);
        // On a ParseException only the stack trace is printed and the date text is left as it was.
        try {
            Date start= formatter_num.parse(date);
            String date_s=formatter_num1.format(start);
            holder.oder_date.setText(date_s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // show_refund controls the accept and reject buttons together with their divider; the
        // divider is decided again further down.
        if(!product.isShow_refund()){
            holder.btn_bacancel.setVisibility(View.GONE);
            holder.btn_baok.setVisibility(View.GONE);
            holder.oder_line.setVisibility(View.GONE);
        }else{
            holder.btn_bacancel.setVisibility(View.VISIBLE);
            holder.btn_baok.setVisibility(View.VISIBLE);
            holder.oder_line.setVisibility(View.VISIBLE);
        }

        holder.oder_num.setText(product.getNum()+"人");
        holder.oder_money.setText("¥"+product.getPrice()+"元");
        final String status=product.getStatus();
        if(isB.equals("0"))
            holder.oder_cancel.setVisibility(View.VISIBLE);
        // density converts the dp sizes below to pixels.
        float density=-1;
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;

        // A product with a check number that is not in status OS_1 or OS_3 gets a 75dp thumbnail,
        // and all others get 60dp. At density 2.0 that is 150 or 120 pixels, with 20 pixel margins
        // on each side.
        if(!"0".equals(checknum)&&!OrderShopEnum.OS_1.getStaus().equals(status)&&!OrderShopEnum.OS_3.getStaus().equals(status)) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(75.0f*density),(int)(75.0f*density));
            lp.setMargins((int)(10.0f*density), (int)(10.0f*density), (int)(10.0f*density),(int)(10.0f*density));
            holder.oder_img.setLayoutParams(lp);
        }else{
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(60.0f*density),(int)(60.0f*density));
            lp.setMargins((int)(10.0f*density), (int)(10.0f*density), (int)(10.0f*density),(int)(10.0f*density));
            holder.oder_img.setLayoutParams(lp);
        }
        holder.oder_img.setErrorImageResId(R.drawable.loading);
        // The loading drawable is shown when the thumbnail URL fails to load.
        holder.oder_img.setImageUrl(product.getThumb(),GlobalContext.getInstance().getImageLoader());

        // Tapping the thumbnail opens the product detail screen for this product id.
        holder.oder_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=ProductDetailActivity.newIntent(product.getPro_id(),false);
                mContext.startActivity(intent);
            }
        });


        // OS_1 and OS_3 hide the cancel button, status image and check number views.
        if(OrderShopEnum.OS_1.getStaus().equals(status)){
            holder.oder_cancel.setVisibility(View.GONE);
            holder.oder_hint.setVisibility(View.GONE);
            holder.order_checknum.setVisibility(View.GONE);
            holder.lay_checknum.setVisibility(View.GONE);
        }else if(OrderShopEnum.OS_3.getStaus().equals(status)){
            holder.oder_cancel.setVisibility(View.GONE);
            holder.oder_hint.setVisibility(View.GONE);
            holder.order_checknum.setVisibility(View.GONE);
            holder.lay_checknum.setVisibility(View.GONE);
        }else if(OrderShopEnum.OS_2.getStaus().equals(status)){//可以退款
            final String itemId=product.getId();
            final String productId=product.getPro_id();
            final String productCa=product.getCategory();

            holder.order_checknum.setVisibility(View.VISIBLE);
            // The check number text is made visible, but its container only appears when a real
            // check number exists.
            if(checknum!=null&&!"0".equals(checknum))
                holder.lay_checknum.setVisibility(View.VISIBLE);
            else
                holder.lay_checknum.setVisibility(View.GONE);
            holder.order_checknum.setText(checknum+"（取票辅助码）");
            holder.oder_cancel.setVisibility(View.VISIBLE);
            holder.oder_hint.setVisibility(View.GONE);

            // The refundable count is the ordered number minus what has already been refunded; num
            // "5" with refund_number 2 gives "3". The count is captured now, so a later refund
            // does not change it until the row is bound again.
            final String number=(Integer.parseInt(product.getNum())-product.getRefund_number())+"";

            holder.oder_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is stored before the request chain starts so that getCancel can
                    // update this row on success.
                    mainholder=holder;
                    // The product id, category and item id are parsed as ints here, so non-numeric
                    // values throw at click time.
                    getPriProduct(Integer.parseInt(productId),Integer.parseInt(productCa),number,date,Integer.parseInt(itemId));
                }
            });
        }else if(OrderShopEnum.OS_4.getStaus().equals(status)){
            // OS_4 shows the return_money image with green refund text, and OS_5 below shows
            // backsuccess with pink text; neither status can start a refund.
            holder.oder_hint.setVisibility(View.VISIBLE);
            holder.oder_hint.setImageResource(R.drawable.return_money);
            holder.oder_cancel.setVisibility(View.GONE);
            holder.oder_cancel_money.setTextColor(Color.rgb(73, 214, 136));
            holder.order_checknum.setVisibility(View.VISIBLE);
            if(checknum!=null&&!"0".equals(checknum))
                holder.lay_checknum.setVisibility(View.VISIBLE);
            else
                holder.lay_checknum.setVisibility(View.GONE);
            holder.order_checknum.setText(checknum+"（取票辅助码）");
        }else if(OrderShopEnum.OS_5.getStaus().equals(status)){
            holder.oder_hint.setVisibility(View.VISIBLE);
            holder.oder_hint.setImageResource(R.drawable.backsuccess);
            holder.oder_cancel.setVisibility(View.GONE);
            holder.oder_cancel_money.setTextColor(Color.rgb(255, 184, 184));
            holder.order_checknum.setVisibility(View.VISIBLE);
            if(checknum!=null&&!"0".equals(checknum))
                holder.lay_checknum.setVisibility(View.VISIBLE);
            else
                holder.lay_checknum.setVisibility(View.GONE);
            holder.order_checknum.setText(checknum+"（取票辅助码）");
        }
        // This check overrides both the early isB check and the OS_2 branch, so for any isB other
        // than "0" the cancel button ends up hidden.
        if(!isB.equals("0"))
            holder.oder_cancel.setVisibility(View.GONE);
        // The divider follows the final button state: it is shown when either the cancel button or
        // the accept button is visible.
        if(holder.oder_cancel.getVisibility()==View.VISIBLE||holder.btn_baok.getVisibility()==View.VISIBLE)
            holder.oder_line.setVisibility(View.VISIBLE);
        else
            holder.oder_line.setVisibility(View.GONE);

        // The product goes into the button tag, so the click handler uses the product bound last
        // to this recycled view rather than the captured one.
        holder.btn_bacancel.setTag(product);
        holder.btn_bacancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final OrderProduct product = (OrderProduct)v.getTag();
                mainholder= holder;

                View view = LayoutInflater.from(mContext).inflate(R.layout.cancel_result, null);
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialog.setView(view, 0, 0, 0, 0);
                dialog.show();
                final EditText editText = (EditText) view.findViewById(R.id.et_num);
                view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String hint=editText.getText().toString();
                        if(StringUtils.isBlank(hint)){
                            ToastUtil.showError("请输入拒绝理由");
                        }else{
                            // The dialog stays open until setBack's response or error closes it.
                            setBack(product.getId(),30,hint,dialog);
                        }
                    }
                });
            }
        });

        holder.btn_baok.setTag(product);
        // Accepting asks for confirmation and sends status 10 with an empty reason; setBack leaves
        // that reason out of the request.
        holder.btn_baok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final OrderProduct product = (OrderProduct)v.getTag();
                mainholder= holder;
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_ok, null);
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialog.setView(view, 0, 0, 0, 0);
                dialog.show();
                view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setBack(product.getId(), 10, "", dialog);
                    }
                });


            }
        });
        return convertView;
    }

    /**
     * Submits a refund for number tickets of the order item itemId. On code 0 the row stored in
     * mainholder switches to the refund-pending image and its cancel button and divider are
     * hidden. Nothing is sent when no expert is cached.
     */
    protected void getCancel(String itemId,String num) {
        // expert_id and access_token are sent with every request in this class; id and number say
        // which item and how many tickets to refund.
        if(expert!=null){
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("id",itemId);
            params.put("number", num);
            String url = "https://api.petshop.example/v1/b/expert-order/refund-order";
            Log.i("info",url);
            PublicReq.request(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String respJSON) {
                    // The response is assumed to parse to a non-null Resp with a code.
                    Resp resp = GsonHelper.parseObject(respJSON, Resp.class);
                    // On success only the mainholder row is changed on screen; the list data keeps
                    // the old status until it is reloaded.
                    if(resp.getCode()==0){
                        ToastUtil.showMes("财务会在7-15个工作日内办理退款，请耐心等待");
                        mainholder.oder_hint.setVisibility(View.VISIBLE);
                        mainholder.oder_hint.setImageResource(R.drawable.return_money);
                        mainholder.oder_cancel.setVisibility(View.GONE);
                        mainholder.oder_line.setVisibility(View.GONE);
                    }else{
                        ToastUtil.showMes(resp.getMsg());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error the row is left unchanged.
                    ToastUtil.showError(R.string.network_error);
                }
            },params);
        }

    }

    /**
     * Builds the refund quantity dialog. num is the maximum allowed, itemId is the order item id
     * passed to getCancel, and type 1 shows the extra hint line.
     */
    private void dialog(final int itemId,final int num,int type){
        View view = LayoutInflater.from(mContext).inflate(R.layout.cancel_hint, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        TextView tv_num=(TextView)view.findViewById(R.id.tv_num);
        final EditText et_num=(EditText)view.findViewById(R.id.et_num);
        // type 1 comes only from getTicketNum, where the maximum may have been capped by the
        // server's remaining ticket count.
        if(type==1)
            view.findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.tv_hint).setVisibility(View.GONE);

        // Focusing the input asks for the soft keyboard on the dialog's window.
        et_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        });
        // Typing only warns about an amount above num; the OK button below does the real check.
        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field is not checked.
                if(StringUtils.isBlank(s.toString()))
                    return;
                int tick=parseTick(s.toString());
                if(tick>num){
                    ToastUtil.showError("您当前最多可退"+num+"张票");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The maximum refundable count is shown as plain digits.
        tv_num.setText(String.format("%d", num));
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String num_str = et_num.getText().toString();
                // Blank input and an amount of 0 are refused. Anything parseTick cannot read
                // counts as Integer.MAX_VALUE and so fails the next check. With num 3, "5" raises
                // the maximum toast while "2" is sent.
                if (StringUtils.isBlank(num_str)||parseTick(num_str)==0) {
                    ToastUtil.showError("请输入需要退款的订单数量");
                } else {
                  int tick=parseTick(num_str);
                  if(tick>num){
                      ToastUtil.showError("您当前最多可退"+num+"张票");
                  }else{
                      // The typed string is sent as entered, not the parsed value, and the dialog
                      // closes before the response arrives.
                      getCancel(itemId+"", num_str);
                      dialog.cancel();
                  }
                }
            }
        });
    }


    /** The typed refund quantity; digits past an int's range count as more than any maximum. */
    private static int parseTick(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Any text Integer.parseInt cannot read also ends here, such as "abc" or
            // "99999999999", and the result is above every allowed maximum.
            return Integer.MAX_VALUE;
        }
    }

    //获取剩余可取票的张数
    private void getTicketNum(final int itemId,final int num, String date) {
        // Asks the server how many tickets remain for date; the dialog only opens when the code is
        // 0.
        if(expert!=null){
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("date", date);
            String url = "https://api.petshop.example/v1/b/expert-order/get-total-tickets-number";
            PublicReq.request(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String respJSON) {
                    MaxRefundTicketResp resp= GsonHelper.parseObject(respJSON, MaxRefundTicketResp.class);
                    if(resp.getCode()==0){
                        // The dialog's maximum is the smaller of the item's refundable count and
                        // the server's number; with num 5 and 3 remaining the dialog allows 3.
                        if(num>resp.getNumber().getNumber()){
                            dialog(itemId,resp.getNumber().getNumber(),1);
                        }else{
                            dialog(itemId,num,1);
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);
        }

    }

    //接受或者拒绝退单,接受status=10，拒绝status=30,30要传拒绝理由
    private void setBack(String order_id,int status,String massage,final Dialog dialog){
        // Called only from the accept and reject buttons, which set mainholder first.
        if(expert!=null){
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("order_id", order_id);
            params.put("status",status+"");
            // The reason is sent only for status 30, under the key "massage".
            if(30==status)
                params.put("massage",massage);
            String url = "https://api.petshop.example/v1/b/expert-order/expert-edit-order-refund";
            PublicReq.request(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String respJSON) {
                    Resp resp=GsonHelper.parseObject(respJSON, Resp.class);
                    // The dialog is closed for every outcome, on a response and on an error alike.
                    dialog.cancel();
                    if(resp.getCode()==0){
                        ToastUtil.showMes("提交成功");
                        // On success the row's accept and reject buttons and its divider are
                        // hidden; the list data is not changed.
                        mainholder.btn_bacancel.setVisibility(View.GONE);
                        mainholder.btn_baok.setVisibility(View.GONE);
                        mainholder.oder_line.setVisibility(View.GONE);
                    }else
                        ToastUtil.showMes("提交失败，请刷新页面重试");

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showError(R.string.network_error);
                    dialog.cancel();
                }
            }, params);
        }
    }

    //获取产品的信息，弹出产品的退改规则
    private void getPriProduct(final int productId, final int productCa, final String num, final String date,final int itemId) {
        // Fetches product info only to read its refund rules; num, date and itemId are passed
        // through to showHint.
        if(expert!=null){
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("pro_id",productId+"");
            params.put("category", productCa+"");
            String url = "https://api.petshop.example/v1/b/expert-product/get-product-info";

            PublicReq.request(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String respJSON) {
                    ProductPriResp respData= GsonHelper.parseObject(respJSON, ProductPriResp.class);
                    // A null parse result gets the data-error toast, and an unsuccessful response
                    // shows the server's message.
                    if(respData!=null){
                        if(respData.isSuccess()){//请求成功
                            showHint(respData.getProduct(),num,date,productId,productCa,itemId);
                        }else{
                            ToastUtil.showError(respData.getMsg());
                        }
                    }else{
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);
        }
    }

    protected void showHint(ProductDetail product,final String num, final String date,final int productId, final int productCa, final int itemId) {
        // Built with mContext rather than activity, unlike the other dialogs in this class.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_hint, null);
        // show runs the AlertDialog's creation, which installs its default layout; setContentView
        // afterwards replaces that layout with view, so the two calls must stay in this order.
        dialog.show();
        dialog.setContentView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.title);
        tv_title.setText("该产品退改规则如下");
        TextView tv_msg = (TextView) view.findViewById(R.id.msg);
        String str = product.getReturns();
        // The refund rules arrive as HTML and are reduced to plain text, so links and styling are
        // dropped.
        String content = Html.fromHtml(str).toString();
        tv_msg.setText(content);
        tv_msg.setLineSpacing(0.0f,0.96f);
        tv_msg.setGravity(Gravity.LEFT);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules dialog closes before the next step begins.
                dialog.cancel();
                // Only productId 2 with category 6 asks the server for remaining tickets first;
                // every other product goes straight to the quantity dialog with type 0.
                if((productId==2)&&(productCa==6)){//判断产品，获取取票上限的弹框
                    getTicketNum(itemId,Integer.parseInt(num),date);
                }else{
                    dialog(itemId,Integer.parseInt(num),0);
                }
            }
        });
    }

    /** The service order's row: its kind and the status of the service (OrderEnum). */
    private View getServiceView(View convertView, ViewGroup parent) {
        // Unlike product rows, no holder is cached, so tv_status is looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_detail_service_item, parent, false);
        }
        // An unknown status code yields null, and the row then shows empty text on a transparent
        // background.
        OrderEnum oe = OrderEnum.getOrderStausBySCode(service.getStatus());
        TextView status = (TextView) convertView.findViewById(R.id.tv_status);
        status.setText(oe == null ? "" : oe.getText());
        // The enum's color string goes through Color.parseColor, which throws if the string is not
        // a valid color.
        status.setBackgroundColor(oe == null ? Color.TRANSPARENT : Color.parseColor(oe.getColor()));
        return convertView;
    }

    /**
     * Caches the product row's child views; mainholder keeps one of these so that network
     * callbacks can change that row later.
     */
    class ViewHolder{
        private TextView oder_title,oder_date,oder_num,oder_money,order_checknum,oder_cancel_money;
        private ImageView oder_hint;
        private NetworkImageView oder_img;
        private Button btn_baok,btn_bacancel,oder_cancel;
        private View oder_line;
        private LinearLayout lay_checknum;
    }

}
