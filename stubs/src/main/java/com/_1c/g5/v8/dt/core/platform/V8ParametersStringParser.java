// Stand-in for the host IDE's API: parses a platform parameters string such as a format string.
package com._1c.g5.v8.dt.core.platform;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Parses a platform parameters string: {@code KEY=VALUE} pairs separated by {@code ;}, e.g.
 * {@code ND=10; NFD=2; DF='dd.MM.yyyy'}. A value is plain text up to the next {@code ;} (trimmed),
 * or quoted with {@code '} or {@code "}, a doubled quote standing for the quote itself. Keys are
 * trimmed; a later key replaces an earlier one of the same name.
 */
public class V8ParametersStringParser
{
    private static final String PLUGIN_ID = "com._1c.g5.v8.dt.core"; //$NON-NLS-1$

    private final Map<String, String> parameters = new LinkedHashMap<>();

    private final IStatus status;

    /**
     * Parses the string at once.
     *
     * @param text the parameters string, {@code null} is read as empty
     */
    public V8ParametersStringParser(String text)
    {
        status = parse(text == null ? "" : text); //$NON-NLS-1$
    }

    /**
     * @return OK when the string was parsed, an ERROR status naming the position otherwise
     */
    public IStatus getStatus()
    {
        return status;
    }

    /**
     * @return the parameters in the order of the string, values unquoted; empty when the string
     *         does not parse
     */
    public Map<String, String> getParameters()
    {
        return Collections.unmodifiableMap(parameters);
    }

    private IStatus parse(String text)
    {
        int length = text.length();
        int position = 0;
        while (position < length)
        {
            int keyEnd = text.indexOf('=', position);
            int separator = text.indexOf(';', position);
            if (separator != -1 && (keyEnd == -1 || separator < keyEnd))
            {
                if (!text.substring(position, separator).isBlank())
                {
                    return error("No ''='' after the key at {0}", position); //$NON-NLS-1$
                }
                position = separator + 1;
                continue;
            }
            if (keyEnd == -1)
            {
                if (!text.substring(position).isBlank())
                {
                    return error("No ''='' after the key at {0}", position); //$NON-NLS-1$
                }
                break;
            }
            String key = text.substring(position, keyEnd).trim();
            if (key.isEmpty())
            {
                return error("Empty key at {0}", position); //$NON-NLS-1$
            }
            position = skipSpaces(text, keyEnd + 1);
            String value;
            if (position < length && (text.charAt(position) == '\'' || text.charAt(position) == '"'))
            {
                char quote = text.charAt(position);
                StringBuilder builder = new StringBuilder();
                int index = position + 1;
                while (true)
                {
                    if (index >= length)
                    {
                        return error("Unclosed quote at {0}", position); //$NON-NLS-1$
                    }
                    char c = text.charAt(index);
                    if (c == quote)
                    {
                        if (index + 1 < length && text.charAt(index + 1) == quote)
                        {
                            builder.append(quote);
                            index += 2;
                            continue;
                        }
                        break;
                    }
                    builder.append(c);
                    index++;
                }
                value = builder.toString();
                position = skipSpaces(text, index + 1);
                if (position < length && text.charAt(position) != ';')
                {
                    return error("Unexpected text after the quoted value at {0}", position); //$NON-NLS-1$
                }
                position++;
            }
            else
            {
                int end = text.indexOf(';', position);
                if (end == -1)
                {
                    end = length;
                }
                value = text.substring(position, end).trim();
                position = end + 1;
            }
            parameters.put(key, value);
        }
        return Status.OK_STATUS;
    }

    private IStatus error(String message, int position)
    {
        parameters.clear();
        return new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(message, position));
    }

    private static int skipSpaces(String text, int position)
    {
        int index = position;
        while (index < text.length() && Character.isWhitespace(text.charAt(index)))
        {
            index++;
        }
        return index;
    }
}
