package com.ll.fishreader.model.bean;

/**
 * One book's reading record in the upload to Book/readBookRecord (the "book_record" map).
 */
public class ReadRecordBean {
}
