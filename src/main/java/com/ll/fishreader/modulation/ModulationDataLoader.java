/*
 * Fetches one page of a channel from ModulationRepository, turns its templates JSON into filtered
 * TemplateBase cards and its data JSON into activity beans, and stores both on the package. Per
 * channel key ("from") it remembers the last page number and package loaded, and nextIndexPackage
 * builds the next request from them. That bookkeeping is written only inside map, after a page
 * arrived and parsed, so a failed load leaves paging where it was. The two maps are shared between
 * the calling thread and the thread that emits the response, so each access locks the loader.
 */
package com.ll.fishreader.modulation;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ll.fishreader.modulation.filters.ITemplateBaseFilter;
import com.ll.fishreader.modulation.filters.InfinityCardSplitFilter;
import com.ll.fishreader.modulation.filters.UserInterestSettingCardFilter;
import com.ll.fishreader.modulation.model.bean.activity.AbstractActivity;
import com.ll.fishreader.modulation.model.bean.activity.NewUserGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.modulation.protocol.TemplateFactory;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

/**
 * Loads the pages of a channel (/Book/home) and turns them into templates and activities. Each
 * channel ("from") pages on its own: a reload starts at page 1, the next page carries on from the
 * last page loaded with the action values the server sent with it.
 */
public class ModulationDataLoader {
    /**
     * The activities a page's data may hold, by key.
     */
    private static final Map<String, Class<? extends AbstractActivity>> ACTIVITY_KEYS = new LinkedHashMap<>();

    static {
        // A LinkedHashMap keeps this order, so parsed activities appear in the list in the order
        // put here.
        ACTIVITY_KEYS.put("new_user_gift", NewUserGiftActivity.class);
        ACTIVITY_KEYS.put("new_user_read_gift", NewUserReadGiftActivity.class);
        ACTIVITY_KEYS.put("float_widget", RecommendFloatWidgetActivity.class);
    }

    /**
     * Keyed by channel: the page number and package of the last successful load.
     */
    private final Map<String, Integer> pages = new HashMap<>();
    private final Map<String, ModulationIndexPackage> lastPackages = new HashMap<>();

    public Single<ModulationIndexPackage> reloadIndexPackage(String from, String viewId) {
        // With no last package every action value sent is 0; after success the channel's state is
        // overwritten with page 1.
        return load(from, viewId, 1, null);
    }

    public Single<ModulationIndexPackage> nextIndexPackage(String from, String viewId) {
        // Page number and last package are read under one lock so they belong to the same load.
        // Example: with page 3 stored, the request asks page 4 with the action type, page and num
        // of page 3's package.
        synchronized (this) {
            Integer page = pages.get(from);
            return load(from, viewId, page == null ? 1 : page + 1, lastPackages.get(from));
        }
    }

    private Single<ModulationIndexPackage> load(String from, String viewId, int page, ModulationIndexPackage last) {
        return ModulationRepository.getInstance()
                .getModulationIndex(from,
                        last == null ? 0 : last.getActionType(),
                        last == null ? 0 : last.getActionPage(),
                        page,
                        last == null ? 0 : last.getActionNum(),
                        viewId)
                .map(indexPackage -> {
                    // Templates and activities are filled in before the state is saved, so the
                    // stored last package already carries them.
                    indexPackage.setTemplateList(parseTemplates(indexPackage));
                    indexPackage.setActivityList(parseActivities(indexPackage.getDataJson()));
                    synchronized (this) {
                        // Only a page that arrived and parsed advances paging; on error the next
                        // call asks the same page again.
                        pages.put(from, page);
                        lastPackages.put(from, indexPackage);
                    }
                    return indexPackage;
                });
    }

    private static List<TemplateBase> parseTemplates(ModulationIndexPackage indexPackage) {
        List<TemplateBase> templates = new ArrayList<>();
        if (indexPackage.getTemplatesJson() != null) {
            // The templates JSON is turned back into a string because parseCard takes text.
            templates.addAll(TemplateFactory.parseCard(indexPackage.getTemplatesJson().toString()));
        }
        // UserInterestSettingCardFilter runs before InfinityCardSplitFilter; their results are not
        // used, so their effect reaches the page only through changes to this list.
        for (ITemplateBaseFilter filter : new ITemplateBaseFilter[]{
                new UserInterestSettingCardFilter(), new InfinityCardSplitFilter()}) {
            filter.processFilter(templates);
        }
        return templates;
    }

    private static List<AbstractActivity> parseActivities(JsonObject data) {
        List<AbstractActivity> activities = new ArrayList<>();
        if (data != null) {
            Gson gson = new Gson();
            for (Map.Entry<String, Class<? extends AbstractActivity>> entry : ACTIVITY_KEYS.entrySet()) {
                // A key that is absent or not a JSON object, such as null or an array, is skipped
                // rather than failing the page.
                if (data.has(entry.getKey()) && data.get(entry.getKey()).isJsonObject()) {
                    activities.add(gson.fromJson(data.get(entry.getKey()), entry.getValue()));
                }
            }
        }
        return activities;
    }
}
