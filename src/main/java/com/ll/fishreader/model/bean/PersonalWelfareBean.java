package com.ll.fishreader.model.bean;

/**
 * Server answer for the personal welfare info; the app passes it on without reading its fields.
 */
public class PersonalWelfareBean {
}
