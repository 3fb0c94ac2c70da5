/*
 * Tests the path from card JSON to template objects. TemplateFactory.parseCard builds a card class
 * for each card_type and an item class for each item_type it knows, dropping the rest, and two
 * filters then rework the resulting list in place. CARDS mixes known cards, an unknown card type,
 * a bare string, an unknown item type and a card whose item type it does not accept, so each test
 * works from the same mix.
 */
package com.ll.fishreader.modulation;

import com.ll.fishreader.modulation.filters.InfinityCardSplitFilter;
import com.ll.fishreader.modulation.filters.UserInterestSettingCardFilter;
import com.ll.fishreader.modulation.protocol.TemplateFactory;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.base.TemplateCardBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7030;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7121;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard8000;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard8001;
import com.ll.fishreader.modulation.protocol.impl.TemplateItem710800;
import com.ll.fishreader.modulation.protocol.impl.TemplateItem801100;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemplateFactoryTest {
    /**
     * Seven entries: 8001 with four items, a bare string, type 1234, 8000, 7121, 7030, and an 8001
     * with a single item.
     */
    private static final String CARDS = "["
            + "{card_type:8001, title:'主编力荐', mid:'c1', items:["
            + "  {item_type:7108, book_id:'1', title:'A'}, {item_type:7108, book_id:'2', title:'B'},"
            + "  {item_type:9999}, {item_type:7108, book_id:'3', title:'C'}]},"
            + "'not a card', {card_type:1234, title:'unknown'},"
            + "{card_type:8000, items:[{item_type:8011, title:'排行榜', act_url:'x', thumbs:['p.png']}]},"
            + "{card_type:7121, title:'偏好'},"
            + "{card_type:7030, title:'one', items:[{item_type:7108, title:'lost'}]},"
            + "{card_type:8001, title:'single', items:[{item_type:7108, book_id:'9', title:'S'}]}]";

    @Test
    public void parsesHeldCardsAndItemsByTypeAndDropsTheRest() {
        List<TemplateBase> cards = TemplateFactory.parseCard(CARDS);

        // 5 = the seven entries minus the bare string and the unknown type 1234.
        assertEquals(5, cards.size());
        TemplateCard8001 books = (TemplateCard8001) cards.get(0);
        // The expected ids contain the card type 8001 and, for the item, the item type 7108.
        assertEquals("010000800100000000", books.getContainerId());
        assertEquals("c1", books.getCardAttr().getMid());
        // Three items are left, because the item of type 9999 is dropped.
        assertEquals(3, books.getItems().size());
        TemplateItem710800 first = (TemplateItem710800) books.getItems().get(0);
        assertEquals("010000800100007108", first.getContainerId());
        assertEquals("A", first.getBookDetailBean().getTitle());
        TemplateItem801100 banner = (TemplateItem801100) cards.get(1).getItems().get(0);
        assertTrue(cards.get(1) instanceof TemplateCard8000);
        assertEquals("p.png", banner.getImgs().get(0));
        assertTrue(cards.get(2) instanceof TemplateCard7121);
        // 7030's item type 7108 is not in its table, so the card comes without items.
        assertTrue(cards.get(3) instanceof TemplateCard7030);
        assertTrue(cards.get(3).getItems().isEmpty());

        // Malformed JSON gives an empty list and does not throw.
        assertTrue(TemplateFactory.parseCard("{broken").isEmpty());
    }

    @Test
    public void splitsMultiItemCardsOnePerCardAndKeepsASingleItem() {
        List<TemplateBase> cards = TemplateFactory.parseCard(CARDS);
        new InfinityCardSplitFilter().processFilter(cards);

        // 5 → 7: the first 8001 card's three items become three one-item cards, and every other
        // card stays as it is.
        assertEquals(7, cards.size());
        TemplateCardBase original = (TemplateCardBase) cards.get(0);
        assertEquals("A", ((TemplateItem710800) original.getItems().get(0)).getBookDetailBean().getTitle());
        assertEquals("主编力荐", original.getCardAttr().getTitle());
        // The first card of the split group keeps the title, the second gets a null title, and
        // only the last of the group shows the bottom divider.
        assertFalse(original.isShowBottomDivider());
        TemplateCardBase second = (TemplateCardBase) cards.get(1);
        TemplateCardBase last = (TemplateCardBase) cards.get(2);
        assertTrue(second instanceof TemplateCard8001);
        assertEquals(1, second.getItems().size());
        assertNull(second.getCardAttr().getTitle());
        assertFalse(second.isShowBottomDivider());
        assertEquals("C", ((TemplateItem710800) last.getItems().get(0)).getBookDetailBean().getTitle());
        assertTrue(last.isShowBottomDivider());
        // All cards split from one card share the same stat object.
        assertSame(original.stat, last.stat);

        // Index 6 is the single-item 8001, which is kept whole with its divider.
        TemplateCardBase single = (TemplateCardBase) cards.get(6);
        assertEquals(1, single.getItems().size());
        assertTrue(single.isShowBottomDivider());
    }

    @Test
    public void hidesTheInterestCardOnceInterestsAreSet() {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        // The filter works on its own ArrayList copy of the parsed cards.
        List<TemplateBase> cards = new ArrayList<>(TemplateFactory.parseCard(CARDS));
        new UserInterestSettingCardFilter().processFilter(cards);
        // With the preference not yet set, the 7121 interest card stays, so all five cards remain.
        assertEquals(5, cards.size());

        SharedPrefs.getInstance().putBoolean("user_interest_tag_set", true);
        new UserInterestSettingCardFilter().processFilter(cards);
        // Once "user_interest_tag_set" is true, only the 7121 card is removed, leaving four.
        assertEquals(4, cards.size());
        for (TemplateBase card : cards) {
            assertFalse(card instanceof TemplateCard7121);
        }
    }
}
