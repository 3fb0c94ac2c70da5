package com.ll.fishreader.bookshelf.model.bean;

import com.ll.fishreader.model.bean.CollBookBean;

/**
 * One book on the shelf list.
 */
public class BookShelfItem {
    public CollBookBean collBook;
}
