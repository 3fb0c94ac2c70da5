package com.ll.fishreader.widget.page.templates.view;

/**
 * Data handed to TemplateViewLoader.createView; the loaders fetch their own, so it carries nothing.
 */
public class TemplateViewData {
}
