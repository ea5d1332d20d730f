// Stand-in for the desugaring runtime class j$.util.DesugarTimeZone, which only exists after
// Android's dexer rewrites java.util.TimeZone calls. On the JVM it hands on to java.util.TimeZone.
package j$.util;

import java.util.TimeZone;

public class DesugarTimeZone {

    public static TimeZone getTimeZone(String id) {
        return TimeZone.getTimeZone(id);
    }
}
