// Stand-in for the host program's plugin host type, named by PluginActivityCallbacks; empty.
package host;

public interface PluginHost {
}
