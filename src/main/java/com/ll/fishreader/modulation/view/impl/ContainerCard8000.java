package com.ll.fishreader.modulation.view.impl;

import com.ll.fishreader.modulation.view.base.ContainerCardBase;

/**
 * The container of card 8000.
 */
public class ContainerCard8000 extends ContainerCardBase {
}
