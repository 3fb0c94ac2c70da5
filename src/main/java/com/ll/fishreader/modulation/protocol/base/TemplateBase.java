package com.ll.fishreader.modulation.protocol.base;

import org.json.JSONObject;

import java.util.List;

/**
 * One server-driven template (a card or one of its items). TemplateFactory creates it by its class
 * name and calls parse by name; subclasses need a public no-argument constructor.
 */
public abstract class TemplateBase {
    /**
     * The report tag the server gives a card ("stat"); split copies share their card's.
     */
    public String stat;

    private String templateId;
    private String containerId;
    private List<TemplateBase> items;

    /**
     * Fills this template from its JSON; null when the data does not make a template.
     */
    public TemplateBase parse(String templateId, String containerId, TemplateBase parent, JSONObject json) {
        this.templateId = templateId;
        this.containerId = containerId;
        this.stat = json.optString("stat", null);
        return parseData(json) ? this : null;
    }

    protected abstract boolean parseData(JSONObject json);

    public List<TemplateBase> getItems() {
        return items;
    }

    public void setItems(List<TemplateBase> items) {
        this.items = items;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }
}
