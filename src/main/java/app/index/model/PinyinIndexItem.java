/*
 * Adds an uppercase pinyin string to an indexed item. DefaultIndexSorter builds it from getTarget,
 * and an override of isNeedToPinyin that returns false excludes the item from that work.
 */
package app.index.model;

public abstract class PinyinIndexItem extends BaseIndexItem {

    private String baseIndexPinyin;

    public abstract String getTarget();

    /**
     * Computes index tag if needed.
     *
     * @return True for computed.
     */
    public boolean isNeedToPinyin() {
        return true;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public PinyinIndexItem setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

}
