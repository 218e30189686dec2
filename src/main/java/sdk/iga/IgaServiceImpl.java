package sdk.iga;

import com.tellalin.igaservice.IGAServiceProvider;

/**
 * Default in-game ad service.
 */
public class IgaServiceImpl implements IGAServiceProvider {
}
