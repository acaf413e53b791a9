/*
 * Stand-in for the push core's interface (not served by any registry); see README.md. Only the
 * name ServiceHelper uses: the action that the push core's services answer to.
 */
package cn.jiguang.api;

public class JCoreInterface {
    public static final String a_3 = "cn.jpush.android.intent.DaemonService";
}
