/*
 * Removes every TemplateCard7121 from the template list once the shared preference flag
 * "user_interest_tag_set" is true; when the flag is missing or false, the list is left as it is.
 */
package com.ll.fishreader.modulation.filters;

import android.support.annotation.NonNull;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7121;
import com.ll.fishreader.utils.SharedPrefs;

import java.util.Iterator;
import java.util.List;

/**
 * 用户已设置喜好标签时，过滤掉用户喜好设置的一栏
 */
public class UserInterestSettingCardFilter implements ITemplateBaseFilter {

    @Override
    public void processFilter(@NonNull List<TemplateBase> list) {
        boolean isSetTag = SharedPrefs.getInstance().getBoolean("user_interest_tag_set", false);
        if (isSetTag) {
            // Removing through the iterator lets the list shrink while it is being walked.
            for (Iterator<TemplateBase> iterator = list.iterator(); iterator.hasNext(); ) {
                TemplateBase templateBase = iterator.next();
                if (templateBase instanceof TemplateCard7121) {
                    iterator.remove();
                }
            }
        }
    }
}
