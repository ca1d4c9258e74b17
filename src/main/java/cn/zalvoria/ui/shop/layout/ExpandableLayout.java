/*
 * Shows a vertical list of product types, each row a header with name and price above a detail
 * area, with the detail open for at most one row at a time. setData stores the list and inflates
 * the container once, and addProductTypes appends to that stored list, so setData must run first.
 * Both then rebuild every row through updateExpandableView. The open row's index is kept in
 * currentChek across rebuilds, so a header tap only changes that index and rebuilds. Each detail
 * area turns the product's HTML content into plain text pieces with ImageViews between them, and
 * the images are fetched through the shared Volley request queue.
 */
package cn.zalvoria.ui.shop.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.entity.ProductType;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import cn.zalvoria.ui.user.UserOriginalImgActivity;

import java.util.ArrayList;
import java.util.List;

public class ExpandableLayout extends LinearLayout {
    private LinearLayout mContainer;
    private List<ProductType> mProductTypes;
    private Context mContext;
    /**
     * Index of the row whose detail area is open; it starts at 0, so the first row opens first. It
     * is not reset when setData brings a new list, so with a shorter list no row is open.
     */
    private int currentChek=0;

    public ExpandableLayout(Context context) {
        super(context);
        mContext = context;
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 设置组列表
     * 
     * @param productTypes
     */
    public void setData(List<ProductType> productTypes) {
        // Passing the same list object again is ignored. A new list replaces the rows shown.
        if (productTypes == null || productTypes.isEmpty() || productTypes == mProductTypes) {
            return;
        }
        mProductTypes = productTypes;
        // The layout is attached once; a later list is shown in the same container.
        mContainer = mContainer != null ? mContainer
                : (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.shop_product_type,
                this, true).findViewById(R.id.container);
        updateExpandableView();
    }

    /**
     * 添加组列表
     * 
     * @param productTypes
     */
    public void addProductTypes(List<ProductType> productTypes) {
        if (productTypes == null || productTypes.isEmpty()) {
            return;
        }
        // Appends into the very list object stored by setData, so the list the caller passed there
        // grows as well.
        mProductTypes.addAll(productTypes);
        updateExpandableView();
    }

    private void updateExpandableView() {
        // Each call discards all row views and builds them again, creating new listeners and new
        // image requests every time.
        mContainer.removeAllViews();
        for (int i = 0; i < mProductTypes.size(); i++) {
            ProductType productType = mProductTypes.get(i);
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_product_type_item,
                    null);
            // The holder only collects this row's views while it is being filled and is not reused
            // across rebuilds.
            ViewHolder item = new ViewHolder();
            item.lay_head = (RelativeLayout) convertView.findViewById(R.id.lay_head);
            item.type_name = (TextView) convertView.findViewById(R.id.type_name);
            item.type_price = (TextView) convertView.findViewById(R.id.type_price);
            item.ig_expand = (ImageButton) convertView.findViewById(R.id.ig_expand);
            item.lay_desc = (LinearLayout) convertView.findViewById(R.id.lay_desc);
            item.type_desc = (TextView) convertView.findViewById(R.id.type_desc);
            item.type_image = (NetworkImageView) convertView.findViewById(R.id.type_image);

            item.type_name.setText(productType.getName());
            String typePrice = mContext.getString(R.string.shop_product_type_price);
            // The price is put into the format string taken from resources.
            item.type_price.setText(String.format(typePrice, productType.getPrice()));

            // Only the open row shows its detail area and the up arrow; every other row hides its
            // detail with GONE and shows the down arrow.
            if (currentChek == i) {
                item.lay_desc.setVisibility(View.VISIBLE);
                item.ig_expand.setImageResource(R.drawable.up);
            } else {
                item.lay_desc.setVisibility(View.GONE);
                item.ig_expand.setImageResource(R.drawable.down);
            }

            // With a single row there is no other row to switch to, so the arrow is hidden.
            if (mProductTypes.size() == 1) {
                item.ig_expand.setVisibility(View.GONE);
            }else {
                item.ig_expand.setVisibility(View.VISIBLE);
            }

            if (StringUtil.isNotBlank(productType.getContent())) {
                item.type_desc.setVisibility(View.VISIBLE);

                // Raw newlines are removed before parsing, so any line breaks in the parsed text
                // come from the HTML tags.
                String content = productType.getContent().replace("\n", "").trim();
                Spanned spanned = Html.fromHtml(content, null, null);

                SpannableStringBuilder spannableStringBuilder;
                // getSpans and getSpanStart are needed, so the parsed result is used directly when
                // it is already a builder and copied into one otherwise.
                if (spanned instanceof SpannableStringBuilder) {
                    spannableStringBuilder = (SpannableStringBuilder) spanned;
                } else {
                    spannableStringBuilder = new SpannableStringBuilder(spanned);
                }
                // Each ImageSpan stands for one img tag: its source is the image URL, and its
                // start is the index of the single placeholder character for it in the text.
                ImageSpan[] imageSpans = spannableStringBuilder.getSpans(0,
                        spannableStringBuilder.length(), ImageSpan.class);

                List<String> imageUrls = new ArrayList<String>();
                List<Integer> pos = new ArrayList<Integer>();
                for (ImageSpan imageSpan : imageSpans) {
                    String imageUrl = imageSpan.getSource();
                    int start = spannableStringBuilder.getSpanStart(imageSpan);
                    imageUrls.add(imageUrl);
                    pos.add(start);
                }

                // Plain text, still holding one placeholder character per image; all styling spans
                // are dropped.
                final String string = spanned.toString();
                if (pos != null && !pos.isEmpty()) {
                    // Prepending 0 turns pos into segment starts, one more than the image count:
                    // segment 0 runs up to the first image, and segment j runs from image j's
                    // placeholder to the next one. Example: "ab", image, "cd", image, "e" gives a
                    // 7-character string with images at 2 and 5, so pos is [0,2,5] and the
                    // segments are "ab", "cd" and "e".
                    pos.add(0, 0);

                    for (int j = 0; j < pos.size(); j++) {
                        TextView textView = new TextView(mContext);
                        textView.setPadding(20, 20, 20, 0);
                        textView.setLineSpacing(0, (float) 0.96);
                        textView.setTextColor(getResources().getColor(R.color.profile_tv_color));

                        final ImageView imageView = new ImageView(mContext);
                        imageView.setPadding(0, 20, 0, 0);
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                        textView.setLayoutParams(params);
                        textView.setLineSpacing(0, (float) 0.96);
                        boolean isadd;
                        // The last segment runs from just past the last image (and a line break right
                        // after it) to the end of the text. It is dropped when no character would remain.
                        if (j == pos.size() - 1 && j != 0) {
                            if (string.length() < pos.get(j) + 2) {
                                textView.setText("");
                                isadd = false;
                            } else {
                                // Skips the image's placeholder character, the whole span, and a line break
                                // right after it.
                                textView.setText(string.substring(pos.get(j) + (string.startsWith("\n", pos.get(j) + 1) ? 2 : 1), string.length()));
                                isadd = true;
                            }
                        } else if (j == 0) {
                            // Text before the first image; an image at index 0 gives an empty
                            // string, which is still added.
                            textView.setText(string.substring(0, pos.get(j + 1)));
                            isadd = true;
                        } else if (string.length() < pos.get(j) + 2
                                || pos.get(j) + 2 > pos.get(j + 1)) {
                            textView.setText("");
                            isadd = false;
                        } else {
                            textView.setText(string.substring(pos.get(j) + (string.startsWith("\n", pos.get(j) + 1) ? 2 : 1), pos.get(j + 1)));
                            isadd = true;
                        }

                        // From j = 1 on, image j-1 is added before its following text, so lay_desc
                        // reads text, image, text, image, and so on.
                        if (j != 0) {
                            final String imgTag = imageUrls.get(j - 1);
                            if (StringUtil.isNotBlank(imgTag)) {
                                imageView.setTag(imgTag);
                                // Max width and height of 0 make Volley decode the image at full
                                // size, and RGB_565 uses 2 bytes per pixel.
                                ImageRequest imageRequest = new ImageRequest(imgTag,
                                        new Response.Listener<Bitmap>() {
                                            //加载图片
                                            @Override
                                            public void onResponse(Bitmap response) {
                                                imageView.setImageBitmap(response);
                                                // Keeps the aspect ratio at the view's current
                                                // width: a 1080-wide view and a 600x400 bitmap give
                                                // h = 1080 * 400 / 600 = 720.
                                                int h = imageView.getWidth() * response.getHeight()
                                                        / response.getWidth();
                                                LayoutParams params = new LayoutParams(
                                                        LayoutParams.MATCH_PARENT,
                                                        h);
                                                imageView.setLayoutParams(params);
                                            }
                                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                            // On failure the ImageView stays empty and keeps its
                                            // padding.
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                            }
                                        });
                                GlobalContext.getInstance().getRequestQueue().add(imageRequest);
                            } else {
                                // A blank source sends no request and shows the loading drawable
                                // instead.
                                imageView.setImageResource(R.drawable.loading);
                            }

                            item.lay_desc.addView(imageView);
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap opens the full image screen with this image's URL,
                                    // which is captured per image.
                                    mContext.startActivity(UserOriginalImgActivity.newIntent(imgTag,
                                            1));
                                }
                            });
                        }
                        // Empty segments are not added, so no padded blank TextView sits between
                        // adjacent images.
                        if (isadd) {
                        	item.lay_desc.addView(textView);
                        }
                    }
                } else {
                    // Without images the whole text becomes one TextView; toString drops styling
                    // such as bold or links.
                    TextView textView = new TextView(mContext);
                    textView.setPadding(20, 20, 20, 0);
                    textView.setLineSpacing(0, (float) 0.96);
                    textView.setTextColor(getResources().getColor(R.color.profile_tv_color));
                    textView.setText(spanned.toString());
                    item.lay_desc.addView(textView);
                }
            } else {
                // type_desc is shown only when content exists; the detail text and images
                // themselves go into lay_desc.
                item.type_desc.setVisibility(View.GONE);
            }

            // NetworkImageView shows the default drawable while the image loads and again if
            // loading fails.
            if (StringUtil.isNotBlank(productType.getUrl())) {
                item.type_image.setVisibility(View.VISIBLE);
                item.type_image.setDefaultImageResId(R.drawable.default_drdrawable);
                item.type_image.setErrorImageResId(R.drawable.default_drdrawable);
                item.type_image.setImageUrl(productType.getUrl(), GlobalContext.getInstance()
                        .getImageLoader());
            } else {
                item.type_image.setVisibility(View.GONE);
            }
            // The click listener reads this index back from the tag.
            item.lay_head.setTag(i);

            item.lay_head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();

                    // Tapping the header that is already open changes nothing, so a row cannot be
                    // closed by tapping it again.
                    if (currentChek != p) {
                        currentChek = p;
                        updateExpandableView();
                    }
                }
            });
            mContainer.addView(convertView);
        }
    }

    /**
     * Holds one row's views looked up from shop_product_type_item during a single rebuild.
     */
    private class ViewHolder {
        private RelativeLayout lay_head;
        private TextView type_name;
        private TextView type_price;
        private ImageButton ig_expand;
        private LinearLayout lay_desc;
        private TextView type_desc;
        private NetworkImageView type_image;
    }
}
