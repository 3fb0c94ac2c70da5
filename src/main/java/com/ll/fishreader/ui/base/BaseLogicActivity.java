package com.ll.fishreader.ui.base;

/**
 * The home screen's base: the BaseRxActivity steps, with onPostSetContentView for window setup.
 */
public abstract class BaseLogicActivity extends BaseRxActivity {
}
