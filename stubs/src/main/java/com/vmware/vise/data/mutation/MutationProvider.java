// Stand-in of the client platform's marker of a mutation provider.
package com.vmware.vise.data.mutation;

public interface MutationProvider {
}
