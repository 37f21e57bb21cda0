// Stand-in of the client platform's marker of a property provider bean.
package com.vmware.vise.data.query.internal;

public interface PropertyProviderBean {
}
