/*
 * Steps for pinyin indexing of item lists. Each step returns the sorter so calls can be chained,
 * for example sortByPinyin followed by collectIndexTags.
 */
package app.index.sort;

import app.index.model.PinyinIndexItem;

import java.util.List;

public interface IndexSorter {

    IndexSorter assignIndexTags(List<? extends PinyinIndexItem> list);

    IndexSorter collectIndexTags(List<? extends PinyinIndexItem> list, List<String> sourceTags);

    IndexSorter assignPinyin(List<? extends PinyinIndexItem> list);

    IndexSorter sortByPinyin(List<? extends PinyinIndexItem> list);

}
