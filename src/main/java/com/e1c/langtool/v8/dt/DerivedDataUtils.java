/*
 * Blocks the caller until the platform's derived data for an object has been computed, or throws.
 * waitComputation finds the object's project and that project's derived-data manager, then waits
 * on the segment names and millisecond timeout carried by an IDerivedDataAttr. DerivedDataAttr is
 * a plain immutable holder for those three values. The segment lists and timeout constants here
 * are ready-made inputs for it.
 */
package com.e1c.langtool.v8.dt;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.derived.IDerivedDataManager;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

/**
 * v8 DerivedData utils
 */
public class DerivedDataUtils {

    public static final List<String> MD_SEGMENTS = ImmutableList.of("MD", "MD_PRE", "MD_CAIDX"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final List<String> FORM_SEGMENTS = ImmutableList.of("FORM_PRE", "FORM"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Holds the names of MD_SEGMENTS followed by those of FORM_SEGMENTS, in that order.
     */
    public static final List<String> MD_FORM_SEGMENTS = ImmutableList.of("MD", "MD_PRE", "MD_CAIDX", "FORM_PRE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "FORM"); //$NON-NLS-1$

    public static final long MINUTE_TIMEOUT = 60_000;
    /**
     * Equals 3,600,000; both timeouts are in milliseconds, the unit printed in the timeout error.
     */
    public static final long HOUR_TIMEOUT = 60 * 60_000;

    public interface IDerivedDataAttr {

        EObject getObject();

        long getTimeout();

        List<String> getSegments();
    }

    public static final class DerivedDataAttr implements IDerivedDataAttr {

        private final EObject object;
        private final long timeout;
        private final List<String> segments;

        public DerivedDataAttr(EObject object, long timeout, List<String> segments) {
            this.object = object;
            this.timeout = timeout;
            this.segments = segments;
        }

        @Override
        public EObject getObject() {
            return object;
        }

        @Override
        public long getTimeout() {
            return timeout;
        }

        @Override
        public List<String> getSegments() {
            return segments;
        }
    }

    private DerivedDataUtils() {
        throw new IllegalStateException("Utility class"); //$NON-NLS-1$
    }

    /**
     * Wait until derived data is computed.
     * @param ddManagerProvider
     * @param resourceLookup
     * @param attr
     */
    public static void waitComputation(IDerivedDataManagerProvider ddManagerProvider, IResourceLookup resourceLookup,
            IDerivedDataAttr attr) {
        EObject object = attr.getObject();
        IProject project = resourceLookup.getProject(object);
        IDerivedDataManager ddManager = ddManagerProvider.get(project);
        // If the project has no manager, nothing is waited for and the method returns normally.
        if (ddManager == null) return;

        Callable<Boolean> waitFunc;
        // A BM object whose bmGetId is not -1L gets a wait scoped to that id and the given
        // segments. When the id is -1L, or the object is not a BM object, the wait covers the
        // segments with no object scope.
        if (object instanceof IBmObject) {
            IBmObject bmObject = (IBmObject) object;
            bmObject.bmGetId();
            if (bmObject.bmGetId() == -1L) {
                waitFunc = () -> ddManager.waitComputation(attr.getTimeout(), true,
                        attr.getSegments().toArray(new String[0]));
            } else {
                Map<Long, Collection<String>> scope = new HashMap<>();
                scope.put(bmObject.bmGetId(), attr.getSegments());
                waitFunc = () -> ddManager.waitComputation(scope, attr.getTimeout());
            }
        } else {
            waitFunc = () -> ddManager.waitComputation(attr.getTimeout(), true,
                    attr.getSegments().toArray(new String[0]));
        }

        // A false result means the timeout passed. That RuntimeException is itself caught by the
        // generic handler below, so callers receive it as the cause of another RuntimeException.
        try {
            if (!waitFunc.call().booleanValue()) {
                throw new RuntimeException("Timeout of computing derived data for " + object //$NON-NLS-1$
                        + " after " + attr.getTimeout() + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping, so code higher up the stack can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Computing of derived data for " + object //$NON-NLS-1$
                    + " is interrupted", //$NON-NLS-1$
                    e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
