/*
 * Binds rows of one personal-center list in one of three modes chosen by flag: 0 shows purchase
 * records from records, 1 shows won goods from getGoods, and 2 shows posts from shaiDans with one
 * shared avatar and user name. getView inflates a mode-specific layout only when it gets no
 * recycled view, caches that layout's child views in a ViewHolder tag, then fills them from the
 * list for the current flag. In mode 2 the support, comment and share views get tags and this
 * adapter as their click listener, and onClick forwards the tapped row's position to the IClick
 * set through adapterClick. Images go through the shared ImageLoader, and each ImageView's tag
 * remembers its last URL so rebinding the same row does not restart a load.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.bean.MyBuyRecord;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.hor_progressbar.RoundCornerProgressBar;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * getView reads row data only from records, getGoods or shaiDans, indexed by the row position, and
 * never from the elements of the base Integer list.
 */
public class PersonalCenterAdapter extends BaseArrayListAdapter<Integer> implements View.OnClickListener {
    /**
     * Picks both the layout and the data source, as 0, 1 or 2. It is read when a row is first
     * inflated and again at every bind, and a recycled row keeps the layout of the flag it was
     * built for, so flag should be set before rows are created and kept while they exist.
     */
    public int flag = 0;
    public ArrayList<MyBuyRecord> records = null;
    ArrayList<GetGoods> getGoods = null;
    ArrayList<ShaiDan> shaiDans = null;
    /**
     * Avatar URL shown on every mode-2 row; while it is empty no avatar load is started.
     */
    public String shaiDansHeadUrl = "";

    public ArrayList<MyBuyRecord> getRecords() {
        return records;
    }

