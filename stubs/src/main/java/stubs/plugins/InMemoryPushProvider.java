package stubs.plugins;

import android.content.Context;

import com.calletro.plugin_manager.push_plugin.PushContract;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the outside push provider plug-in (a PUSH plugin the plug-in manager creates by
 * class name): it keeps the registered tags in memory and answers each call at once.
 */
public class InMemoryPushProvider implements PushContract {
    private final Set<String> tags = new LinkedHashSet<>();

    @Override
    public void initPushProvider(Context context) {
    }

    @Override
    public void registerPushProvider(Context context, String token) {
    }

    @Override
    public void setPluginParams(Map<String, String> params) {
    }

    @Override
    public PushPluginsType getPluginType() {
        return PushPluginsType.FIREBASE;
    }

    @Override
    public synchronized void addTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener) {
        this.tags.addAll(tags);
        listener.pushRregistrationTagComplete(getPluginType(), true);
    }

    @Override
    public synchronized void removeTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener) {
        this.tags.removeAll(tags);
        listener.pushUnregistrationTagComplete(getPluginType(), true);
    }

    @Override
    public synchronized void getTagList(Context context, PushTagLoadedI listener) {
        listener.tagListLoaded(getPluginType(), new ArrayList<>(tags));
    }

    @Override
    public void setPushEnabled(Context context, boolean enabled) {
        // No notifications arrive here, so there is nothing to switch.
    }
}
