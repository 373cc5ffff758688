/*
 * Pairs a list of order statuses with an ordered list of regex replacement rules.
 * DriverTtsReplacer calls hasOrderStatus first and, on a match, replaceText.
 */
package com.amap.sctx.driver.navi;

import androidx.annotation.NonNull;

import com.cynetia.log.SLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TtsRuleSet {
    private final ArrayList<Integer> orderStatusList = new ArrayList<>();
    private final ArrayList<ReplaceRule> ttsReplaceRules = new ArrayList<>();

    public TtsRuleSet() {
    }

    public void addOrderStatus(int orderStatus) {
        orderStatusList.add(orderStatus);
    }

    public boolean hasOrderStatus(int orderStatus) {
        // The int is boxed and compared by equals; duplicates added earlier make no difference.
        return this.orderStatusList.contains(orderStatus);
    }

    @Override
    public String toString() {
        return "{orderStatusList=" + this.orderStatusList + ", ttsReplaceRules=" + this.ttsReplaceRules + '}';
    }

    public void addReplaceRule(ReplaceRule rule) {
        this.ttsReplaceRules.add(rule);
    }

    /**
     * Rules run in the order they were added, so with rules "a"→"b" then "b"→"c", the text "a"
     * ends as "c".
     */
    public String replaceText(String originText) {
        Iterator<ReplaceRule> iterator = this.ttsReplaceRules.iterator();

        String result = originText;
        while (iterator.hasNext()) {
            ReplaceRule rule = iterator.next();
            // each rule works on the text the rules before it left
            Pattern pattern = Pattern.compile(rule.pattern);
            // The pattern is compiled on every call. A malformed pattern makes replaceText throw
            // PatternSyntaxException, and a null pattern throws a null-pointer error.
            Matcher matcher = pattern.matcher(result);
            // The find only gates the log entry. replaceAll resets the matcher, so the first match
            // is still replaced.
            if (matcher.find()) {
                // The replacement string treats $ and backslash as group-reference syntax, so
                // literal ones must be escaped in the rule.
                result = matcher.replaceAll(rule.replace);
                SLog.i("sctxPlayTTS", "ttsReplace", "origin : " + originText + " | replace : " + result);
            }
        }

        return result;
    }

    /**
     * The fields are set after construction; both need values before replaceText uses the rule.
     */
    public static class ReplaceRule {
        public String pattern;
        public String replace;

        public ReplaceRule() {
        }

        @Override
        @NonNull
        public String toString() {
            return "{pattern='" + this.pattern + '\'' + ", replace='" + this.replace + '\'' + '}';
        }
    }
}
