package app.suspension;

/**
 * 悬浮顶部配置
 */
public interface SuspensionConfig {
    /**
    * 当前item 数据tag
    **/
    String getSuspensionTag();

    /**
    * 是否显示 用来控制刷新item 是否显示头
    **/
    boolean isShowSuspension();

}
