/*
 * Stand-in for androidx.renderscript.RenderScript (the RenderScript support library, which ships
 * with the SDK build tools and not in a registry). Kernels run as plain Java on the calling
 * thread, so a context only has to exist; finish() has nothing to wait for.
 */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    public enum ContextType {
        NORMAL
    }

    private RenderScript() {
    }

    public static RenderScript create(Context context, ContextType type) {
        return new RenderScript();
    }

    public void finish() {
    }

    public void destroy() {
    }
}
