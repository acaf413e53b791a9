/*
 * Stand-in for the push service client's alias/tag callback (the real client is not served by
 * any registry). See README.md.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
