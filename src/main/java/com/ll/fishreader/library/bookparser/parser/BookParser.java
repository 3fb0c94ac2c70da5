package com.ll.fishreader.library.bookparser.parser;

import com.ll.fishreader.library.bookparser.model.ChapterContent;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Book内容解析器
 */
interface BookParser {

    /**
     * 根据response判断当前解析器是否接受这个请求!
     *
     * @param request  request
     * @param response response
     * @return 是否赞成接收.
     * @throws Throwable 异常
     */
    boolean accepts(Request request, Response response) throws Throwable;

    /**
     * 解析 OkHttp {@link okhttp3.Response}
     *
     * @param response response
     * @return 章节内容
     * @throws Throwable Any unexpected exceptions
     */
    ChapterContent parse(Response response) throws Throwable;

    /**
     * 清除缓存
     */
    void clear();

}
