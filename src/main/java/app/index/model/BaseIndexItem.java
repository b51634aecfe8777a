/*
 * Holds one index tag per item and returns it both from getBaseIndexTag and as the suspension tag,
 * with suspension always shown. The setter returns this so calls can be chained.
 */
package app.index.model;

import app.suspension.SuspensionConfig;

public abstract class BaseIndexItem implements SuspensionConfig {

    private String baseIndexTag;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    @Override
    public String getSuspensionTag() {
        return baseIndexTag;
    }

    public BaseIndexItem setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
        return this;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

}
