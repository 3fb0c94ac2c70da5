/*
 * Declares the callbacks a chapter loader reports to: one chapter's load status with its source,
 * and whether loading the chapter list succeeded or failed.
 */
package com.ll.fishreader.library.bookparser.listener;

import android.support.annotation.Nullable;

import com.ll.fishreader.model.bean.ChapterBean;
import com.ll.fishreader.widget.page.TxtChapter;

import java.util.List;

public interface ChapterLoadCallback {
  void onChapterLoad(int status, TxtChapter chapter, @Nullable String currentSource);

  void onChapterListLoadFinish(List<ChapterBean> chapterList);

  void onChapterListLoadFailed();
}
