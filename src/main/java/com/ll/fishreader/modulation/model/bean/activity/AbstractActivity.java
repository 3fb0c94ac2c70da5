package com.ll.fishreader.modulation.model.bean.activity;

/**
 * An activity the server sends with a page's templates (its "data").
 */
public abstract class AbstractActivity {
}
