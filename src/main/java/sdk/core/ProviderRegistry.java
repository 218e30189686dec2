/*
 * Process-wide, lazily created registry mapping provider type strings to AdProvider; registering
 * an existing type replaces its provider, and an unregistered type yields null.
 */
package sdk.core;

import app.net.model.AdProvider;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProviderRegistry
{
    private static ProviderRegistry instance;

    /**
     * LinkedHashMap keeps registration order.
     */
    private Map<String, AdProvider> providers = new LinkedHashMap<>();

    private ProviderRegistry()
    {
    }

    public static synchronized ProviderRegistry getInstance()
    {
        if(instance == null)
            instance = new ProviderRegistry();

        return instance;
    }

    public AdProvider getProvider(String type)
    {
        return providers.get( type );
    }

    public void registerProvider(String type, AdProvider provider)
    {
        providers.put( type, provider );
    }
}