    /**
     * Replaces the mode-0 data and asks the list to rebind its visible rows; the same pattern
     * holds for the other two setters.
     */
    public void setRecords(ArrayList<MyBuyRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public ArrayList<GetGoods> getGetGoods() {
        return getGoods;
    }

    public void setGetGoods(ArrayList<GetGoods> getGoods) {
        this.getGoods = getGoods;
        notifyDataSetChanged();
    }

    public ArrayList<ShaiDan> getShaiDans() {
        return shaiDans;
    }

    public void setShaiDans(ArrayList<ShaiDan> shaiDans) {
        this.shaiDans = shaiDans;
        notifyDataSetChanged();
    }

    /**
     * Display name written, trimmed, into every mode-2 row; only the two-argument constructor sets
     * it.
     */
    String mUsername;

    public PersonalCenterAdapter(Activity context) {
        super(context);
        // Loaded once here and replayed by onClick on every support tap.
        animation = AnimationUtils.loadAnimation(context, R.anim.support_one);
    }

    public PersonalCenterAdapter(Activity context, String username) {
        super(context);
        this.mUsername = username;
        animation = AnimationUtils.loadAnimation(context, R.anim.support_one);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a new row is inflated for flag; a recycled view is reused together with the holder
        // it was built with.
        if (view == null) {
            viewHolder = new ViewHolder();

            switch (flag) {
                case 0:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_mybuy_record, null);

                    viewHolder.img = (ImageView) view.findViewById(R.id.img_goods);
                    viewHolder.tvName = (TextView) view.findViewById(R.id.tv_goods_name);
                    viewHolder.tvGetName = (TextView) view.findViewById(R.id.tv_get_name);
                    viewHolder.tvPublishTime = (TextView) view.findViewById(R.id.tv_publish_time);
                    viewHolder.tvJoinNum = (TextView) view.findViewById(R.id.tv_join_num);
                    viewHolder.tvAllNum = (TextView) view.findViewById(R.id.tv_all_num);
                    viewHolder.tvResidueNum = (TextView) view.findViewById(R.id.tv_residue_num);
                    viewHolder.bar = (RoundCornerProgressBar) view.findViewById(R.id.progressBar_hor_recordlist);
                    viewHolder.tvHint = (TextView) view.findViewById(R.id.tv_publishing_hint);
                    break;
                case 1:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_my_get_goods, null);

                    viewHolder.gImg = (ImageView) view.findViewById(R.id.img_goods);
                    viewHolder.tvgName = (TextView) view.findViewById(R.id.tv_goods_name);
                    viewHolder.tvLuckyNo = (TextView) view.findViewById(R.id.tv_lucky_no);
                    viewHolder.tvgPublishTime = (TextView) view.findViewById(R.id.tv_publish_time);
                    viewHolder.tvBuyNum = (TextView) view.findViewById(R.id.tv_buy_num);
                    viewHolder.imgArrow = (ImageView) view.findViewById(R.id.img_arrow);
                    // The arrow and status views of this goods layout are hidden once at inflation
                    // and never shown again by this adapter.
                    viewHolder.imgArrow.setVisibility(View.GONE);
                    viewHolder.layout11 = (TextView) view.findViewById(R.id.tv_g_status);
                    viewHolder.layout11.setVisibility(View.GONE);
                    break;
                case 2:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_shaidan_share, null);
                    viewHolder.imgUser = (ImageView) view.findViewById(R.id.img_user);
                    viewHolder.img1 = (ImageView) view.findViewById(R.id.img_1);
                    viewHolder.img2 = (ImageView) view.findViewById(R.id.img_2);
                    viewHolder.img3 = (ImageView) view.findViewById(R.id.img_3);
                    viewHolder.tvsName = (TextView) view.findViewById(R.id.tv_name);
                    viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                    viewHolder.tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
                    viewHolder.tvConcent = (TextView) view.findViewById(R.id.tv_content);
                    viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                    viewHolder.tvSupportNum = (TextView) view.findViewById(R.id.tv_support_num);
                    viewHolder.tvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
                    viewHolder.tvShare = (TextView) view.findViewById(R.id.tv_share);
                    viewHolder.tvSupportOne = (TextView) view.findViewById(R.id.tv_support_one);
                    // Captures the layout's original compound drawables so a recycled row can
                    // restore them after it has shown the supported icon.
                    viewHolder.supportDrawables = viewHolder.tvSupportNum.getCompoundDrawables();
                    break;
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        switch (flag) {
            case 0:
                // With a null or empty records list the row keeps whatever it showed when inflated
                // or last bound.
                if (records != null && records.size() > 0) {
                    MyBuyRecord record = records.get(position);
                    // The title is the period number in parentheses before the goods name, e.g.
                    // period 12 gives (第12期) followed by the name.
                    viewHolder.tvName.setText("(第" + record.getPeriod_number() + "期)" + record.getGoods_name());

                    ImageLoader loader = ImageLoader.getInstance();
                    String imgUrl = HomeConfig.HOME_IMG_WEBSITE + record.getGoods_picture();
                    // Comparing with the tag skips the load when this ImageView already shows or
                    // is loading this URL, which is the case when the same row is rebound.
                    if (!imgUrl.equals(viewHolder.img.getTag())) {
                        viewHolder.img.setTag(imgUrl);
                        loader.displayImage(imgUrl, viewHolder.img, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
                    }
                    int status = record.getStatus();
                    // status chooses which views are visible, and each of the three cases sets the
                    // visibility of all seven status views, because a recycled row may still show
                    // another status's views. Any other status value changes nothing.
                    switch (status) {
                        case 0:
                            viewHolder.tvHint.setVisibility(View.GONE);
                            viewHolder.tvGetName.setVisibility(View.GONE);
                            viewHolder.tvPublishTime.setVisibility(View.GONE);

                            viewHolder.tvAllNum.setVisibility(View.VISIBLE);
                            viewHolder.tvResidueNum.setVisibility(View.VISIBLE);
                            viewHolder.bar.setVisibility(View.VISIBLE);
                            viewHolder.tvJoinNum.setVisibility(View.VISIBLE);

                            String allNum = record.getCode_quantity();

                            String num = record.getUser_buy_num();
                            String sales = record.getCode_sales();

                            String joinNum = "本期参与：" + num + "人次";

                            // Colors only the count: the prefix 本期参与： is 5 characters and 人次 is
                            // the last 2, so for num "3" the string has length 8 and the span
                            // covers index 5 to 6.
                            viewHolder.tvJoinNum.setText(TextViewUtil.setForegroundColorSpan(joinNum, 5, joinNum.length() - 2, mContext.getResources().getString(
                                    R.string.main_color)));

                            viewHolder.tvAllNum.setText("总需" + allNum + "人次");
                            String leftNum = "剩余" + record.getLeft_num();
                            // Colors everything after the 2-character prefix 剩余, which is the
                            // remaining count.
                            viewHolder.tvResidueNum.setText(TextViewUtil.setForegroundColorSpan(leftNum, 2, leftNum.length(), mContext.getResources().getString(
                                    R.string.blue_color)));

                            // Drops any fractional part so Integer.valueOf can parse the value,
                            // e.g. "200.00" becomes "200" and sets the bar max to 200; sales is
                            // cut the same way.
                            if (!TextUtils.isEmpty(allNum) && allNum.contains(".")) {
                                allNum = allNum.substring(0, allNum.indexOf("."));
                            }
                            if (!TextUtils.isEmpty(sales) && sales.contains(".")) {
                                sales = sales.substring(0, sales.indexOf("."));
                            }
                            // An empty quantity or sales value resets the bar to the default max
                            // of 100 or to zero progress.
                            if (!TextUtils.isEmpty(allNum)) {
                                viewHolder.bar.setMax(Integer.valueOf(allNum));
                            } else {
                                viewHolder.bar.setMax(100);
                            }
                            if (!TextUtils.isEmpty(sales)) {
                                viewHolder.bar.setProgress(Integer.valueOf(sales));
                            } else {
                                viewHolder.bar.setProgress(0);
                            }
                            break;
                        case 1:
                            viewHolder.tvGetName.setVisibility(View.GONE);
                            viewHolder.tvPublishTime.setVisibility(View.GONE);
                            viewHolder.tvAllNum.setVisibility(View.GONE);
                            viewHolder.tvResidueNum.setVisibility(View.GONE);
                            viewHolder.bar.setVisibility(View.GONE);
                            // Only the join count and the hint are shown in this status; the hint
                            // text itself comes from the layout.
                            viewHolder.tvHint.setVisibility(View.VISIBLE);
                            viewHolder.tvJoinNum.setVisibility(View.VISIBLE);

                            String num1 = record.getUser_buy_num();

                            String joinNum1 = "本期参与：" + num1 + "人次";

                            viewHolder.tvJoinNum.setText(TextViewUtil.setForegroundColorSpan(joinNum1, 5, joinNum1.length() - 2, mContext.getResources().getString(
                                    R.string.main_color)));
                            break;
                        case 2:
                            viewHolder.tvHint.setVisibility(View.GONE);

                            viewHolder.tvGetName.setVisibility(View.VISIBLE);
                            viewHolder.tvPublishTime.setVisibility(View.VISIBLE);

                            viewHolder.tvJoinNum.setVisibility(View.GONE);
                            viewHolder.bar.setVisibility(View.GONE);
                            viewHolder.tvAllNum.setVisibility(View.GONE);
                            viewHolder.tvResidueNum.setVisibility(View.GONE);

                            // The trimmed winner name is colored after the 4-character prefix
                            // 获得者：.
                            String getName = record.getUser_name().trim();
                            String publishTime = record.getEnd_time();

                            getName = "获得者：" + getName;
                            viewHolder.tvGetName.setText(TextViewUtil.setForegroundColorSpan(getName, 4, getName.length(), mContext.getResources().getString(
                                    R.string.blue_color)));
                            viewHolder.tvPublishTime.setText("揭晓时间：" + publishTime);
                            break;
                    }
                }
                break;
            case 1:
                // Hidden on every mode-1 bind, before the data checks, so it stays hidden even
                // when no goods are bound.
                viewHolder.tvBuyNum.setVisibility(View.GONE);
                if (getGoods != null && getGoods.size() > 0) {
                    // A position past the end of getGoods returns the row without rebinding its
                    // text or image.
                    if (getGoods != null && getGoods.size() > position) {
                        GetGoods goods = getGoods.get(position);
                        viewHolder.tvgName.setText("(第" + goods.getPeriod_number() + "期)" + goods.getGoods_name());

                        ImageLoader loader = ImageLoader.getInstance();
                        String imgUrl = HomeConfig.HOME_IMG_WEBSITE + goods.getGoods_picture();
                        if (!imgUrl.equals(viewHolder.gImg.getTag())) {
                            viewHolder.gImg.setTag(imgUrl);
                            loader.displayImage(imgUrl, viewHolder.gImg, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
                        }

                        String luckyText = "幸运号码：" + goods.getLucky_code();
                        // Colors the code after the 5-character prefix 幸运号码： with a fixed hex
                        // color rather than a color resource.
                        viewHolder.tvLuckyNo.setText(TextViewUtil.setForegroundColorSpan(luckyText, 5, luckyText.length(), "#fe5008"));
                        viewHolder.tvgPublishTime.setText("揭晓时间：" + goods.getEnd_time());
                    }
                }
                break;
            case 2:
                if (shaiDans != null && shaiDans.size() > 0) {
                    ShaiDan shai = shaiDans.get(position);

                    ImageLoader loader = ImageLoader.getInstance();

                    // Every row uses the same avatar URL, so after the first load the tag check
                    // skips reloading on each rebind.
                    if (!TextUtils.isEmpty(shaiDansHeadUrl) && !shaiDansHeadUrl.equals(viewHolder.imgUser.getTag())) {
                        viewHolder.imgUser.setTag(shaiDansHeadUrl);
                        loader.displayImage(shaiDansHeadUrl, viewHolder.imgUser, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
                    }
                    shai.getUser_name();

                    String name = "(第" + shai.getPeriod_number() + "期)" + shai.getProduct_name();
                    String time = shai.getCreated_at();
                    // created_at is either a formatted date or a millisecond timestamp
                    if (time == null || !time.contains("-")) {
                        // Only the dash test decides the format, so any value without a dash must
                        // be a decimal number, since Long.parseLong throws NumberFormatException
                        // otherwise.
                        long createTime = Long.parseLong(shai.getCreated_at());
                        time = StringUtil.formatTime(createTime, "yyyy-MM-dd HH:mm:ss");
                    }
                    String title = shai.getTitle();
                    String content = shai.getContent();
                    ArrayList<String> imgs = shai.getPictures();
                    String commentNum = shai.getComment_num();
                    // Concatenating with an empty string makes setText receive text rather than an
                    // int, which it would treat as a string resource id.
                    String supportNum = shai.getUp_num() + "";
                    int supportFlag = shai.getIs_up();
                    // An is_up of 0 leaves the support view tappable with black text and the
                    // original icon; any other value disables it and shows the highlighted icon.
                    // Both branches set color, enabled state and drawable, so a recycled row never
                    // keeps the previous row's state.
                    if (supportFlag == 0) {
                        viewHolder.tvSupportNum.setEnabled(true);
                        viewHolder.tvSupportNum.setTextColor(mContext.getResources().getColor(R.color.txt_color_black));
                        viewHolder.tvSupportNum.setCompoundDrawables(viewHolder.supportDrawables[0], viewHolder.supportDrawables[1],
                                viewHolder.supportDrawables[2], viewHolder.supportDrawables[3]);
                    } else {
                        viewHolder.tvSupportNum.setEnabled(false);
                        viewHolder.tvSupportNum.setTextColor(mContext.getResources().getColor(R.color.main_color));
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.sum_btn_010_pre);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());// 这一步必须要做,否则不会显示.
                        viewHolder.tvSupportNum.setCompoundDrawables(drawable, null, null, null);
                    }
                    viewHolder.tvSupportNum.setText(supportNum);

                    viewHolder.tvCommentNum.setText(commentNum);
                    viewHolder.tvsName.setText(mUsername.trim());
                    viewHolder.tvTitle.setText(title);
                    viewHolder.tvGoodsName.setText(name);
                    viewHolder.tvTime.setText(time);
                    viewHolder.tvConcent.setText(content);

                    String url0 = "", url1 = "", url2 = "";
                    // Only the first three pictures are used and any further ones are ignored.
                    // With fewer pictures the remaining URLs stay empty, and those ImageViews are
                    // cleared.
                    for (int i = 0; i < imgs.size(); i++) {
                        switch (i) {
                            case 0:
                                url0 = imgs.get(i);
                                break;
                            case 1:
                                url1 = imgs.get(i);
                                break;
                            case 2:
                                url2 = imgs.get(i);
                                break;
                        }
                    }
                    if (!TextUtils.isEmpty(url0)) {
                        ImageLoader loader1 = ImageLoader.getInstance();
                        // Post pictures are loaded from a different base URL than goods images.
                        String imgUrl0 = HomeConfig.HOME_USER_POST_WEBSITE + url0;
                        if (!imgUrl0.equals(viewHolder.img1.getTag())) {
                            viewHolder.img1.setTag(imgUrl0);
                            loader1.displayImage(imgUrl0, viewHolder.img1, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
                        }
                    } else {
                        clearImage(viewHolder.img1);
                    }

                    if (!TextUtils.isEmpty(url1)) {
                        ImageLoader loader1 = ImageLoader.getInstance();
                        String imgUrl1 = HomeConfig.HOME_USER_POST_WEBSITE + url1;
                        if (!imgUrl1.equals(viewHolder.img2.getTag())) {
                            viewHolder.img2.setTag(imgUrl1);
                            loader1.displayImage(imgUrl1, viewHolder.img2, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
                        }
                    } else {
                        clearImage(viewHolder.img2);
                    }

                    if (!TextUtils.isEmpty(url2)) {
                        ImageLoader loader1 = ImageLoader.getInstance();
                        String imgUrl2 = HomeConfig.HOME_USER_POST_WEBSITE + url2;
                        if (!imgUrl2.equals(viewHolder.img3.getTag())) {
                            viewHolder.img3.setTag(imgUrl2);
                            loader1.displayImage(imgUrl2, viewHolder.img3, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
                        }
                    } else {
                        clearImage(viewHolder.img3);
                    }
                    // These tags are what onClick reads: tvSupportOne, tvCommentNum and tvShare
                    // carry the row position, while tvSupportNum carries the whole holder so
                    // onClick can reach tvSupportOne for both the position and the animation.
                    viewHolder.tvSupportOne.setTag(position);
                    viewHolder.tvSupportNum.setTag(viewHolder);
                    viewHolder.tvCommentNum.setTag(position);
                    viewHolder.tvShare.setTag(position);
                    // Listeners are attached only in mode 2 and only when shaiDans has items.
                    viewHolder.tvSupportNum.setOnClickListener(this);
                    viewHolder.tvCommentNum.setOnClickListener(this);
                    viewHolder.tvShare.setOnClickListener(this);
                }
                break;
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                // The cast relies on getView having tagged this view with an Integer position.
                int pos3 = (Integer) v.getTag();
                if (api != null) {
                    api.share(pos3);
                }
                break;
            case R.id.tv_support_num:
                final ViewHolder viewHolder = (ViewHolder) v.getTag();
                int pos = (Integer) viewHolder.tvSupportOne.getTag();
                if (api != null) {
                    api.support(pos);
                    // Shows the overlay text and plays the shared animation, and a Handler created
                    // on the click thread hides it again 1000 ms later. The support count is not
                    // changed here; it changes only when the row is rebound from shaiDans.
                    viewHolder.tvSupportOne.setVisibility(View.VISIBLE);
                    viewHolder.tvSupportOne.startAnimation(animation);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            viewHolder.tvSupportOne.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
                break;
            case R.id.tv_comment_num:
                int pos2 = (Integer) v.getTag();
                if (api != null) {
                    api.evaluate(pos2);
                }
                break;
        }
    }

    /**
     * Registers the receiver of share, support and comment taps; a later call replaces the earlier
     * one.
     */
    public void adapterClick(IClick api) {
        this.api = api;
    }

    IClick api;

    /**
     * Each callback receives the position that getView stored in the tapped view's tag, which
     * indexes shaiDans.
     */
    public interface IClick {
        void share(int position);

        void support(int position);

        void evaluate(int position);

        void enterHeart(int position);
    }


    /**
     * One instance is shared by all rows and loaded in each constructor.
     */
    private Animation animation;

    /**
     * Has fields for all three layouts, but only the fields of the layout it was created with are
     * set; the rest stay null.
     */
    static final class ViewHolder {
        ImageView img, gImg, imgUser, img1, img2, img3;
        TextView tvName, tvgName, tvLuckyNo, tvgPublishTime, layout11, tvBuyNum;
        TextView tvGetName, tvPublishTime, tvJoinNum;
        TextView tvAllNum, tvResidueNum, tvHint, tvsName;
        RoundCornerProgressBar bar;

        TextView tvTitle, tvGoodsName, tvTime, tvSupportOne;
        TextView tvConcent, tvSupportNum, tvCommentNum, tvShare;
        ImageView imgArrow;
        /**
         * Original drawables of tvSupportNum in left, top, right, bottom order, as returned by
         * getCompoundDrawables.
         */
        Drawable[] supportDrawables;

    }
}
