/*
 * Pulls named and numbered placeholders out of strings and builds object URIs relative to a base.
 * Named placeholders take the form [Name] or %Name%, and numbered ones take the form %1, %2. Both
 * extractors return maps from the bare name or number to the exact matched text.
 */
package com.e1c.langtool.v8.dt;

import com.e1c.langtool.common.StringUtils;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public final class Utils {
    /** FQN ключа */
    public static final String FQN_KEY = "Key"; //$NON-NLS-1$
    /** FQN параметра */
    public static final String FQN_PARAM = "Param"; //$NON-NLS-1$
    /** FQN комментария */
    public static final String FQN_COMMENT = "Comment"; //$NON-NLS-1$

    /**
     * A name needs at least two characters: Latin or Cyrillic letters, digits or underscores, with
     * no digit first. So "[a]" and "%x%" are not matched.
     */
    private static final Pattern PARAMETER1_PATTERN = Pattern.compile("\\[([A-Za-zА-яЁё_]+[a-zA-ZА-яЁё0-9_]+)\\]"); //$NON-NLS-1$
    private static final Pattern PARAMETER2_PATTERN = Pattern.compile("%([A-Za-zА-яЁё_]+[a-zA-ZА-яЁё0-9_]+)%"); //$NON-NLS-1$
    private static final Pattern STR_TEMPLATE_PATTERN = Pattern.compile("%(\\d+)"); //$NON-NLS-1$

    private Utils() {
    }

    public static URI getObjectURIRelativeTo(URI baseURI, EObject object) {
        // Sets the object's fragment path, computed by EcoreUtil with no ancestor given, as the
        // fragment of baseURI.
        return baseURI.appendFragment(EcoreUtil.getRelativeURIFragmentPath(null, object));
    }

    public static String[] getParamsFromNls(String nlsString) {
        // The names come in no fixed order, because the keys come from a HashMap.
        return getParamsMapFromNls(nlsString).keySet().toArray(new String[0]);
    }

    /**
     * Получить параметры из связанной строки диалоговой строки.
     * @param nlsString диалоговая строка
     * @return Ключ параметр из связанной строки, в значении подстрока взятая по ключу
     */
    public static Map<String, String> getParamsMapFromNls(String nlsString) {

        // Null or empty input gives a new, empty, mutable map rather than null.
        if (StringUtils.isNullOrEmpty(nlsString))
            return Maps.newHashMap();

        Matcher m = PARAMETER1_PATTERN.matcher(nlsString);
        Map<String, String> params = Maps.newHashMap();
        while (m.find()) {
            String source = m.group(0);
            String param = m.group(1);
            if (StringUtils.isNotEmpty(param)) {
                params.put(param, source);
            }
        }
        // Bracket matches go in first, so a name found in both forms maps to its %Name% text.
        // Example: "[Sum] of %Sum%" gives {Sum -> %Sum%}.
        m = PARAMETER2_PATTERN.matcher(nlsString);
        while (m.find()) {
            String source = m.group(0);
            String param = m.group(1);
            if (StringUtils.isNotEmpty(param)) {
                params.put(param, source);
            }
        }
        return params;
    }

    public static Map<String, String> getStrTemplateParams(String value) {
        if (StringUtils.isNullOrEmpty(value))
            return Maps.newHashMap();

        Map<String, String> params = Maps.newHashMap();
        Matcher m = STR_TEMPLATE_PATTERN.matcher(value);
        // Example: "%1 of %12, again %1" gives {1 -> %1, 12 -> %12}; digits are taken greedily,
        // and repeats collapse to one entry.
        while (m.find()) {
            String source = m.group(0);
            String param = m.group(1);
            if (StringUtils.isNotEmpty(param)) {
                params.put(param, source);
            }
        }
        return params;
    }
}
