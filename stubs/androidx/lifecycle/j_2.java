// Stand-in for an obfuscated outside type named by PluginActivityCallbacks; empty.
package androidx.lifecycle;

public class j_2 {
}
