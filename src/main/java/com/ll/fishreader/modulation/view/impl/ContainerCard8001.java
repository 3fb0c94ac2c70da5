package com.ll.fishreader.modulation.view.impl;

import com.ll.fishreader.modulation.view.base.ContainerCardBase;

/**
 * The container of card 8001.
 */
public class ContainerCard8001 extends ContainerCardBase {
}
