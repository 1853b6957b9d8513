/*
 * Collects regex matches from text, either all of them or just the first, from a compiled Pattern
 * or a regex string. Extending RegExUtils also makes that library's static helpers reachable
 * through this class.
 */
package ca.solleria.coordinateConverter.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.RegExUtils;

@ParametersAreNonnullByDefault
public final class RegexHelper extends RegExUtils {

    /**
     * Gathers non-overlapping matches from left to right: the pattern \d+ on "a12b3" gives ["12",
     * "3"], and no match gives an empty list.
     */
    public static List<String> findAll(final String text, Pattern regexPattern) {

        List<String> foundList = new ArrayList<>();

        Matcher matcher = regexPattern.matcher(text);
        while (matcher.find()) {
            foundList.add(matcher.group());
        }

        return foundList;
    }

    public static List<String> findAll(final String text, String regex) {
        Pattern pattern = Pattern.compile(regex);
        return findAll(text, pattern);
    }

    public static String findFirst(final String text,  Pattern regexPattern) {

        // Stays null when nothing matches.
        String firstFound = null;
        Matcher matcher = regexPattern.matcher(text);
        if (matcher.find()) {
            firstFound = matcher.group();
        }

        return firstFound;
    }

    private static String findFirst(final String text, String regex) {
        Pattern pattern = Pattern.compile(regex);
        return findFirst(text, pattern);
    }
}
