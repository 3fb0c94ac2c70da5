package com.ll.fishreader.model.bean;

/**
 * One reading-time entry in the upload to Book/readBookRecord (the "read_time" list).
 */
public class ReadTimeBean {
}
