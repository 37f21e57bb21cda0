// Stand-in of the client platform's feature-state service; the plug-in only hands it on.
package com.vmware.vise.util.feature;

public interface FeatureStateService {
}
