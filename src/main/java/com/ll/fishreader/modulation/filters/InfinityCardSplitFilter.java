/*
 * Splits a card whose item list runs past one page into several cards of the same template, so the
 * list of cards grows. processFilter walks the list by index and hands each SplitTemplateCardBase
 * that is not yet marked split to doSplit. doSplit keeps the first page in the original card,
 * builds one card per extra page by reflection, and inserts them right after it. The split flag on
 * both the original and the new cards keeps the outer loop from splitting them again.
 */
package com.ll.fishreader.modulation.filters;

import android.support.annotation.NonNull;

import com.ll.fishreader.modulation.protocol.base.CardAttr;
import com.ll.fishreader.modulation.protocol.base.SplitTemplateCardBase;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板{@link SplitTemplateCardBase}中的items数量大于一页时，
 * 进行折叠，变成多个一样的{@link TemplateBase}。
 *
 * 即是，本类把返回的模板数量改变了。
 */
public class InfinityCardSplitFilter implements ITemplateBaseFilter {

    /**
     * 一页展示多少个item
     */
    private int pageSize = 1;

    @Override
    public void processFilter(@NonNull List<TemplateBase> list) {
        // The bound is read on every pass because doSplit inserts cards after index i while this
        // loop runs.
        for (int i = 0; i < list.size(); ++i) {
            TemplateBase templateBase = list.get(i);
            // Cards already marked split, whether new copies or originals handled before, are
            // passed over, so a repeated run leaves the list unchanged.
            boolean needToSplit = templateBase instanceof SplitTemplateCardBase &&
                    !((SplitTemplateCardBase) templateBase).isLocalIsSplit();
            if (needToSplit) {
                doSplit(list, (SplitTemplateCardBase) templateBase, i);
            }
        }
    }

    /**
     * 实际的折叠方法：第一页留在原卡片中，其余每页复制成一张新卡片，
     * 插入到原卡片之后。
     *
     * @param currentBaseIndex {@link TemplateBase}
     *                         在{@param allBases}中的索引。
     */
    private void doSplit(@NonNull List<TemplateBase> allBases,
                         SplitTemplateCardBase baseBean, int currentBaseIndex) {
        List<TemplateBase> items = baseBean.getItems();
        // The first page stays in the original card. For example, with a page size of 1 and 4 items,
        // ceil(3 / 1) = 3 new cards. Null items or items that fit in one page give 0.
        final int extraCards = items != null && items.size() > this.pageSize
                ? (int) Math.ceil((double) (items.size() - this.pageSize) / this.pageSize)
                : 0;
        if (extraCards > 0) {
            List<SplitTemplateCardBase> pagedBean = new ArrayList<>();
            for (int i = 0; i < extraCards; ++i) {
                SplitTemplateCardBase bean = createNewInstance(baseBean);
                // If any copy cannot be built, this returns before the original or the list is
                // changed.
                if (bean == null) {
                    return;
                }
                // Copying the container and template ids makes each copy render as the same kind
                // of card as the original.
                bean.setContainerId(baseBean.getContainerId());
                bean.setTemplateId(baseBean.getTemplateId());
                bean.setCardAttr(new CardAttr());
                bean.setLocalIsSplit(true);
                if (i == extraCards - 1) {
                    bean.setShowBottomDivider(true);
                } else {
                    bean.setShowBottomDivider(false);
                }
                pagedBean.add(bean);
            }
            baseBean.setLocalIsSplit(true);
            // The original card hides its divider; only the last new card shows one.
            baseBean.setShowBottomDivider(false);
            // The original keeps items [0, pageSize); the rest are split across the copies below.
            baseBean.setItems(items.subList(0, this.pageSize));
            items = items.subList(this.pageSize, items.size());
            for (int i = 0; i < pagedBean.size(); ++i) {
                int startIndex = i * this.pageSize;
                // The last page is cut short at the list's end; with a page size of 2 and 3 items
                // left, card 0 gets [0,2) and card 1 gets [2,3).
                int endIndex =
                        startIndex + this.pageSize > items.size() ? items.size()
                                : (i * this.pageSize + this.pageSize);
                TemplateBase bean = pagedBean.get(i);
                bean.setItems(items.subList(startIndex, endIndex));
                // Each copy shares the original's stat object rather than a copy of it.
                bean.stat = baseBean.stat;
            }
            // Inserting at the next index keeps the pages in order right after the original card.
            allBases.addAll(currentBaseIndex + 1, pagedBean);
        }
    }

    // 按原卡片的类型新建一张卡片，失败时返回null
    private SplitTemplateCardBase createNewInstance(SplitTemplateCardBase baseBean) {
        try {
            // Works only if the card's class has an accessible no-argument constructor; any error,
            // including from that constructor, gives the null result.
            return baseBean.getClass().newInstance();
        } catch (Throwable e) {
            return null;
        }
    }
}
