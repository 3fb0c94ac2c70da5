package com.ll.fishreader.modulation.view.impl;

/**
 * The empty container under the name ContainerDefine gives it.
 */
public class EmptyContainer extends ContainerCardEmpty {
}
