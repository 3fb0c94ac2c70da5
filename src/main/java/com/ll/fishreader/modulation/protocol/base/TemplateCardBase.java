/*
 * Parses a card's JSON in a fixed order: card_type (0 when absent), then the header from title,
 * brief and mid, then the subclass's own attributes, and last the items through TemplateFactory
 * with this card as their parent.
 */
package com.ll.fishreader.modulation.protocol.base;

import com.ll.fishreader.modulation.protocol.TemplateFactory;

import org.json.JSONObject;

/**
 * A card: its header (CardAttr) and its items, parsed by their item_type under this card's type.
 */
public abstract class TemplateCardBase extends TemplateBase {
    private int cardType;
    private CardAttr cardAttr;
    /**
     * Every card starts with its bottom divider shown, and only the setter turns it off.
     */
    private boolean showBottomDivider = true;

    @Override
    protected boolean parseData(JSONObject json) {
        cardType = json.optInt("card_type");
        cardAttr = new CardAttr(json);
        // The return value of parseCardAttr is not checked, and parseData always returns true, so
        // a card is never dropped at this level.
        parseCardAttr(json);
        setItems(TemplateFactory.parseItem(json.optJSONArray("items"), this));
        return true;
    }

    /**
     * The card type's own attributes.
     */
    protected abstract boolean parseCardAttr(JSONObject json);

    public int getCardType() {
        return cardType;
    }

    public CardAttr getCardAttr() {
        return cardAttr;
    }

    public void setCardAttr(CardAttr cardAttr) {
        this.cardAttr = cardAttr;
    }

    public boolean isShowBottomDivider() {
        return showBottomDivider;
    }

    public void setShowBottomDivider(boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }
}
