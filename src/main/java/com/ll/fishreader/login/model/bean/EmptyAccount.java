/*
 * Type with no fields for the SMS reply's data. AccountManager substitutes a new instance when the
 * reply has none.
 */
package com.ll.fishreader.login.model.bean;

public class EmptyAccount {
}
