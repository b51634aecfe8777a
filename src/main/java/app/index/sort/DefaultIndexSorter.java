/*
 * Orders index items by pinyin. sortByPinyin first fills each item's pinyin from its target, then
 * derives a one-character tag from that pinyin, then sorts. collectIndexTags is a separate step
 * that gathers the distinct tags afterwards. Items whose isNeedToPinyin is false get neither
 * pinyin nor tag here.
 */
package app.index.sort;

import app.index.model.PinyinIndexItem;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultIndexSorter implements IndexSorter {

    public DefaultIndexSorter() {

    }

    /**
     * Reads the pinyin set by assignPinyin, so that step must run first and give a non-empty
     * string. The tag is the first character when it is A to Z, so "AN" gives "A".
     */
    @Override
    public IndexSorter assignIndexTags(List<? extends PinyinIndexItem> list) {
        if (list == null || list.isEmpty()) return this;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            PinyinIndexItem item = list.get(i);
            if (item.isNeedToPinyin()) {
                String target = item.getBaseIndexPinyin();
                String indexString = target.substring(0, 1);
                if (indexString.matches("[A-Z]")) {
                    item.setBaseIndexTag(indexString);
                } else {
                    item.setBaseIndexTag("#");  // 非字母开头归属"#"类
                }
            }
        }
        return this;
    }

    @Override
    public IndexSorter collectIndexTags(List<? extends PinyinIndexItem> list, List<String> sourceTags) {
        if (list == null || list.isEmpty()) return this;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            PinyinIndexItem item = list.get(i);
            String indexTag = item.getBaseIndexTag();
            if (!sourceTags.contains(indexTag)) {
                sourceTags.add(indexTag);
            }
        }
        return this;
    }

    /**
     * Converts the target character by character and joins the uppercased pinyin with no
     * separator. For example, two characters with pinyin "an" and "ba" give "ANBA".
     */
    @Override
    public IndexSorter assignPinyin(List<? extends PinyinIndexItem> list) {
        if (list == null || list.isEmpty()) return this;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            PinyinIndexItem item = list.get(i);
            StringBuilder sb = new StringBuilder();
            if (item.isNeedToPinyin()) {
                String target = item.getTarget();
                for (int j = 0; j < target.length(); j++) {
                    sb.append(Pinyin.toPinyin(target.charAt(j)).toUpperCase());
                }
                item.setBaseIndexPinyin(sb.toString());
            }
        }
        return this;
    }

    @Override
    public IndexSorter sortByPinyin(List<? extends PinyinIndexItem> list) {
        if (list == null || list.isEmpty()) return this;
        assignPinyin(list);
        assignIndexTags(list);
        Collections.sort(list, new Comparator<PinyinIndexItem>() {
            @Override
            public int compare(PinyinIndexItem item1, PinyinIndexItem item2) {
                // An item with isNeedToPinyin false has no pinyin or tag set here, so it is
                // reported equal to any other item instead of being compared.
                if (!item1.isNeedToPinyin()) return 0;
                if (!item2.isNeedToPinyin()) return 0;
                // "#" items sort after lettered ones. The rest, two "#" items among them, order by
                // pinyin string, e.g. "AN" before "BA".
                if (item1.getBaseIndexTag().equals("#") && !item2.getBaseIndexTag().equals("#")) {
                    return 1;
                } else if (item2.getBaseIndexTag().equals("#") && !item1.getBaseIndexTag().equals("#")) {
                    return -1;
                } else {
                    return item1.getBaseIndexPinyin().compareTo(item2.getBaseIndexPinyin());
                }
            }
        });
        return this;
    }

}
