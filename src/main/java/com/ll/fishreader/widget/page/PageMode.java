package com.ll.fishreader.widget.page;

/**
 * applyPageMode builds a different PageAnimation for each constant. Only SCROLL also receives the
 * PageLoader.
 */
public enum PageMode {
  SIMULATION, //仿真
  COVER,      //覆盖
  SLIDE,      //滑动
  NONE,       //无效果
  SCROLL      //滚动
}
