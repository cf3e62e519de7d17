package coldfusion.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the host's message lookup: the message under key in the resource bundle
 * "&lt;package of cls&gt;.RB", formatted with its arguments.
 */
public final class RB {
    private RB() {
    }

    public static String getString(Class<?> cls, String key, Object... args) {
        ResourceBundle bundle = ResourceBundle.getBundle(cls.getPackageName() + ".RB", java.util.Locale.getDefault(), cls.getClassLoader());
        return MessageFormat.format(bundle.getString(key), args);
    }
}
