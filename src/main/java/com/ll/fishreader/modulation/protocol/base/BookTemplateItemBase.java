/*
 * Parses an item's JSON object with Gson into a BookDetailBean, which subclasses read through
 * getBookDetailBean.
 */
package com.ll.fishreader.modulation.protocol.base;

import com.google.gson.Gson;
import com.ll.fishreader.model.bean.BookDetailBean;

import org.json.JSONObject;

/**
 * des: 书籍信息 template item base
 */

public abstract class BookTemplateItemBase extends TemplateItemBase {
    private BookDetailBean bookDetailBean;

    @Override
    protected boolean parseItemAttr(JSONObject data) {
        try {
            bookDetailBean = new Gson().fromJson(data.toString(), BookDetailBean.class);
        }catch (Throwable t){

        }
        // True comes back even when Gson throws, and the bean then keeps its previous value, which
        // is null at first.
        return true;
    }

    public BookDetailBean getBookDetailBean(){
        return bookDetailBean;
    }
}
