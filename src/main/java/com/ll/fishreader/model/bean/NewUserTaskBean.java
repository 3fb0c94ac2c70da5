package com.ll.fishreader.model.bean;

/**
 * Server answer for the new-user welfare task; the app passes it on without reading its fields.
 */
public class NewUserTaskBean {
}
