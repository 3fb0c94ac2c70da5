/*
 * Binds one recommended-book item in the reader: the cover through Glide, with placeholder and
 * error images, the title, a formatted reader count and night or day text colours. initView must
 * run before onBind, since bindBook writes into the views it looks up.
 */
package com.ll.fishreader.widget.page.templates.recommend.holder;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.model.local.ReadSettings;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.ui.base.adapter.BaseViewHolder;
import com.ll.paofureader.R;

import java.text.DecimalFormat;

public class RecommendBookHolder extends BaseViewHolder {
    private static final String TAG = "ReaderRecommendBookHolder";

    private ImageView coverView;
    private TextView nameView;
    private TextView readersView;

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_reader_recommend;
    }

    @Override
    public void initView() {
        coverView = (ImageView) findById(R.id.recommend_cover_image);
        nameView = (TextView) findById(R.id.recommend_name_tv);
        readersView = (TextView) findById(R.id.recommend_reader_person_tv);
    }

    @Override
    public void onBind(Object data, int pos) {
        // The data is cast without a check, so the adapter must only pass ReaderRecItemBean items
        // here.
        bindBook((ReaderRecItemBean) data, pos);
    }

    public void bindBook(ReaderRecItemBean recBook, int position) {

        Glide.with(getContext())
                .load(recBook.getCoverUrl())
                .centerCrop()
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_book_load_error)
                .into(coverView);

        // A null or empty title shows as an empty string.
        nameView.setText(TextUtils.isEmpty(recBook.getBookName()) ? "" : recBook.getBookName());

        // Counts below 10000 are shown whole, e.g. 9999 gives "9999人在读"; larger counts are divided
        // by 10000 and shown with one decimal, e.g. 12345 gives 1.2345, shown as "1.2万人在读".
        if (recBook.getReaderCount() < 10000) {
            readersView.setText(recBook.getReaderCount() + "人在读");
        } else {
            float count = (float) recBook.getReaderCount() / 10000;
            String number = new DecimalFormat("0.0").format(count);
            String newText = number + "万人在读";
            readersView.setText(newText);
        }

        // The night setting is read at each bind, so items bound after a mode switch pick up the
        // new colours.
        if (ReadSettings.getInstance().isNightMode()) {
            nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
            readersView.setTextColor(ContextCompat.getColor(context, R.color.reader_recommend_text));
        } else {
            nameView.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            readersView.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
        }
    }
}
