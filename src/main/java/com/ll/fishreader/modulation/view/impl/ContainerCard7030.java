package com.ll.fishreader.modulation.view.impl;

import com.ll.fishreader.modulation.view.base.ContainerCardBase;

/**
 * The container of card 7030.
 */
public class ContainerCard7030 extends ContainerCardBase {
}
