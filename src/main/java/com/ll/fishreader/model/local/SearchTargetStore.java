package com.ll.fishreader.model.local;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ll.fishreader.utils.AppUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Books the install brings along to look up on first run, packed into the app as the asset
 * search_targets.json: [{"title": "...", "author": "..."}]; the author may be left out.
 */
public class SearchTargetStore {
    private static final String ASSET = "search_targets.json";
    private static final SearchTargetStore INSTANCE = new SearchTargetStore();

    public static class SearchTarget {
        public String title;
        public String author;
    }

    public static SearchTargetStore getInstance() {
        return INSTANCE;
    }

    /** The targets with a title; none when the app carries no list. */
    public List<SearchTarget> getTargets() {
        List<SearchTarget> targets = new ArrayList<>();
        try (Reader reader = new InputStreamReader(AppUtils.getContext().getAssets().open(ASSET), "UTF-8")) {
            List<SearchTarget> read = new Gson().fromJson(reader, new TypeToken<List<SearchTarget>>() {
            }.getType());
            if (read != null) {
                for (SearchTarget target : read) {
                    if (target != null && target.title != null && !target.title.isEmpty()) {
                        targets.add(target);
                    }
                }
            }
        } catch (Exception e) {
            targets.clear();
        }
        return targets;
    }
}
