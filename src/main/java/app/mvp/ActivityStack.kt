/*
 * Tracks live activities in one static stack shared by all instances, so callers can find, finish
 * or count them, or quit the process. addActivity appends, so the newest activity is the last
 * element. removeActivity only drops an entry, while the finish methods call finish() on
 * activities that are not already finishing. The stack is created lazily by addActivity, so
 * getTopActivity, removeActivity, finishTopActivity, finishActivityByClass, finishAllActivities
 * and exitApp throw NullPointerException if nothing was added first.
 */
package app.mvp

import android.app.Activity
import java.util.Stack
import kotlin.system.exitProcess

class ActivityStack private constructor() {

    companion object {

        /**
         * Kept in the companion, so every ActivityStack instance reads and writes the same stack.
         */
        private var activityStack: Stack<Activity?>? = null //activity堆栈

        private var instance: ActivityStack? = null

        fun getActivityStack(): Stack<Activity?>? {
            return activityStack
        }

        /**
         * Creates the instance on the first call and returns that same object afterwards.
         */
        fun getInstance(): ActivityStack? {
            if (null == instance) {
                instance = ActivityStack()
            }
            return instance
        }

        private fun setActivityStack(activityStack: Stack<Activity?>?) {
            Companion.activityStack = activityStack
        }
    }

    /***
     * 向Activity堆栈中添加元素
     */
    fun addActivity(activity: Activity?) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)// 添加Activity到堆栈
    }

    /**
     * 获取activityStack最后的元素
     *
     * @return Activity
     */
    fun getTopActivity(): Activity? {
        // lastElement throws NoSuchElementException when the stack is empty.
        return activityStack!!.lastElement()//获取最后一个元素
    }

    /**
     * 从Activity堆栈中删除Activity
     *
     */
    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
        }
    }

    /***
     * 结束ActivityStack中最后一个Activity
     */
    fun finishTopActivity() {
        val activity = activityStack!!.lastElement()
        finishActivity(activity)//结束最后一个元素
    }

    /**
     * 结束指定的Activity
     *
     */
    private fun finishActivity(activity: Activity?) {
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     *
     */
    fun finishActivityByClass(cls: Class<*>) {
        for (activity in activityStack!!) {
            // Matches the exact runtime class only, not subclasses; the cast throws if a null
            // entry is reached before a match.
            if ((activity as Activity).javaClass == cls) {
                finishActivity(activity)
                // Only the first, oldest match is finished.
                break
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivities() {
        val size = activityStack!!.size
        var i = 0
        // Null entries are skipped and the rest are finished oldest first; the list is then
        // cleared in one step.
        while (i < size) {
            if (null != activityStack!![i]) {
                finishActivity(activityStack!![i])
            }
            i++
        }
        activityStack!!.clear()//清空整个栈
    }

    /**
     * 是否存在已有的activity
     */
    fun findActivity(cls: Class<*>): Activity? {
        if (activityStack != null) {
            for (activity in activityStack!!) {
                if ((activity as Activity).javaClass == cls) {
                    return activity
                }
            }
        }
        return null
    }

    /**
     * 是否还存在activity
     */
    fun hasActivities(): Boolean {
        return if (null != activityStack) {
            activityStack!!.isNotEmpty()
        } else {
            false
        }
    }

    /***
     * 退出系统
     */
    fun exitApp() {
        try {
            finishAllActivities()
            // exitProcess runs only if killProcess returns.
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(0)
        } catch (e: Exception) {
            // On failure the stack is emptied without finishing any remaining activities.
            activityStack!!.clear()
            e.printStackTrace()
        }
    }
}
